/*
 * Routes the leaderboard command: a player sender gets the main menu from the GUI, which handles
 * all further navigation, while any other sender gets the player-only message.
 */
package me.pelvora.core.leaderboard;

import io.papermc.paper.command.brigadier.BasicCommand;
import io.papermc.paper.command.brigadier.CommandSourceStack;

import java.util.Collection;
import java.util.List;

import me.pelvora.core.MessageService;

import org.bukkit.entity.Player;
import org.jetbrains.annotations.NotNull;

/**
 * Opens the Global Leaderboards main menu GUI.
 *
 * <p>No subcommands.  The GUI handles all navigation.
 */
public final class LeaderboardCommand implements BasicCommand {

    private final LeaderboardGUI gui;
    private final MessageService msgs;

    public LeaderboardCommand(@NotNull LeaderboardGUI gui, @NotNull MessageService msgs) {
        this.gui  = gui;
        this.msgs = msgs;
    }

    @Override
    public void execute(@NotNull CommandSourceStack stack, @NotNull String[] args) {
        // The pattern match both rejects non-player senders and binds the Player that the GUI
        // needs.
        if (stack.getSender() instanceof Player player) {
            // openMainMenu only schedules the inventory build on the player's scheduler, so this
            // returns before the menu appears.
            gui.openMainMenu(player);
        } else {
            msgs.send(stack.getSender(), "player-only");
        }
    }

    @Override
    public @NotNull Collection<String> suggest(@NotNull CommandSourceStack stack, @NotNull String[] args) {
        return List.of(); // no subcommands
    }
}
