/*
 * Dispatches the /team subcommands for player senders: execute lowercases the first argument and
 * routes it to one handler. Each handler looks up the player's team through HomeManager first and
 * answers with a message key through MessageService. Joining takes two steps: invite only records
 * a pending invite in HomeManager, and accept turns it into membership and only then adds the
 * member to the meta store. Team homes are read and written through HomeManager alone, and a home
 * visit goes through TeleportManager after a world lookup on the player's scheduler. Tab
 * completion offers subcommand names, online player names for invite, and the player's own team
 * home names for home and delhome.
 */
package me.pelvora.core.home;

import io.papermc.paper.command.brigadier.BasicCommand;
import io.papermc.paper.command.brigadier.CommandSourceStack;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.UUID;

import me.pelvora.core.MessageService;
import me.pelvora.core.VerseCore;
import me.pelvora.core.team.TeamMetaManager;
import me.pelvora.core.team.TeamSettingsGUI;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.entity.Player;

/**
 * {@code /team create|invite|accept|leave|sethome|home|delhome|settings}.
 *
 * <p>Membership lives in two stores, HomeManager (team of each player, team homes) and
 * TeamMetaManager (leader, PvP, member list); every membership change here updates both.
 */
public final class TeamCommand implements BasicCommand {

    /**
     * Subcommand names that suggest offers for the first argument; execute matches the same words
     * in its switch but does not read this list.
     */
    private static final List<String> SUBS = List.of(
            "create", "invite", "accept", "leave", "sethome", "home", "delhome", "settings");
    /** Team names become YAML keys in homes.yml and teams-meta.yml, so dots and spaces are refused. */
    private static final String NAME_PATTERN = "[A-Za-z0-9_-]{1,16}";

    private final VerseCore        plugin;
    private final HomeManager      homes;
    private final TeleportManager  teleport;
    private final MessageService   msgs;
    /**
     * The meta store is written on create, accept and leave; sethome, home and delhome touch only
     * HomeManager.
     */
    private final TeamMetaManager  meta;
    private final TeamSettingsGUI  settingsGUI;

    public TeamCommand(VerseCore plugin, HomeManager homes, TeleportManager teleport,
                       MessageService msgs, TeamMetaManager meta, TeamSettingsGUI settingsGUI) {
        this.plugin      = plugin;
        this.homes       = homes;
        this.teleport    = teleport;
        this.msgs        = msgs;
        this.meta        = meta;
        this.settingsGUI = settingsGUI;
    }

    @Override
    public void execute(CommandSourceStack stack, String[] args) {
        // Non-player senders are refused because every handler works on the sender's UUID or
        // location.
        if (!(stack.getSender() instanceof Player player)) {
            msgs.send(stack.getSender(), "player-only");
            return;
        }
        if (args.length == 0) {
            msgs.send(player, "team.usage");
            return;
        }
        // Matching ignores case, so "Create" reaches handleCreate; an unknown word gets the usage
        // message, as does a missing one.
        switch (args[0].toLowerCase()) {
            case "create"   -> handleCreate(player, args);
            case "invite"   -> handleInvite(player, args);
            case "accept"   -> handleAccept(player);
            case "leave"    -> handleLeave(player);
            case "sethome"  -> handleSetHome(player, args);
            case "home"     -> handleHome(player, args);
            case "delhome"  -> handleDelHome(player, args);
            // No team check is made before opening the settings menu here.
            case "settings" -> settingsGUI.open(player);
            default         -> msgs.send(player, "team.usage");
        }
    }

    @Override
    public Collection<String> suggest(CommandSourceStack stack, String[] args) {
        if (!(stack.getSender() instanceof Player player)) return List.of();
        // The last typed argument is the prefix, lowercased; it is empty when nothing is typed.
        // For example, "/team in" gives args ["in"] and suggests "invite".
        String prefix = args.length > 0 ? args[args.length - 1].toLowerCase() : "";
        List<String> out = new ArrayList<>();
        // With zero or one argument the subcommand list is filtered; with more than two arguments
        // nothing is suggested.
        if (args.length <= 1) {
            for (String s : SUBS) if (s.startsWith(prefix)) out.add(s);
        } else if (args.length == 2) {
            String sub = args[0].toLowerCase();
            if (sub.equals("invite")) {
                for (Player p : Bukkit.getOnlinePlayers()) {
                    // Names are matched case-insensitively but suggested in their original case.
                    if (p.getName().toLowerCase().startsWith(prefix)) out.add(p.getName());
                }
            } else if (sub.equals("home") || sub.equals("delhome")) {
                // Only the player's own team homes are suggested; a player without a team gets
                // none.
                String team = homes.getTeamOf(player.getUniqueId());
                if (team != null) {
                    for (HomeEntry e : homes.getTeamHomes(team)) {
                        if (e.name().startsWith(prefix)) out.add(e.name());
                    }
                }
            }
        }
        return out;
    }

    private void handleCreate(Player player, String[] args) {
        if (args.length < 2) {
            msgs.send(player, "team.usage-create");
            return;
        }
        // A player already in a team is stopped before the name is checked.
        if (homes.getTeamOf(player.getUniqueId()) != null) {
            msgs.send(player, "team.already-in-team");
            return;
        }
        String name = args[1];
        // For example "red_team" passes, while "red team" (space) or a 17-character name fails.
        if (!name.matches(NAME_PATTERN)) {
            msgs.send(player, "team.invalid-name");
            return;
        }
        // False means the name is already taken; the meta store is only written after this
        // succeeds, so a failed create leaves it untouched.
        if (!homes.createTeam(name, player.getUniqueId())) {
            msgs.send(player, "team.already-exists", "team", name);
            return;
        }
        // HomeManager stores the name lowercased; the meta store lowercases it the same way.
        meta.onTeamCreated(name, player.getUniqueId());
        msgs.send(player, "team.create-success", "team", name.toLowerCase());
    }

    private void handleInvite(Player player, String[] args) {
        // The team check comes before the argument check, so a player without a team gets no-team
        // even when no name is given.
        String team = homes.getTeamOf(player.getUniqueId());
        if (team == null) {
            msgs.send(player, "team.no-team");
            return;
        }
        if (args.length < 2) {
            msgs.send(player, "team.usage-invite");
            return;
        }
        // Exact-name lookup, so the target must be online and spelled in full.
        Player target = Bukkit.getPlayerExact(args[1]);
        if (target == null) {
            msgs.send(player, "home.not-found-player", "player", args[1]);
            return;
        }
        // A player who is already in any team cannot be invited.
        if (homes.getTeamOf(target.getUniqueId()) != null) {
            msgs.send(player, "team.target-in-team", "player", target.getName());
            return;
        }
        // Only records the invite; membership changes when the target runs accept.
        homes.invite(target.getUniqueId(), team);
        msgs.send(player, "team.invite-sent", "player", target.getName(), "team", team);
        msgs.send(target, "team.invite-received", "player", player.getName(), "team", team);
    }

    private void handleAccept(Player player) {
        // Being in a team blocks accepting, so a player never ends up in two teams through this
        // path.
        if (homes.getTeamOf(player.getUniqueId()) != null) {
            msgs.send(player, "team.already-in-team");
            return;
        }
        // Returns the joined team, or null when this player has no invite.
        String team = homes.acceptInvite(player.getUniqueId());
        if (team == null) {
            msgs.send(player, "team.no-invite");
            return;
        }
        meta.addMember(team, player.getUniqueId());
        msgs.send(player, "team.join-success", "team", team);
        // Notifies online teammates; getPlayer gives null for offline ones, and the new member is
        // skipped.
        for (UUID mate : homes.getTeamMembers(team)) {
            Player p = Bukkit.getPlayer(mate);
            if (p != null && !p.equals(player)) msgs.send(p, "team.member-joined", "player", player.getName());
        }
    }

    private void handleLeave(Player player) {
        // leaveTeam both removes the player and returns the team; null means the player had none,
        // and the meta store is touched only on success.
        String team = homes.leaveTeam(player.getUniqueId());
        if (team == null) {
            msgs.send(player, "team.no-team");
            return;
        }
        meta.removeMember(team, player.getUniqueId());
        msgs.send(player, "team.leave-success");
    }

    private void handleSetHome(Player player, String[] args) {
        String team = homes.getTeamOf(player.getUniqueId());
        if (team == null) {
            msgs.send(player, "team.no-team");
            return;
        }
        // Same default name as /sethome.
        String name = args.length > 1 ? args[1] : "home";
        homes.setTeamHome(team, name, player.getLocation());
        msgs.send(player, "team.sethome-success", "name", name);
    }

    private void handleHome(Player player, String[] args) {
        String team = homes.getTeamOf(player.getUniqueId());
        if (team == null) {
            msgs.send(player, "team.no-team");
            return;
        }
        // Without a name the home called "home" is used, matching the sethome default.
        String name = args.length > 1 ? args[1] : "home";
        HomeEntry home = homes.getTeamHome(team, name);
        if (home == null) {
            msgs.send(player, "team.home-not-found", "name", name);
            return;
        }
        // As in HomeCommand, the world lookup and teleport run on the player's own scheduler.
        player.getScheduler().run(plugin, t -> {
            // The world is looked up when the task runs; an unloaded world ends with a message
            // instead of a teleport.
            World world = Bukkit.getWorld(home.world());
            if (world == null) {
                msgs.send(player, "home.world-not-loaded");
                return;
            }
            // initiateTeleport applies any warm-up and replaces a pending teleport; the home name
            // serves as the destination label.
            teleport.initiateTeleport(player, new Location(world, home.x(), home.y(), home.z(),
                    home.yaw(), home.pitch()), name);
        }, null);
    }

    private void handleDelHome(Player player, String[] args) {
        String team = homes.getTeamOf(player.getUniqueId());
        if (team == null) {
            msgs.send(player, "team.no-team");
            return;
        }
        // Deleting needs an explicit name; unlike home and sethome there is no default.
        if (args.length < 2) {
            msgs.send(player, "team.usage-delhome");
            return;
        }
        // False is reported as not found.
        if (!homes.deleteTeamHome(team, args[1])) {
            msgs.send(player, "team.home-not-found", "name", args[1]);
            return;
        }
        msgs.send(player, "team.delhome-success", "name", args[1]);
    }
}
