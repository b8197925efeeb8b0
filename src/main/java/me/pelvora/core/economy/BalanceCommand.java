package me.pelvora.core.economy;

import io.papermc.paper.command.brigadier.BasicCommand;
import io.papermc.paper.command.brigadier.CommandSourceStack;

import java.util.Collection;
import java.util.List;

import me.pelvora.core.MessageService;
import me.pelvora.core.util.Formatters;
import me.pelvora.core.util.PlayerLookup;

import org.bukkit.Bukkit;
import org.bukkit.OfflinePlayer;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.jetbrains.annotations.NotNull;

/**
 * Handles /balance and /bal: the sender's own coins or, with versecore.admin, another player's.
 */
public final class BalanceCommand implements BasicCommand {

    private final EconomyManager economy;
    private final MessageService msgs;

    public BalanceCommand(EconomyManager economy, MessageService msgs) {
        this.economy = economy;
        this.msgs = msgs;
    }

    @Override
    public void execute(@NotNull CommandSourceStack stack, @NotNull String[] args) {
        CommandSender sender = stack.getSender();
        if (args.length == 0) {
            if (!(sender instanceof Player p)) { msgs.send(sender, "player-only"); return; }
            msgs.send(sender, "balance.own", "balance", Formatters.formatMoney(economy.getBalance(p.getUniqueId())));
            return;
        }
        // Naming a target needs the admin permission, as /shards balance <player> does.
        if (!sender.hasPermission("versecore.admin")) { msgs.send(sender, "no-permission"); return; }
        OfflinePlayer target = PlayerLookup.resolve(args[0]);
        if (target == null) { msgs.send(sender, "eco.not-found", "player", args[0]); return; }
        msgs.send(sender, "balance.other",
            "player", PlayerLookup.displayName(target, args[0]),
            "balance", Formatters.formatMoney(economy.getBalance(target.getUniqueId())));
    }

    @Override
    public @NotNull Collection<String> suggest(@NotNull CommandSourceStack stack, @NotNull String[] args) {
        if (args.length == 1) {
            String p = args[0].toLowerCase();
            return Bukkit.getOnlinePlayers().stream().map(Player::getName)
                .filter(n -> n.toLowerCase().startsWith(p)).toList();
        }
        return List.of();
    }
}
