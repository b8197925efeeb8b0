package me.pelvora.core.leaderboard;

import com.destroystokyo.paper.profile.PlayerProfile;

import java.util.ArrayList;
import java.util.List;

import me.pelvora.core.MessageService;
import me.pelvora.core.VerseCore;
import me.pelvora.core.util.Formatters;
import me.pelvora.core.util.GuiUtils;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.minimessage.MiniMessage;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.inventory.meta.SkullMeta;
import org.jetbrains.annotations.NotNull;

/**
 * Handles all GUI rendering for the Global Leaderboards system.
 *
 * <h3>Folia threading</h3>
 * <ul>
 *   <li>All {@link Bukkit#createInventory} and {@link Player#openInventory} calls
 *       inside scheduler lambdas run on the player's entity scheduler thread.</li>
 *   <li>The leaderboard cache ({@link LeaderboardManager#getTop}) is read-safe from
 *       any thread; it returns a volatile snapshot.</li>
 * </ul>
 *
 * <h3>GUI layout</h3>
 * <ul>
 *   <li>Main menu: 27-slot, 4 clickable category icon slots.</li>
 *   <li>Category menu: 54-slot, up to 10 player-head slots + filler + back button.</li>
 * </ul>
 *
 * <h3>Customisation</h3>
 * All material defaults are overridable via {@code config.yml}:
 * {@code messages.leaderboard.icon-money-material}, etc.
 */
public final class LeaderboardGUI implements Listener {

    private static final MiniMessage MM = MiniMessage.miniMessage();

    // ── Category menu slot constants ──────────────────────────────────────────
    // Head slots in rows 2 and 3 (10-14, 19-23), back button at slot 49.
    private static final int[] HEAD_SLOTS = {10, 11, 12, 13, 14, 19, 20, 21, 22, 23};
    /**
     * This is the centre of the bottom row (45–53) of the 54-slot menu. It must stay out of
     * HEAD_SLOTS, because the click handler treats only this slot as interactive.
     */
    private static final int   BACK_SLOT  = 49;

    private final VerseCore        plugin;
    private final LeaderboardManager manager;
    private final MessageService   msgs;

    public LeaderboardGUI(@NotNull VerseCore plugin,
                          @NotNull LeaderboardManager manager,
                          @NotNull MessageService msgs) {
        this.plugin  = plugin;
        this.manager = manager;
        this.msgs    = msgs;
    }

    // ── Menu openers ──────────────────────────────────────────────────────────

    /**
     * Opens the main leaderboard menu for {@code player}.
     * Schedules the actual inventory creation on the player's entity scheduler.
     */
    public void openMainMenu(@NotNull Player player) {
        // Because the retired callback is null, nothing happens if the player is removed before
        // the task runs.
        player.getScheduler().run(plugin, t -> {
            Component title = MM.deserialize(msgs.raw("leaderboard.gui-main-title"));
            // A null category marks this inventory as the main menu for the click handler.
            Inventory inv   = Bukkit.createInventory(
                    new LeaderboardInventoryHolder(null), 27, title);

            ItemStack filler = buildFiller();
            // Filler goes in every slot first, so the icons placed next overwrite it.
            for (int i = 0; i < 27; i++) inv.setItem(i, filler);

            // Slots 10, 12, 14, 16 – one per category
            inv.setItem(10, buildCategoryIcon(LeaderboardCategory.MONEY));
            // These slots must match the slot switch in onInventoryClick.
            inv.setItem(12, buildCategoryIcon(LeaderboardCategory.SHARDS));
            inv.setItem(14, buildCategoryIcon(LeaderboardCategory.KILLS));
            inv.setItem(16, buildCategoryIcon(LeaderboardCategory.PLAYTIME));

            player.openInventory(inv);
        }, null);
    }

    /**
     * Fetches the top-10 data for {@code category} on an async thread, then
     * opens the category GUI on the player's entity scheduler.
     */
    public void openCategory(@NotNull Player player, @NotNull LeaderboardCategory category) {
        // Pull snapshot from cache (cheap volatile read on an async thread).
        Bukkit.getAsyncScheduler().runNow(plugin, t -> {
            // The snapshot is read once, so the ranks and heads come from the same list even if a
            // refresh swaps the cache meanwhile.
            List<LeaderboardEntry> top = manager.getTop(category);

            // Pre-build player-head items on the async thread (no entity access needed).
            List<ItemStack> heads = new ArrayList<>(top.size());
            for (int i = 0; i < top.size(); i++) {
                // Ranks are 1-based.
                heads.add(buildHead(top.get(i), i + 1, category));
            }

            // Hand off to the player's entity scheduler for inventory creation.
            player.getScheduler().run(plugin, innerTask -> {
                // Example key: leaderboard.category-name-kills.
                String catName = msgs.raw("leaderboard.category-name-" + category.name().toLowerCase());
                String titleRaw = msgs.raw("leaderboard.gui-category-title")
                        .replace("{category}", catName);
                Component title = MM.deserialize(titleRaw);

                Inventory inv = Bukkit.createInventory(
                        new LeaderboardInventoryHolder(category), 54, title);

                ItemStack filler = buildFiller();
                for (int i = 0; i < 54; i++) inv.setItem(i, filler);

                // Place head items
                for (int i = 0; i < Math.min(heads.size(), HEAD_SLOTS.length); i++) {
                    inv.setItem(HEAD_SLOTS[i], heads.get(i));
                }

                inv.setItem(BACK_SLOT, buildBackButton());
                player.openInventory(inv);
            }, null);
        });
    }

    // ── Click listener ────────────────────────────────────────────────────────

    @EventHandler
    public void onInventoryClick(@NotNull InventoryClickEvent event) {
        // Inventories with any other holder are ignored. The holder type is the only way menus are
        // recognised.
        if (!(event.getInventory().getHolder() instanceof LeaderboardInventoryHolder holder)) return;

        // getInventory() is the top inventory, so every click is cancelled while a leaderboard
        // menu is open, including clicks in the player's own inventory.
        event.setCancelled(true); // prevent item stealing regardless of click

        if (!(event.getWhoClicked() instanceof Player player)) return;

        // Raw slots 0 to size-1 belong to the top inventory. The player's inventory starts at
        // size, so its slots never match 10–16 or 49.
        int slot = event.getRawSlot();

        if (holder.getCategory() == null) {
            // Main menu: map clicked slot to category
            LeaderboardCategory cat = switch (slot) {
                case 10 -> LeaderboardCategory.MONEY;
                case 12 -> LeaderboardCategory.SHARDS;
                case 14 -> LeaderboardCategory.KILLS;
                case 16 -> LeaderboardCategory.PLAYTIME;
                default -> null;
            };
            if (cat != null) {
                openCategory(player, cat);
            }
        } else {
            // Category menu: only the back button is interactive
            if (slot == BACK_SLOT) {
                // The main menu is rebuilt from scratch, so its previews show the current cache.
                openMainMenu(player);
            }
        }
    }

    // ── Item builders ─────────────────────────────────────────────────────────

    private ItemStack buildCategoryIcon(LeaderboardCategory cat) {
        // Example: leaderboard.icon-money, with the suffixes -material, -name and -lore.
        String key      = "leaderboard.icon-" + cat.name().toLowerCase();
        Material material = cfgMaterial(key + "-material", defaultMaterial(cat));

        ItemStack item  = new ItemStack(material);
        ItemMeta  meta  = item.getItemMeta();

        meta.displayName(MM.deserialize(msgs.raw(key + "-name")));

        List<Component> lore = new ArrayList<>();
        lore.add(Component.empty());
        lore.add(MM.deserialize(msgs.raw(key + "-lore")));
        lore.add(Component.empty());

        // Preview top-3 names inline
        List<LeaderboardEntry> top = manager.getTop(cat);
        if (top.isEmpty()) {
            lore.add(MM.deserialize("<dark_gray><italic>No data yet...</italic></dark_gray>"));
        } else {
            for (int i = 0; i < Math.min(3, top.size()); i++) {
                LeaderboardEntry e = top.get(i);
                // Rank 1 renders as "1. <name> – <value>".
                String preview = "<dark_gray>" + (i + 1) + ". <white>"
                        + e.name() + " <gray>– <yellow>" + formatValue(cat, e.value());
                lore.add(MM.deserialize(preview));
            }
        }

        lore.add(Component.empty());
        lore.add(MM.deserialize("<yellow>▶ Click to view full Top 10</yellow>"));

        meta.lore(lore);
        item.setItemMeta(meta);
        return item;
    }

    private ItemStack buildHead(LeaderboardEntry entry, int rank, LeaderboardCategory cat) {
        ItemStack head = new ItemStack(Material.PLAYER_HEAD);
        SkullMeta meta = (SkullMeta) head.getItemMeta();

        // Build a PlayerProfile from the entry's UUID and name.
        PlayerProfile profile = Bukkit.createProfile(entry.uuid(), entry.name());
        meta.setPlayerProfile(profile);

        String nameRaw = msgs.raw("leaderboard.head-name")
                .replace("{rank}",   String.valueOf(rank))
                .replace("{player}", entry.name());
        meta.displayName(MM.deserialize(nameRaw));

        String loreKey = "leaderboard.head-lore-" + cat.name().toLowerCase();
        String loreRaw = msgs.raw(loreKey)
                .replace("{value}", formatValue(cat, entry.value()));
        meta.lore(List.of(Component.empty(), MM.deserialize(loreRaw)));

        head.setItemMeta(meta);
        return head;
    }

    private ItemStack buildBackButton() {
        Material mat  = cfgMaterial("leaderboard.back-material", Material.ARROW);
        ItemStack item = new ItemStack(mat);
        ItemMeta  meta = item.getItemMeta();
        meta.displayName(MM.deserialize(msgs.raw("leaderboard.back-name")));
        String lore = msgs.raw("leaderboard.back-lore");
        // Blank lore leaves the button without lore rather than adding an empty line.
        if (!lore.isBlank()) meta.lore(List.of(MM.deserialize(lore)));
        item.setItemMeta(meta);
        return item;
    }

    private ItemStack buildFiller() {
        Material mat = cfgMaterial("leaderboard.filler-material", Material.GRAY_STAINED_GLASS_PANE);
        return GuiUtils.buildFiller(mat);
    }

    // ── Formatters ────────────────────────────────────────────────────────────

    private String formatValue(LeaderboardCategory cat, long value) {
        // The switch is exhaustive, so adding a category also needs cases in defaultMaterial,
        // getTop and the main menu slots.
        return switch (cat) {
            case MONEY    -> Formatters.formatMoney(value);
            // Shards and kills are shown as plain integers.
            case SHARDS   -> String.valueOf(value);
            case KILLS    -> String.valueOf(value);
            case PLAYTIME -> Formatters.formatPlaytime(value);
        };
    }

    // ── Material helpers ──────────────────────────────────────────────────────

    private Material cfgMaterial(String key, Material fallback) {
        // Keys are read under "messages.", so leaderboard.back-material is read from
        // messages.leaderboard.back-material. A missing key yields the fallback's name.
        String raw = plugin.getConfig().getString("messages." + key, fallback.name());
        return GuiUtils.parseMaterial(raw, fallback);
    }

    private static Material defaultMaterial(LeaderboardCategory cat) {
        return switch (cat) {
            case MONEY    -> Material.GOLD_INGOT;
            case SHARDS   -> Material.AMETHYST_SHARD;
            case KILLS    -> Material.DIAMOND_SWORD;
            case PLAYTIME -> Material.CLOCK;
        };
    }
}
