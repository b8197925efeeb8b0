/*
 * Handles the random-teleport command by opening RtpManager's world menu for the player who runs
 * it. The world is then chosen by clicking an icon in that menu.
 */
package me.pelvora.core.rtp;

import io.papermc.paper.command.brigadier.BasicCommand;
import io.papermc.paper.command.brigadier.CommandSourceStack;

import me.pelvora.core.MessageService;

import org.bukkit.entity.Player;
import org.jetbrains.annotations.NotNull;

/** Opens the random-teleport world menu. */
public final class RtpCommand implements BasicCommand {

    private final RtpManager     manager;
    private final MessageService msgs;

    public RtpCommand(RtpManager manager, MessageService msgs) {
        this.manager = manager;
        this.msgs    = msgs;
    }

    @Override
    public void execute(@NotNull CommandSourceStack stack, @NotNull String[] args) {
        // Console and other non-player senders only get the player-only message, because the menu
        // needs a player to open it.
        if (!(stack.getSender() instanceof Player player)) {
            msgs.send(stack.getSender(), "player-only"); return;
        }
        manager.open(player);
    }
}
