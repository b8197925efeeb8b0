/*
 * A player-facing command bound at construction to one ConfigMenuGUI.MenuType: a player sender
 * gets that menu opened, and any other sender gets the "player-only" message.
 */
package me.pelvora.core.menu;

import io.papermc.paper.command.brigadier.BasicCommand;
import io.papermc.paper.command.brigadier.CommandSourceStack;

import me.pelvora.core.MessageService;

import org.bukkit.entity.Player;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/** Generic menu command — opens the matching {@link ConfigMenuGUI.MenuType} for the sending player. */
public final class MenuCommand implements BasicCommand {

    private final ConfigMenuGUI.MenuType type;
    private final ConfigMenuGUI          gui;
    private final MessageService         msgs;

    public MenuCommand(ConfigMenuGUI.MenuType type, ConfigMenuGUI gui, MessageService msgs) {
        this.type = type;
        this.gui  = gui;
        this.msgs = msgs;
    }

    @Override
    public void execute(@NotNull CommandSourceStack stack, @NotNull String[] args) {
        if (!(stack.getSender() instanceof Player player)) {
            msgs.send(stack.getSender(), "player-only");
            return;
        }
        // ConfigMenuGUI defers the opening to the player's scheduler, so this returns before the
        // inventory appears.
        gui.open(player, type);
    }

    @Override
    @Nullable
    public String permission() {
        // Every instance returns this same node, whatever its menu type, so one permission covers
        // all the menus.
        return "versecore.menu";
    }
}
