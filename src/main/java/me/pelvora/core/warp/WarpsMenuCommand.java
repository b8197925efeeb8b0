/*
 * Player-only command that opens the warp menu through WarpsGUI.open; console senders get the
 * player-only message instead. It shares the versecore.warp permission with the direct warp
 * command, so one node grants both.
 */
package me.pelvora.core.warp;

import io.papermc.paper.command.brigadier.BasicCommand;
import io.papermc.paper.command.brigadier.CommandSourceStack;

import me.pelvora.core.MessageService;

import org.bukkit.entity.Player;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/** Opens the warp browse GUI. */
public final class WarpsMenuCommand implements BasicCommand {

    private final WarpsGUI gui;
    private final MessageService msgs;

    public WarpsMenuCommand(WarpsGUI gui, MessageService msgs) {
        this.gui  = gui;
        this.msgs = msgs;
    }

    @Override
    public void execute(@NotNull CommandSourceStack stack, @NotNull String[] args) {
        if (!(stack.getSender() instanceof Player player)) {
            msgs.send(stack.getSender(), "player-only"); return;
        }
        gui.open(player);
    }

    @Override public @Nullable String permission() { return "versecore.warp"; }
}
