package me.pelvora.core;

import io.papermc.paper.command.brigadier.BasicCommand;
import io.papermc.paper.command.brigadier.CommandSourceStack;

import java.util.Collection;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Handles {@code /versecore} and {@code /versecore reload}.
 *
 * <p>Uses {@link BasicCommand} (Paper's simple Brigadier wrapper).
 *
 * <p><b>Permission:</b> the command requires {@code versecore.admin}; the
 * permission is also checked again inside {@link #execute}.
 *
 * <p><b>Reload behaviour:</b> {@code /versecore} and {@code /versecore reload}
 * both call {@link VerseCore#reloadPlugin()}.
 */
public final class VerseCoreCommand implements BasicCommand {

    private final VerseCore     plugin;
    private final MessageService msgs;

    public VerseCoreCommand(VerseCore plugin, MessageService msgs) {
        this.plugin = plugin;
        this.msgs   = msgs;
    }

    @Override
    public void execute(@NotNull CommandSourceStack stack, @NotNull String[] args) {
        // This repeats the check from permission(), so execute() is gated even if it is reached
        // without that check.
        if (!stack.getSender().hasPermission("versecore.admin")) {
            msgs.send(stack.getSender(), "no-permission");
            return;
        }

        // No arguments and "reload" in any letter case both reload. The success message is sent
        // after reloadPlugin() returns.
        if (args.length == 0 || args[0].equalsIgnoreCase("reload")) {
            plugin.reloadPlugin();
            msgs.send(stack.getSender(), "reload-success");
            return;
        }

        // Unknown sub-command
        stack.getSender().sendMessage(msgs.get("prefix").append(msgs.get("unknown-subcommand")));
    }

    @Override
    @NotNull
    public Collection<String> suggest(@NotNull CommandSourceStack stack,
                                      @NotNull String[] args) {
        // The prefix match ignores case, and an empty first argument matches. Only the first
        // argument gets suggestions.
        if (args.length == 1 && "reload".startsWith(args[0].toLowerCase())) {
            return List.of("reload");
        }
        return List.of();
    }

    @Override
    @Nullable
    public String permission() {
        // This is the same node that execute() checks and that UpdateChecker uses for
        // notifications.
        return "versecore.admin";
    }
}
