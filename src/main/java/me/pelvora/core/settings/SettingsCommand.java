/*
 * Handles a command by rejecting non-player senders with the player-only message and passing
 * players to the settings GUI, which builds and opens the menu; it offers no argument suggestions.
 */
package me.pelvora.core.settings;

import io.papermc.paper.command.brigadier.BasicCommand;
import io.papermc.paper.command.brigadier.CommandSourceStack;

import java.util.Collection;
import java.util.List;

import me.pelvora.core.MessageService;

import org.bukkit.entity.Player;

/**
 * /settings command — opens the 36-slot settings GUI for the sender.
 */
public final class SettingsCommand implements BasicCommand {

    private final MessageService msgs;
    private final SettingsGUI    settingsGUI;

    public SettingsCommand(MessageService msgs, SettingsGUI settingsGUI) {
        this.msgs        = msgs;
        this.settingsGUI = settingsGUI;
    }

    @Override
    public void execute(CommandSourceStack stack, String[] args) {
        // Console and other non-player senders cannot open an inventory, so they get a message and
        // stop here; any arguments are ignored.
        if (!(stack.getSender() instanceof Player player)) {
            msgs.send(stack.getSender(), "player-only");
            return;
        }
        settingsGUI.openFor(player);
    }

    @Override
    public Collection<String> suggest(CommandSourceStack stack, String[] args) {
        return List.of();
    }
}
