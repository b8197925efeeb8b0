/*
 * Parses /bounty arguments and either opens the bounty GUI or checks a target and amount before
 * passing them to BountyManager.setBounty, which handles the withdrawal and all success or failure
 * messages. The checks run in a fixed order: the sender must be a player, then no arguments or a
 * lone "list" opens the GUI, then the target must be online, and finally the amount must parse and
 * be at least 100. Tab completion offers "list" and online names for the first argument, and
 * preset amounts for the second.
 */
package me.pelvora.core.bounty;

import io.papermc.paper.command.brigadier.BasicCommand;
import io.papermc.paper.command.brigadier.CommandSourceStack;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import me.pelvora.core.MessageService;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;

/**
 * /bounty <player> <amount>    — set a bounty on a player (withdraws from your purse)
 * /bounty [list]               — open the bounty list GUI
 */
public final class BountyCommand implements BasicCommand {

    private final BountyManager  bountyManager;
    private final BountyGUI      bountyGUI;
    private final MessageService msgs;

    public BountyCommand(BountyManager bountyManager, BountyGUI bountyGUI, MessageService msgs) {
        this.bountyManager = bountyManager;
        this.bountyGUI     = bountyGUI;
        this.msgs          = msgs;
    }

    @Override
    public void execute(CommandSourceStack stack, String[] args) {
        if (!(stack.getSender() instanceof Player player)) {
            msgs.send(stack.getSender(), "player-only");
            return;
        }

        // A single argument other than "list" falls through to the usage message below, since an
        // amount is also required.
        if (args.length == 0 || (args.length == 1 && args[0].equalsIgnoreCase("list"))) {
            bountyGUI.openFor(player);
            return;
        }

        if (args.length < 2) {
            msgs.send(player, "bounty.usage");
            return;
        }

        // Only online players are found, so an offline name returns null and produces the
        // unknown-player message.
        Player target = Bukkit.getPlayerExact(args[0]);
        if (target == null) {
            msgs.send(player, "unknown-player", "player", args[0]);
            return;
        }

        long amount;
        try {
            // Commas and dots are removed before parsing, so "1,000" and "1.000" both become 1000
            // and "1.5" becomes 15. Values outside the long range throw and get the invalid-amount
            // message, and any arguments after the second are ignored.
            amount = Long.parseLong(args[1].replaceAll("[,.]", ""));
        } catch (NumberFormatException e) {
            msgs.send(player, "bounty.invalid-amount", "input", args[1]);
            return;
        }

        // This also rejects zero and negatives such as "-50". The placeholder is the literal text
        // "100", so it must be changed together with this threshold.
        if (amount < 100) {
            msgs.send(player, "bounty.min-amount", "min", "100");
            return;
        }

        bountyManager.setBounty(player, target, amount);
    }

    @Override
    public Collection<String> suggest(CommandSourceStack stack, String[] args) {
        // "list" and player names are both matched by case-insensitive prefix, so "li" offers
        // "list" plus every online name starting with li.
        if (args.length == 1) {
            String partial = args[0].toLowerCase();
            List<String> result = new ArrayList<>();
            if ("list".startsWith(partial)) result.add("list");
            Bukkit.getOnlinePlayers().stream()
                    .map(Player::getName)
                    .filter(n -> n.toLowerCase().startsWith(partial))
                    .forEach(result::add);
            return result;
        }
        // No amounts are suggested after "list", because that form takes no amount.
        if (args.length == 2 && !args[0].equalsIgnoreCase("list")) {
            return List.of("100", "500", "1000", "5000", "10000");
        }
        return List.of();
    }
}
