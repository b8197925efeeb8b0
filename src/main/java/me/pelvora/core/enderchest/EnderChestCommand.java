package me.pelvora.core.enderchest;

import io.papermc.paper.command.brigadier.BasicCommand;
import io.papermc.paper.command.brigadier.CommandSourceStack;

import me.pelvora.core.MessageService;

import org.bukkit.entity.Player;

/**
 * {@code /echest} and {@code /enderchest}: opens the sender's own 54-slot ender chest.
 */
public final class EnderChestCommand implements BasicCommand {

    private final EnderChestGUI  gui;
    private final MessageService msgs;

    public EnderChestCommand(EnderChestGUI gui, MessageService msgs) {
        this.gui  = gui;
        this.msgs = msgs;
    }

    @Override
    public void execute(CommandSourceStack stack, String[] args) {
        if (!(stack.getSender() instanceof Player player)) {
            msgs.send(stack.getSender(), "player-only");
            return;
        }
        gui.open(player);
    }
}
