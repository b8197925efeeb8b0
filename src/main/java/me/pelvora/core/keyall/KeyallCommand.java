package me.pelvora.core.keyall;

import io.papermc.paper.command.brigadier.BasicCommand;
import io.papermc.paper.command.brigadier.CommandSourceStack;

import java.util.Collection;

import me.pelvora.core.MessageService;
import me.pelvora.core.VerseCore;

import net.kyori.adventure.text.minimessage.MiniMessage;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * {@code /keyall <crate>} — grants a crate key to every currently-online player.
 *
 * <p>All rewards are dispatched via the console with the configurable command:
 * <pre>keyall:
 *   reward-command: "crate key give {player} {crate} 1"</pre>
 *
 * <p><strong>Folia compliance:</strong> console command dispatch is placed inside
 * {@code Bukkit.getGlobalRegionScheduler().run()} — the correct scheduler for
 * non-region-bound broadcast operations.
 */
public final class KeyallCommand implements BasicCommand {

    private static final MiniMessage MM = MiniMessage.miniMessage();

    private final VerseCore     plugin;
    private final MessageService msgs;

    public KeyallCommand(@NotNull VerseCore plugin, @NotNull MessageService msgs) {
        this.plugin = plugin;
        this.msgs   = msgs;
    }

    // ── BasicCommand ──────────────────────────────────────────────────────────

    @Override
    public void execute(@NotNull CommandSourceStack stack, @NotNull String[] args) {
        var sender = stack.getSender();

        // With no argument, the sender gets the usage message and nothing is scheduled.
        if (args.length < 1) {
            msgs.send(sender, "keyall.usage");
            return;
        }

        // Only the first argument is used and extra arguments are ignored. The crate ID goes into
        // the console command exactly as typed.
        String crateId     = args[0];
        String cmdTemplate = plugin.getConfig()
                .getString("keyall.reward-command", "crate key give {player} {crate} 1");

        // Capture message template before entering the scheduler lambda.
        String broadcastMsg = msgs.raw("keyall.broadcast", "crate", crateId);

        // All global console-dispatch operations must run on the global region thread.
        Bukkit.getGlobalRegionScheduler().run(plugin, t -> {
            // broadcastMsg already has the crate filled in, so every player receives the same
            // text.
            for (Player target : Bukkit.getOnlinePlayers()) {
                String cmd = cmdTemplate
                        .replace("{player}", target.getName())
                        .replace("{crate}",  crateId);

                // This runs once per online player, so N players produce N console commands.
                Bukkit.dispatchCommand(Bukkit.getConsoleSender(), cmd);
                target.sendMessage(MM.deserialize(broadcastMsg));
            }

            // The count comes from a second read of the online players, not from counting the
            // loop.
            msgs.send(sender, "keyall.success",
                    "count", Bukkit.getOnlinePlayers().size(),
                    "crate", crateId);
        });
    }

    /**
     * Arguments are ignored, so the whole configured list is returned on every keystroke.
     */
    @Override
    public @NotNull Collection<String> suggest(@NotNull CommandSourceStack stack,
                                               @NotNull String[] args) {
        // Tab-complete crate IDs from the config.
        return plugin.getConfig().getStringList("keyall.crate-suggestions");
    }

    @Override
    public @Nullable String permission() {
        // Only senders holding this node can run the command.
        return "versecore.admin";
    }
}
