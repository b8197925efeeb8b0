/*
 * Handles the media command: a player sender gets the media GUI opened through MediaGUI.open,
 * while any other sender, such as the console, receives the "player-only" message instead.
 */
package me.pelvora.core.media;

import io.papermc.paper.command.brigadier.BasicCommand;
import io.papermc.paper.command.brigadier.CommandSourceStack;

import me.pelvora.core.MessageService;

import org.bukkit.entity.Player;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Opens the media GUI for the sending player. Permission: {@code versecore.media}.
 */
public final class MediaCommand implements BasicCommand {

    private final MediaGUI gui;
    private final MessageService msgs;

    public MediaCommand(MediaGUI gui, MessageService msgs) {
        this.gui  = gui;
        this.msgs = msgs;
    }

    @Override
    public void execute(@NotNull CommandSourceStack stack, @NotNull String[] args) {
        // The GUI needs a player to show an inventory to, so non-player senders stop here.
        if (!(stack.getSender() instanceof Player player)) {
            msgs.send(stack.getSender(), "player-only");
            return;
        }
        gui.open(player);
    }

    @Override
    @Nullable
    public String permission() {
        return "versecore.media";
    }
}
