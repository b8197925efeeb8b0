/*
 * Handles the player-facing warp command. It checks that the sender is a player and gave a name,
 * then looks the warp up case-insensitively in WarpManager. On the player's own scheduler it
 * resolves the stored world, rebuilds the location and hands it to TeleportManager. Tab completion
 * offers stored warp keys that begin with the typed prefix.
 */
package me.pelvora.core.warp;

import io.papermc.paper.command.brigadier.BasicCommand;
import io.papermc.paper.command.brigadier.CommandSourceStack;

import java.util.Collection;
import java.util.List;

import me.pelvora.core.MessageService;
import me.pelvora.core.home.TeleportManager;

import org.bukkit.entity.Player;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/** Teleports a player to a named warp; tab-completes matching warp names. */
public final class WarpCommand implements BasicCommand {

    private final WarpManager  manager;
    private final WarpsGUI     gui;
    private final TeleportManager teleport;
    private final MessageService  msgs;
    private final me.pelvora.core.VerseCore plugin;

    public WarpCommand(me.pelvora.core.VerseCore plugin, WarpManager manager,
                       WarpsGUI gui, TeleportManager teleport, MessageService msgs) {
        this.plugin   = plugin;
        this.manager  = manager;
        this.gui      = gui;
        this.teleport = teleport;
        this.msgs     = msgs;
    }

    @Override
    public void execute(@NotNull CommandSourceStack stack, @NotNull String[] args) {
        if (!(stack.getSender() instanceof Player player)) {
            msgs.send(stack.getSender(), "player-only"); return;
        }
        if (args.length == 0) {
            msgs.send(player, "warp.usage"); return;
        }

        // The manager lowercases the argument before lookup, so "Spawn" and "spawn" find the same
        // warp.
        Warp warp = manager.get(args[0]);
        if (warp == null) {
            msgs.send(player, "warp.not-found", "name", args[0]); return;
        }

        // The world lookup and teleport run as a task on the player's entity scheduler; the null
        // last argument is the retired callback, so nothing runs in its place if the player is no
        // longer valid.
        player.getScheduler().run(plugin, t -> {
            var world = org.bukkit.Bukkit.getWorld(warp.worldName());
            // A warp stores only a world name, so if that world is not loaded at teleport time the
            // player gets a message instead of being moved.
            if (world == null) {
                msgs.send(player, "home.world-not-loaded"); return;
            }
            var dest = new org.bukkit.Location(world, warp.x(), warp.y(), warp.z(), warp.yaw(), warp.pitch());
            teleport.initiateTeleport(player, dest, warp.displayName());
        }, null);
    }

    @Override
    public @NotNull Collection<String> suggest(@NotNull CommandSourceStack stack, @NotNull String[] args) {
        if (args.length == 1) {
            String partial = args[0].toLowerCase();
            // Stored keys are already lowercase, so lowercasing the prefix makes matching
            // case-insensitive, e.g. "Sp" matches "spawn".
            return manager.names().stream().filter(n -> n.startsWith(partial)).toList();
        }
        return List.of();
    }

    @Override public @Nullable String permission() { return "versecore.warp"; }
}
