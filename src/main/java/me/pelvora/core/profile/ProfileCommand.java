/*
 * Handles the profile command for players only, choosing whose profile to show and then handing
 * the viewer and target to ProfileGUI.open. With no arguments the viewer sees their own profile.
 * Otherwise only the first argument is used and is resolved through PlayerLookup, and any further
 * arguments are ignored. Tab completion offers the names of online players whose names start with
 * the typed text, ignoring case. Using the command needs the "versecore.profile" permission.
 */
package me.pelvora.core.profile;

import io.papermc.paper.command.brigadier.BasicCommand;
import io.papermc.paper.command.brigadier.CommandSourceStack;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Locale;

import me.pelvora.core.MessageService;
import me.pelvora.core.util.PlayerLookup;

import org.bukkit.Bukkit;
import org.bukkit.OfflinePlayer;
import org.bukkit.entity.Player;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class ProfileCommand implements BasicCommand {

    private final ProfileGUI gui;
    private final MessageService msgs;

    public ProfileCommand(ProfileGUI gui, MessageService msgs) {
        this.gui  = gui;
        this.msgs = msgs;
    }

    @Override
    public void execute(@NotNull CommandSourceStack stack, @NotNull String[] args) {
        // Console and other non-player senders get the "player-only" message, because the GUI must
        // be opened for a player.
        if (!(stack.getSender() instanceof Player viewer)) {
            msgs.send(stack.getSender(), "player-only");
            return;
        }
        OfflinePlayer target;
        if (args.length == 0) {
            target = viewer;
        } else {
            target = PlayerLookup.resolve(args[0]);
            // An unresolved name reuses the economy "not found" message, with the typed text
            // filling its "player" placeholder.
            if (target == null) {
                msgs.send(viewer, "eco.not-found", "player", args[0]);
                return;
            }
        }
        gui.open(viewer, target);
    }

    @Override
    public @NotNull Collection<String> suggest(@NotNull CommandSourceStack stack, @NotNull String[] args) {
        if (args.length == 1) {
            // The prefix and each name are lower-cased with Locale.ROOT, so typing "al" matches
            // "Alex" whatever the server locale.
            String p = args[0].toLowerCase(Locale.ROOT);
            List<String> out = new ArrayList<>();
            Bukkit.getOnlinePlayers().forEach(pl -> {
                if (pl.getName().toLowerCase(Locale.ROOT).startsWith(p)) out.add(pl.getName());
            });
            return out;
        }
        // Only the first argument gets suggestions, so later positions return an empty immutable
        // list.
        return List.of();
    }

    @Override
    public @Nullable String permission() {
        return "versecore.profile";
    }
}
