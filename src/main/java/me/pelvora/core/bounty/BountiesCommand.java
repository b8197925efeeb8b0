/*
 * Handles a command that only opens the bounty list GUI for a player sender. Console and other
 * non-player senders get the player-only message instead, and no tab completions are offered.
 */
package me.pelvora.core.bounty;

import io.papermc.paper.command.brigadier.BasicCommand;
import io.papermc.paper.command.brigadier.CommandSourceStack;

import java.util.Collection;
import java.util.List;

import me.pelvora.core.MessageService;

import org.bukkit.entity.Player;

public final class BountiesCommand implements BasicCommand {

    private final BountyGUI      bountyGUI;
    private final MessageService msgs;

    public BountiesCommand(BountyGUI bountyGUI, MessageService msgs) {
        this.bountyGUI = bountyGUI;
        this.msgs      = msgs;
    }

    @Override
    public void execute(CommandSourceStack stack, String[] args) {
        // The pattern match checks the sender type and also binds the Player for openFor, so a
        // non-player returns before any GUI work starts.
        if (!(stack.getSender() instanceof Player player)) {
            msgs.send(stack.getSender(), "player-only");
            return;
        }
        bountyGUI.openFor(player);
    }

    @Override
    public Collection<String> suggest(CommandSourceStack stack, String[] args) {
        // Arguments are never read, so nothing is suggested at any position.
        return List.of();
    }
}
