/*
 * Records the sending player's current position and facing as the spawn point in the plugin
 * config, writes the file to disk, then confirms the coordinates in chat. ConfigMenuGUI reads
 * these spawn.point keys when a world-spawn menu item is clicked.
 */
package me.pelvora.core.menu;

import io.papermc.paper.command.brigadier.BasicCommand;
import io.papermc.paper.command.brigadier.CommandSourceStack;

import java.util.Collection;
import java.util.List;

import me.pelvora.core.VerseCore;

import net.kyori.adventure.text.minimessage.MiniMessage;

import org.bukkit.Location;
import org.bukkit.entity.Player;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Saves the sending player's current location as the global spawn point
 * under {@code spawn.point.*} in the config.
 * Permission: {@code versecore.setspawn}.
 */
public final class SetSpawnCommand implements BasicCommand {

    private static final MiniMessage MM = MiniMessage.miniMessage();

    private final VerseCore plugin;

    public SetSpawnCommand(VerseCore plugin) {
        this.plugin = plugin;
    }

    @Override
    public void execute(@NotNull CommandSourceStack stack, @NotNull String[] args) {
        if (!(stack.getSender() instanceof Player player)) {
            stack.getSender().sendMessage(
                    MM.deserialize("<red>This command can only be used by a player.</red>"));
            return;
        }

        Location loc = player.getLocation();
        // This guards the getWorld().getName() calls below; when the world is null, nothing is
        // written.
        if (loc.getWorld() == null) {
            player.sendMessage(MM.deserialize("<red>Cannot set spawn – your world is not loaded.</red>"));
            return;
        }

        // Persist spawn coordinates to config
        plugin.getConfig().set("spawn.point.world", loc.getWorld().getName());
        plugin.getConfig().set("spawn.point.x",     loc.getX());
        plugin.getConfig().set("spawn.point.y",     loc.getY());
        plugin.getConfig().set("spawn.point.z",     loc.getZ());
        // Yaw and pitch are widened to double so they read back through getDouble; ConfigMenuGUI
        // narrows them to float again.
        plugin.getConfig().set("spawn.point.yaw",   (double) loc.getYaw());
        plugin.getConfig().set("spawn.point.pitch",  (double) loc.getPitch());
        // saveConfig writes the in-memory changes to the config file; without it they would not
        // persist across restarts.
        plugin.saveConfig();

        player.sendMessage(MM.deserialize(
                "<green>✔ Spawn point set to <white>"
                        + loc.getWorld().getName() + " "
                        + (int) loc.getX() + ", "
                        + (int) loc.getY() + ", "
                        + (int) loc.getZ() + "</white>!</green>"));
    }

    @Override
    @NotNull
    public Collection<String> suggest(@NotNull CommandSourceStack stack,
                                      @NotNull String[] args) {
        // The command takes no arguments, so no tab completions are offered.
        return List.of();
    }

    @Override
    @Nullable
    public String permission() {
        return "versecore.setspawn";
    }
}
