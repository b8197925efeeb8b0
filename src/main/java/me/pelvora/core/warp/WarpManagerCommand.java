/*
 * Admin command with create, delete and list subcommands over WarpManager, chosen by the
 * lowercased first argument. A missing or unknown subcommand prints the usage message. Create
 * needs a player sender because the warp is placed at that player's position. Delete and list work
 * from any sender, such as the console.
 */
package me.pelvora.core.warp;

import io.papermc.paper.command.brigadier.BasicCommand;
import io.papermc.paper.command.brigadier.CommandSourceStack;

import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.Locale;

import me.pelvora.core.MessageService;

import org.bukkit.Material;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Admin commands to create, delete, and list warps.
 */
public final class WarpManagerCommand implements BasicCommand {

    private final WarpManager  manager;
    private final MessageService msgs;

    public WarpManagerCommand(WarpManager manager, MessageService msgs) {
        this.manager = manager;
        this.msgs    = msgs;
    }

    @Override
    public void execute(@NotNull CommandSourceStack stack, @NotNull String[] args) {
        CommandSender sender = stack.getSender();
        if (args.length == 0) { msgs.send(sender, "warp.manager-usage"); return; }

        String sub = args[0].toLowerCase(Locale.ROOT);
        switch (sub) {
            case "create" -> {
                if (!(sender instanceof Player player)) { msgs.send(sender, "player-only"); return; }
                if (args.length < 2) { msgs.send(sender, "warp.manager-usage"); return; }
                String name       = args[1].toLowerCase(Locale.ROOT);
                // A dot would nest the name as a path in warps.yml.
                if (name.contains(".")) { msgs.send(sender, "warp.name-dot"); return; }
                // Everything after the name becomes the MiniMessage display name, e.g. "create
                // spawn <gold>Main Spawn" gives "<gold>Main Spawn". With no third argument the
                // name is wrapped in yellow tags.
                String display    = args.length >= 3 ? String.join(" ", Arrays.copyOfRange(args, 2, args.length))
                        : "<yellow>" + name + "</yellow>";
                Material icon     = Material.BEACON; // default icon
                // create returns false both when the key already exists and when the player's
                // world is null, and both cases are reported as the name being taken.
                if (!manager.create(player, name, display, icon)) {
                    msgs.send(sender, "warp.create-taken", "name", name); return;
                }
                msgs.send(sender, "warp.create-success", "name", name);
            }
            case "delete" -> {
                if (args.length < 2) { msgs.send(sender, "warp.manager-usage"); return; }
                // delete lowercases the name itself, so any casing works, while the messages echo
                // the argument as typed.
                if (!manager.delete(args[1])) {
                    msgs.send(sender, "warp.not-found", "name", args[1]); return;
                }
                msgs.send(sender, "warp.delete-success", "name", args[1]);
            }
            case "list" -> {
                // names() builds a fresh list on each call, in map iteration order, which is not
                // sorted.
                if (manager.names().isEmpty()) {
                    msgs.send(sender, "warp.list-empty"); return;
                }
                msgs.send(sender, "warp.list", "warps", String.join(", ", manager.names()));
            }
            default -> msgs.send(sender, "warp.manager-usage");
        }
    }

    @Override
    public @NotNull Collection<String> suggest(@NotNull CommandSourceStack stack, @NotNull String[] args) {
        if (args.length == 1) return List.of("create", "delete", "list");
        // Only delete completes its second argument with existing warp keys; create expects a new
        // name, so nothing is suggested.
        if (args.length == 2 && args[0].equalsIgnoreCase("delete")) {
            String partial = args[1].toLowerCase();
            return manager.names().stream().filter(n -> n.startsWith(partial)).toList();
        }
        return List.of();
    }

    @Override public @Nullable String permission() { return "versecore.admin"; }
}
