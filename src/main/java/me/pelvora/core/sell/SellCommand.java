/*
 * Handles the sell command: a player sender gets the sell GUI opened through SellGUI, and any
 * other sender gets the "player-only" message. The command offers no tab suggestions.
 */
package me.pelvora.core.sell;

import io.papermc.paper.command.brigadier.BasicCommand;
import io.papermc.paper.command.brigadier.CommandSourceStack;

import java.util.Collection;
import java.util.List;

import me.pelvora.core.MessageService;

import org.bukkit.entity.Player;

/**
 * /sell — opens the sell GUI for the player.
 */
public final class SellCommand implements BasicCommand {

    private final MessageService msgs;
    private final SellGUI sellGUI;

    public SellCommand(MessageService msgs, SellGUI sellGUI) {
        this.msgs = msgs; this.sellGUI = sellGUI;
    }

    @Override
    public void execute(CommandSourceStack stack, String[] args) {
        // The pattern match binds the player for the GUI call, and the early return keeps
        // non-players from reaching SellGUI.
        if (!(stack.getSender() instanceof Player player)) {
            msgs.send(stack.getSender(), "player-only"); return;
        }
        sellGUI.openFor(player);
    }

    @Override
    public Collection<String> suggest(CommandSourceStack stack, String[] args) { return List.of(); }
}
