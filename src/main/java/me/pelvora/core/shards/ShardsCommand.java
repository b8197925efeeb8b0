/*
 * Handles the shards command. The first argument picks balance, add, remove or set, and balance is
 * used when there are no arguments. Each branch checks permission, then the target, then the
 * amount, in that order. It then calls ShardsManager and replies through MessageService with a
 * message key followed by name/value pairs. Viewing another player's balance and every change both
 * need versecore.admin. Tab completion offers the subcommands, online player names and sample
 * amounts.
 */
package me.pelvora.core.shards;

import io.papermc.paper.command.brigadier.BasicCommand;
import io.papermc.paper.command.brigadier.CommandSourceStack;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.UUID;

import me.pelvora.core.MessageService;
import me.pelvora.core.util.PlayerLookup;

import org.bukkit.Bukkit;
import org.bukkit.OfflinePlayer;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.jetbrains.annotations.NotNull;

public final class ShardsCommand implements BasicCommand {

    private final ShardsManager shards;
    private final MessageService msgs;

    public ShardsCommand(ShardsManager shards, MessageService msgs) {
        this.shards = shards;
        this.msgs = msgs;
    }

    @Override
    public void execute(@NotNull CommandSourceStack stack, @NotNull String[] args) {
        CommandSender sender = stack.getSender();
        // Only args[0] is lowercased, so subcommand matching ignores case while player names and
        // amounts are passed on as typed.
        String sub = args.length > 0 ? args[0].toLowerCase() : "balance";

        switch (sub) {

            case "balance" -> {
                // With one argument or none, the sender sees their own balance, which needs a
                // Player. A second argument switches to another player's balance and needs the
                // admin permission.
                if (args.length <= 1) {
                    if (!(sender instanceof Player p)) { msgs.send(sender, "player-only"); return; }
                    msgs.send(sender, "shards.own", "shards", String.valueOf(shards.getShards(p.getUniqueId())));
                } else {
                    if (!sender.hasPermission("versecore.admin")) { msgs.send(sender, "no-permission"); return; }
                    OfflinePlayer target = PlayerLookup.resolve(args[1]);
                    // A null lookup result is reported as not found, using the name exactly as
                    // typed.
                    if (target == null) { msgs.send(sender, "eco.not-found", "player", args[1]); return; }
                    msgs.send(sender, "shards.other",
                        "player", PlayerLookup.displayName(target, args[1]),
                        "shards", String.valueOf(shards.getShards(target.getUniqueId())));
                }
            }

            case "add", "remove", "set" -> {
                if (!sender.hasPermission("versecore.admin")) { msgs.send(sender, "no-permission"); return; }
                // This runs after the permission check, so senders without the permission never
                // see the usage text. It needs the subcommand, a player and an amount.
                if (args.length < 3) { msgs.send(sender, "shards.usage"); return; }

                OfflinePlayer target = PlayerLookup.resolve(args[1]);
                if (target == null) { msgs.send(sender, "eco.not-found", "player", args[1]); return; }

                long amount;
                // Commas and dots are removed before parsing, so "1,000" parses to 1000 and
                // "2.500" to 2500. Any other non-numeric input is reported with the raw text.
                try { amount = Long.parseLong(args[2].replaceAll("[,.]", "")); }
                catch (NumberFormatException e) { msgs.send(sender, "eco.invalid-amount", "input", args[2]); return; }
                // Zero and negative amounts are rejected for all three subcommands, so set cannot
                // bring a balance down to 0 from here.
                if (amount <= 0) { msgs.send(sender, "eco.negative"); return; }

                UUID uuid = target.getUniqueId();
                // The display name is computed once and reused in whichever reply is sent.
                String fmtName = PlayerLookup.displayName(target, args[1]);
                // No default branch is needed because the outer case only lets add, remove and set
                // reach this point.
                switch (sub) {
                    case "add" -> {
                        shards.addShards(uuid, amount);
                        // The balance is read back after the add, so it includes the starting
                        // amount that was applied to a player with no stored record.
                        msgs.send(sender, "shards.added", "amount", String.valueOf(amount), "player", fmtName, "balance", String.valueOf(shards.getShards(uuid)));
                    }
                    case "remove" -> {
                        // removeShards returns false when the amount is larger than the balance
                        // and leaves the balance unchanged. For example, removing 50 from 30
                        // reports insufficient with a balance of 30.
                        if (!shards.removeShards(uuid, amount)) {
                            msgs.send(sender, "shards.insufficient", "player", fmtName, "balance", String.valueOf(shards.getShards(uuid)));
                            return;
                        }
                        msgs.send(sender, "shards.removed", "amount", String.valueOf(amount), "player", fmtName, "balance", String.valueOf(shards.getShards(uuid)));
                    }
                    case "set" -> {
                        shards.setShards(uuid, amount);
                        // The set reply leaves out the balance because it equals the amount.
                        msgs.send(sender, "shards.set", "amount", String.valueOf(amount), "player", fmtName);
                    }
                }
            }

            default -> msgs.send(sender, "shards.usage");
        }
    }

    @Override
    public @NotNull Collection<String> suggest(@NotNull CommandSourceStack stack, @NotNull String[] args) {
        if (args.length == 1) {
            String p = args[0].toLowerCase();
            // The partial first word is lowercased and matched by prefix, so "r" suggests only
            // remove.
            return List.of("balance", "add", "remove", "set").stream()
                .filter(s -> s.startsWith(p)).toList();
        }
        if (args.length == 2) {
            String p = args[1].toLowerCase();
            List<String> names = new ArrayList<>();
            // Only online players' names are offered, filtered by a case-insensitive prefix.
            Bukkit.getOnlinePlayers().stream().map(Player::getName)
                .filter(n -> n.toLowerCase().startsWith(p)).forEach(names::add);
            return names;
        }
        // Sample amounts are offered in third position for any first word except balance,
        // including words that are not subcommands.
        if (args.length == 3 && !args[0].equalsIgnoreCase("balance")) {
            return List.of("10", "50", "100", "500");
        }
        return List.of();
    }
}
