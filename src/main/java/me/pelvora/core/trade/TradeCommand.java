/*
 * Handles /trade for player senders. The word "accept", in any case, hands the player to
 * TradeGUI.acceptTrade. Any other first argument is treated as an online player name and passed,
 * together with the sender, to TradeGUI.requestTrade. Tab completion offers "accept" and matching
 * online names for the first argument only.
 */
package me.pelvora.core.trade;

import io.papermc.paper.command.brigadier.BasicCommand;
import io.papermc.paper.command.brigadier.CommandSourceStack;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Locale;

import me.pelvora.core.MessageService;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;

/**
 * {@code /trade <player>} sends a trade request; {@code /trade accept} accepts the pending one.
 */
public final class TradeCommand implements BasicCommand {

    private final TradeGUI       tradeGUI;
    private final MessageService msgs;

    public TradeCommand(TradeGUI tradeGUI, MessageService msgs) {
        this.tradeGUI = tradeGUI;
        this.msgs     = msgs;
    }

    @Override
    public void execute(CommandSourceStack stack, String[] args) {
        if (!(stack.getSender() instanceof Player player)) {
            msgs.send(stack.getSender(), "player-only");
            return;
        }
        if (args.length == 0) {
            msgs.send(player, "trade.usage");
            return;
        }
        // The accept keyword is checked before any name lookup, so it takes precedence over a
        // player name.
        if (args[0].equalsIgnoreCase("accept")) {
            tradeGUI.acceptTrade(player);
            return;
        }
        // Exact-name lookup, so the target must be online and spelled in full.
        Player target = Bukkit.getPlayerExact(args[0]);
        if (target == null) {
            msgs.send(player, "trade.player-not-found", "player", args[0]);
            return;
        }
        // A trade with oneself is refused before TradeGUI is reached.
        if (target.equals(player)) {
            msgs.send(player, "trade.self");
            return;
        }
        tradeGUI.requestTrade(player, target);
    }

    @Override
    public Collection<String> suggest(CommandSourceStack stack, String[] args) {
        // Only the first argument gets suggestions; for example, "/trade a" suggests accept plus
        // online names starting with a.
        if (args.length != 1) return List.of();
        // Locale.ROOT keeps lowercasing independent of the server's default locale.
        String partial = args[0].toLowerCase(Locale.ROOT);
        List<String> out = new ArrayList<>();
        if ("accept".startsWith(partial)) out.add("accept");
        Bukkit.getOnlinePlayers().forEach(p -> {
            if (p.getName().toLowerCase(Locale.ROOT).startsWith(partial)) out.add(p.getName());
        });
        return out;
    }
}
