package me.pelvora.core.economy;

import io.papermc.paper.command.brigadier.BasicCommand;
import io.papermc.paper.command.brigadier.CommandSourceStack;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.UUID;

import me.pelvora.core.MessageService;
import me.pelvora.core.util.Formatters;
import me.pelvora.core.util.PlayerLookup;

import org.bukkit.Bukkit;
import org.bukkit.OfflinePlayer;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.jetbrains.annotations.NotNull;

/**
 * Handles /eco: the admin subcommands add, remove and set for coin balances.
 */
public final class EcoCommand implements BasicCommand {

    private final EconomyManager economy;
    private final MessageService msgs;

    public EcoCommand(EconomyManager economy, MessageService msgs) {
        this.economy = economy;
        this.msgs = msgs;
    }

    @Override
    public void execute(@NotNull CommandSourceStack stack, @NotNull String[] args) {
        CommandSender sender = stack.getSender();
        if (!sender.hasPermission("versecore.admin")) { msgs.send(sender, "no-permission"); return; }
        String sub = args.length > 0 ? args[0].toLowerCase() : "";
        if (!List.of("add", "remove", "set").contains(sub) || args.length < 3) { msgs.send(sender, "eco.usage"); return; }

        OfflinePlayer target = PlayerLookup.resolve(args[1]);
        if (target == null) { msgs.send(sender, "eco.not-found", "player", args[1]); return; }

        long amount;
        // Commas and dots are stripped first, so "1,000" parses as 1000.
        try { amount = Long.parseLong(args[2].replaceAll("[,.]", "")); }
        catch (NumberFormatException e) { msgs.send(sender, "eco.invalid-amount", "input", args[2]); return; }
        if (amount <= 0) { msgs.send(sender, "eco.negative"); return; }

        UUID uuid = target.getUniqueId();
        String fmtName = PlayerLookup.displayName(target, args[1]);
        String fmtAmount = Formatters.formatMoney(amount);
        switch (sub) {
            case "add" -> {
                economy.deposit(uuid, amount);
                msgs.send(sender, "eco.added", "amount", fmtAmount, "player", fmtName, "balance", Formatters.formatMoney(economy.getBalance(uuid)));
            }
            case "remove" -> {
                // A false result means the balance was left unchanged because it was smaller than
                // the amount.
                if (!economy.withdraw(uuid, amount)) {
                    msgs.send(sender, "eco.insufficient", "player", fmtName, "balance", Formatters.formatMoney(economy.getBalance(uuid)));
                    return;
                }
                msgs.send(sender, "eco.removed", "amount", fmtAmount, "player", fmtName, "balance", Formatters.formatMoney(economy.getBalance(uuid)));
            }
            case "set" -> {
                economy.setBalance(uuid, amount);
                msgs.send(sender, "eco.set", "amount", fmtAmount, "player", fmtName);
            }
        }
    }

    @Override
    public @NotNull Collection<String> suggest(@NotNull CommandSourceStack stack, @NotNull String[] args) {
        if (args.length == 1) {
            String p = args[0].toLowerCase();
            return List.of("add", "remove", "set").stream()
                .filter(s -> s.startsWith(p)).toList();
        }
        if (args.length == 2) {
            String p = args[1].toLowerCase();
            List<String> names = new ArrayList<>();
            Bukkit.getOnlinePlayers().stream().map(Player::getName)
                .filter(n -> n.toLowerCase().startsWith(p)).forEach(names::add);
            return names;
        }
        if (args.length == 3) {
            return List.of("10", "50", "100", "500");
        }
        return List.of();
    }
}
