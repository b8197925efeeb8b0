/*
 * Serves the set, go, delete and GUI home commands from one class, with the Op fixed at
 * construction choosing the handler. Every branch needs a player sender. Set and delete report
 * HomeManager's boolean result as a message. Go looks up a stored HomeEntry, rebuilds its Location
 * on the player's scheduler and passes it to TeleportManager. GUI hands off to HomeGUI.
 * Suggestions list the player's own home names for go and delete only.
 */
package me.pelvora.core.home;

import io.papermc.paper.command.brigadier.BasicCommand;
import io.papermc.paper.command.brigadier.CommandSourceStack;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import me.pelvora.core.MessageService;
import me.pelvora.core.VerseCore;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.entity.Player;

/**
 * Brigadier command shared by the home-family commands. The
 * {@link Op} selects which branch runs in {@link #execute} and which
 * autocomplete logic is used in {@link #suggest}.
 */
public final class HomeCommand implements BasicCommand {
    /** Which of the home-family commands this instance represents. */
    public enum Op { SET, GO, DEL, GUI }

    private final Op                op;
    private final VerseCore         plugin;
    private final HomeManager       homeManager;
    private final TeleportManager   teleportManager;
    private final HomeGUI           homeGUI;
    private final MessageService    msgs;

    public HomeCommand(Op op, VerseCore plugin, HomeManager homeManager,
                       TeleportManager teleportManager, HomeGUI homeGUI,
                       MessageService msgs) {
        this.op              = op;
        this.plugin          = plugin;
        this.homeManager     = homeManager;
        this.teleportManager = teleportManager;
        this.homeGUI         = homeGUI;
        this.msgs            = msgs;
    }

    @Override
    public void execute(CommandSourceStack stack, String[] args) {
        // Non-player senders are refused before dispatch, since every branch acts on the sender as
        // a Player.
        if (!(stack.getSender() instanceof Player player)) {
            msgs.send(stack.getSender(), "player-only");
            return;
        }
        switch (op) {
            case SET  -> handleSet(player, args);
            case GO   -> handleGo(player, args);
            case DEL  -> handleDel(player, args);
            case GUI  -> homeGUI.openFor(player);
        }
    }

    @Override
    public Collection<String> suggest(CommandSourceStack stack, String[] args) {
        if (!(stack.getSender() instanceof Player player)) return List.of();
        if (op == Op.GO || op == Op.DEL) {
            // Only the first argument is a home name, so later positions get nothing.
            if (args.length > 1) return List.of();
            // The typed prefix is lower-cased but stored names are compared unchanged, so "Ba"
            // matches a home named "base" but not one named "Base".
            String prefix = args.length > 0 ? args[0].toLowerCase() : "";
            List<String> names = new ArrayList<>();
            for (HomeEntry e : homeManager.getPlayerHomes(player.getUniqueId())) {
                if (e.name().startsWith(prefix)) names.add(e.name());
            }
            return names;
        }
        // SET takes an arbitrary name; no autocomplete.
        return List.of();
    }

    private void handleSet(Player player, String[] args) {
        // With no argument the name defaults to "home", the same default go uses, so a bare set
        // and a bare go refer to the same home.
        String homeName = args.length > 0 ? args[0] : "home";
        // A false result is reported as the home limit being reached, quoting the player's limit.
        if (!homeManager.setHome(player, homeName)) {
            msgs.send(player, "home.at-limit", "limit", homeManager.getHomeLimit(player));
            return;
        }
        msgs.send(player, "home.set-success", "name", homeName);
    }

    private void handleGo(Player player, String[] args) {
        String homeName = args.length > 0 ? args[0] : "home";
        HomeEntry home = homeManager.getHome(player.getUniqueId(), homeName);
        if (home == null) {
            msgs.send(player, "home.not-found", "name", homeName);
            return;
        }
        // The world lookup and teleport start run on the player's own scheduler; the null retired
        // callback means nothing runs if the player is no longer valid by then.
        player.getScheduler().run(plugin, t -> {
            World world = Bukkit.getWorld(home.world());
            // A home in a world that isn't loaded can't be reached, so the player gets a message
            // instead.
            if (world == null) {
                msgs.send(player, "home.world-not-loaded");
                return;
            }
            Location dest = new Location(world, home.x(), home.y(), home.z(),
                    home.yaw(), home.pitch());
            teleportManager.initiateTeleport(player, dest, homeName);
        }, null);
    }

    private void handleDel(Player player, String[] args) {
        // Unlike set and go there is no default, so delete needs the name typed explicitly.
        if (args.length == 0) {
            msgs.send(player, "home.usage-delhome");
            return;
        }
        String homeName = args[0];
        // A false result from deleteHome is reported as the home not existing.
        if (!homeManager.deleteHome(player.getUniqueId(), homeName)) {
            msgs.send(player, "home.not-found", "name", homeName);
            return;
        }
        msgs.send(player, "home.del-success", "name", homeName);
    }
}
