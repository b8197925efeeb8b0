/*
 * Handles /shop. With no arguments a player gets the main shop GUI, a first argument naming a
 * category opens that category's GUI, and "admin" goes to handleAdmin. Admin subcommands need
 * versecore.shop.admin. They change ShopCategory contents in memory, reply, and then schedule
 * ShopManager.save on the async scheduler. Reload runs on the global region scheduler. Replies are
 * MiniMessage strings, written inline or taken from ShopManager.msg templates filled with
 * name/value pairs. Suggestions combine fixed admin words with the current category ids and are
 * filtered by the word being typed.
 */
package me.pelvora.core.shop;

import io.papermc.paper.command.brigadier.BasicCommand;
import io.papermc.paper.command.brigadier.CommandSourceStack;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Locale;

import net.kyori.adventure.text.minimessage.MiniMessage;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

/**
 * Brigadier command for /shop.
 *
 * <pre>
 *   /shop                              → main shop menu (GUI)
 *   /shop &lt;category&gt;                   → category GUI
 *
 *   /shop admin reload                 → reload shop config
 *   /shop admin save                   → save shop config
 *   /shop admin add &lt;cat&gt; &lt;mat&gt; &lt;buy&gt; [sell]
 *   /shop admin remove &lt;cat&gt; &lt;mat&gt;
 *   /shop admin price &lt;cat&gt; &lt;mat&gt; buy|sell &lt;price&gt;
 * </pre>
 */
public final class ShopCommand implements BasicCommand {

    /**
     * A single shared MiniMessage parser, used to deserialize every reply.
     */
    private static final MiniMessage MM = MiniMessage.miniMessage();

    private final ShopGUI shopGUI;
    private final ShopManager shopManager;

    public ShopCommand(ShopGUI shopGUI, ShopManager shopManager) {
        this.shopGUI = shopGUI;
        this.shopManager = shopManager;
    }

    // ── Execute ───────────────────────────────────────────────────────────

    @Override
    public void execute(CommandSourceStack stack, String[] args) {
        CommandSender sender = stack.getSender();

        // no args → open main shop menu
        if (args.length == 0) {
            if (sender instanceof Player player) {
                shopGUI.openMain(player);
            } else {
                sender.sendMessage(MM.deserialize("<red>Only players can open the shop.</red>"));
            }
            return;
        }

        // /shop admin ...
        if (args[0].equalsIgnoreCase("admin")) {
            handleAdmin(sender, args);
            return;
        }

        // /shop <category-id> → open that category GUI
        if (sender instanceof Player player) {
            // A null result from findCategory is reported with msg-cat-not-found and the id as
            // typed.
            ShopCategory cat = shopManager.findCategory(args[0]);
            if (cat == null) {
                player.sendMessage(MM.deserialize(shopManager.msg("msg-cat-not-found", "category", args[0])));
                return;
            }
            shopGUI.openCategory(player, cat, 0);
        } else {
            sender.sendMessage(MM.deserialize("<red>Only players can open the shop.</red>"));
        }
    }

    // ── Admin ─────────────────────────────────────────────────────────────

    private void handleAdmin(CommandSender sender, String[] args) {
        // The permission is checked before the argument count, so senders without it never receive
        // the help list.
        if (!sender.hasPermission("versecore.shop.admin")) {
            sender.sendMessage(MM.deserialize("<red>You don't have permission to use shop admin commands.</red>"));
            return;
        }
        if (args.length < 2) {
            sendAdminHelp(sender);
            return;
        }

        // Lowercasing with Locale.ROOT keeps subcommand matching independent of the server's
        // default locale.
        String sub = args[1].toLowerCase(Locale.ROOT);
        switch (sub) {

            // Reload runs as a task on the global region scheduler. The confirmation is sent in
            // the same task after load returns.
            case "reload" -> Bukkit.getGlobalRegionScheduler().run(shopManager.getPlugin(), task -> {
                shopManager.load();
                sender.sendMessage(MM.deserialize(shopManager.msg("msg-admin-reloaded")));
            });

            // Save runs off the calling thread. The confirmation is passed back to the global
            // region scheduler and sent only after save returns.
            case "save" -> Bukkit.getAsyncScheduler().runNow(shopManager.getPlugin(), asyncTask -> {
                shopManager.save();
                Bukkit.getGlobalRegionScheduler().run(shopManager.getPlugin(), globalTask -> sender.sendMessage(MM.deserialize(shopManager.msg("msg-admin-saved"))));
            });

            case "add" -> {
                // /shop admin add <cat> <material> <buy> [sell]
                if (args.length < 5) {
                    sender.sendMessage(MM.deserialize("<red>Usage: /shop admin add <category> <material> <buyPrice> [sellPrice]</red>"));
                    return;
                }
                String catId = args[2];
                ShopCategory cat = shopManager.findCategory(catId);
                if (cat == null) {
                    sender.sendMessage(MM.deserialize(shopManager.msg("msg-admin-cat-not-found", "category", catId)));
                    return;
                }
                // Passing null as the fallback makes a null result mean the material is unknown.
                Material mat = ShopManager.parseMat(args[3], null);
                if (mat == null) {
                    sender.sendMessage(MM.deserialize("<red>Unknown material: " + args[3] + "</red>"));
                    return;
                }
                Long buyOpt = parseLongOrNull(args[4]);
                // Input that cannot be parsed and negative buy prices are rejected, so 0 is the
                // lowest accepted buy price.
                if (buyOpt == null || buyOpt < 0) {
                    sender.sendMessage(MM.deserialize("<red>Invalid buy price: <gray>" + args[4] + "</gray> (must be >= 0).</red>"));
                    return;
                }
                long buy = buyOpt;
                // The sell price defaults to -1, which the usage text calls disabled. Values below
                // -1 are rejected, so "-1" and "0" pass and "-5" fails.
                long sell = -1;
                if (args.length >= 6) {
                    Long sellOpt = parseLongOrNull(args[5]);
                    if (sellOpt == null || sellOpt < -1) {
                        sender.sendMessage(MM.deserialize("<red>Invalid sell price: <gray>" + args[5] + "</gray> (use -1 to disable).</red>"));
                        return;
                    }
                    sell = sellOpt;
                }
                cat.addItem(new ShopItem(mat.name(), null, buy, sell));
                sender.sendMessage(MM.deserialize(shopManager.msg("msg-admin-added",
                        "material", mat.name(), "category", catId, "buy", buy, "sell", sell)));
                // The file write is scheduled after the reply and is not awaited, so the reply
                // does not depend on the save finishing.
                Bukkit.getAsyncScheduler().runNow(shopManager.getPlugin(), task -> shopManager.save());
            }

            case "remove" -> {
                // /shop admin remove <cat> <material>
                if (args.length < 4) {
                    sender.sendMessage(MM.deserialize("<red>Usage: /shop admin remove <category> <material></red>"));
                    return;
                }
                String catId = args[2];
                ShopCategory cat = shopManager.findCategory(catId);
                if (cat == null) {
                    sender.sendMessage(MM.deserialize(shopManager.msg("msg-admin-cat-not-found", "category", catId)));
                    return;
                }
                Material mat = ShopManager.parseMat(args[3], null);
                if (mat == null) {
                    sender.sendMessage(MM.deserialize("<red>Unknown material: " + args[3] + "</red>"));
                    return;
                }
                // removeItem returns false when the material is not in that category, and nothing
                // is saved in that case.
                if (!cat.removeItem(mat)) {
                    sender.sendMessage(MM.deserialize(shopManager.msg("msg-admin-not-found", "material", mat.name(), "category", catId)));
                    return;
                }
                sender.sendMessage(MM.deserialize(shopManager.msg("msg-admin-removed", "material", mat.name(), "category", catId)));
                Bukkit.getAsyncScheduler().runNow(shopManager.getPlugin(), task -> shopManager.save());
            }

            case "price" -> {
                // /shop admin price <cat> <material> buy|sell <value>
                if (args.length < 6) {
                    sender.sendMessage(MM.deserialize("<red>Usage: /shop admin price <category> <material> buy|sell <price></red>"));
                    return;
                }
                String catId = args[2];
                ShopCategory cat = shopManager.findCategory(catId);
                if (cat == null) {
                    sender.sendMessage(MM.deserialize(shopManager.msg("msg-admin-cat-not-found", "category", catId)));
                    return;
                }
                Material mat = ShopManager.parseMat(args[3], null);
                if (mat == null) {
                    sender.sendMessage(MM.deserialize("<red>Unknown material: " + args[3] + "</red>"));
                    return;
                }
                // The item must already exist, so price cannot create new entries.
                ShopItem item = cat.findItem(mat);
                if (item == null) {
                    sender.sendMessage(MM.deserialize(shopManager.msg("msg-admin-not-found", "material", mat.name(), "category", catId)));
                    return;
                }
                String priceType = args[4].toLowerCase(Locale.ROOT);
                Long newPriceOpt = parseLongOrNull(args[5]);
                // The same -1 floor applies to both buy and sell here, so buy can be set to -1
                // even though add requires buy to be 0 or more.
                if (newPriceOpt == null || newPriceOpt < -1) {
                    sender.sendMessage(MM.deserialize("<red>Invalid price: <gray>" + args[5] + "</gray> (use -1 to disable).</red>"));
                    return;
                }
                long newPrice = newPriceOpt;
                // An unknown type gives null. It is checked only after the price has been parsed,
                // so a type such as "cost" with a valid number passes the number check and then
                // fails here.
                ShopItem updated = switch (priceType) {
                    case "buy" -> item.withBuyPrice(newPrice);
                    case "sell" -> item.withSellPrice(newPrice);
                    default -> null;
                };
                if (updated == null) {
                    sender.sendMessage(MM.deserialize("<red>Price type must be 'buy' or 'sell'.</red>"));
                    return;
                }
                // The updated item is stored back under its material before the reply and the
                // scheduled save.
                cat.replaceItem(mat, updated);
                sender.sendMessage(MM.deserialize(shopManager.msg("msg-admin-price-updated",
                        "type", priceType, "material", mat.name(), "price", newPrice)));
                Bukkit.getAsyncScheduler().runNow(shopManager.getPlugin(), task -> shopManager.save());
            }

            default -> sendAdminHelp(sender);
        }
    }

    /**
     * Shown when the admin subcommand is missing or not recognised.
     */
    private void sendAdminHelp(CommandSender sender) {
        sender.sendMessage(MM.deserialize("<gold><bold>Shop Admin Commands</bold></gold>"));
        sender.sendMessage(MM.deserialize("<yellow>/shop admin add <cat> <mat> <buy> [sell]</yellow>"));
        sender.sendMessage(MM.deserialize("<yellow>/shop admin remove <cat> <mat></yellow>"));
        sender.sendMessage(MM.deserialize("<yellow>/shop admin price <cat> <mat> buy|sell <price></yellow>"));
        sender.sendMessage(MM.deserialize("<yellow>/shop admin reload</yellow>"));
        sender.sendMessage(MM.deserialize("<yellow>/shop admin save</yellow>"));
    }

    // ── Tab Suggestions ───────────────────────────────────────────────────

    @Override
    public Collection<String> suggest(CommandSourceStack stack, String[] args) {
        List<String> completions = new ArrayList<>();

        if (args.length == 1) {
            // Every sender is offered "admin" and every category id in first position, whatever
            // their permissions.
            completions.add("admin");
            // also suggest all category IDs so players can use /shop <cat>
            for (ShopCategory cat : shopManager.getCategories()) completions.add(cat.getId());
        } else if (args.length == 2 && args[0].equalsIgnoreCase("admin")) {
            completions.addAll(List.of("add", "remove", "price", "reload", "save"));
        } else if (args.length == 3 && args[0].equalsIgnoreCase("admin")) {
            // args[2] = category id
            for (ShopCategory cat : shopManager.getCategories()) completions.add(cat.getId());
        }

        // Completions are filtered by the last argument with a case-insensitive prefix match, so
        // only entries that start with the current partial word remain. Positions with no
        // candidates return an empty list.
        String lower = args[args.length - 1].toLowerCase(Locale.ROOT);
        return completions.stream()
                .filter(s -> s.toLowerCase(Locale.ROOT).startsWith(lower))
                .toList();
    }

    /**
     * Calls Long.parseLong directly, so unlike the shards command, "1,000" is not accepted and
     * returns null. Returning null instead of throwing lets callers check for bad input and bad
     * ranges in one condition.
     */
    private static Long parseLongOrNull(String s) {
        try {
            return Long.parseLong(s);
        } catch (NumberFormatException e) {
            return null;
        }
    }
}
