package me.pelvora.core.home;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

import me.pelvora.core.VerseCore;
import me.pelvora.core.team.TeamMetaManager;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Player;

/**
 * Personal homes, team homes, team membership and pending team invites, persisted in
 * {@code homes.yml}.
 *
 * <p>Every public method that reads or changes the maps is synchronized: the autosave task and
 * the waypoint loop read this store off the main thread while commands change it. Home and team
 * names are lowercased with Locale.ROOT. Homes are kept in insertion order, which HomeGUI's slot
 * mapping relies on. Pending invites live in memory only.
 */
public final class HomeManager {

    private final VerseCore plugin;
    private final File      file;

    /** Player → (home name → home), insertion ordered. */
    private final Map<UUID, LinkedHashMap<String, HomeEntry>>   playerHomes = new HashMap<>();
    /** Team → (home name → home), insertion ordered. */
    private final Map<String, LinkedHashMap<String, HomeEntry>> teamHomes   = new HashMap<>();
    /** Player → team. A player is on at most one team. */
    private final Map<UUID, String> teamOf  = new HashMap<>();
    /** Invited player → team that invited them (latest invite wins). */
    private final Map<UUID, String> invites = new HashMap<>();

    public HomeManager(VerseCore plugin) {
        this.plugin = plugin;
        this.file   = new File(plugin.getDataFolder(), "homes.yml");
        load();
    }

    // ── Personal homes ────────────────────────────────────────────────────────

    public synchronized List<HomeEntry> getPlayerHomes(UUID uuid) {
        LinkedHashMap<String, HomeEntry> m = playerHomes.get(uuid);
        return m == null ? List.of() : List.copyOf(m.values());
    }

    /** Sets or moves a home. False when the name is new and the player is at the limit. */
    public synchronized boolean setHome(Player player, String name) {
        String key = name.toLowerCase(Locale.ROOT);
        LinkedHashMap<String, HomeEntry> m =
                playerHomes.computeIfAbsent(player.getUniqueId(), k -> new LinkedHashMap<>());
        // Moving an existing home never counts against the limit.
        if (!m.containsKey(key) && m.size() >= getHomeLimit(player)) return false;
        m.put(key, entryAt(key, player.getLocation()));
        saveAsync();
        return true;
    }

    public int getHomeLimit(Player player) {
        return plugin.getConfig().getInt("homes.limit", 3);
    }

    public synchronized HomeEntry getHome(UUID uuid, String name) {
        LinkedHashMap<String, HomeEntry> m = playerHomes.get(uuid);
        return m == null ? null : m.get(name.toLowerCase(Locale.ROOT));
    }

    public synchronized boolean deleteHome(UUID uuid, String name) {
        LinkedHashMap<String, HomeEntry> m = playerHomes.get(uuid);
        if (m == null || m.remove(name.toLowerCase(Locale.ROOT)) == null) return false;
        saveAsync();
        return true;
    }

    // ── Teams ─────────────────────────────────────────────────────────────────

    public synchronized String getTeamOf(UUID uuid) {
        return teamOf.get(uuid);
    }

    public synchronized List<UUID> getTeamMembers(String team) {
        String key = team.toLowerCase(Locale.ROOT);
        List<UUID> out = new ArrayList<>();
        teamOf.forEach((u, t) -> { if (t.equals(key)) out.add(u); });
        return out;
    }

    /** Creates the team with its first member. False if the name is taken or the player is on a team. */
    public synchronized boolean createTeam(String team, UUID leader) {
        String key = team.toLowerCase(Locale.ROOT);
        if (teamOf.containsKey(leader) || teamOf.containsValue(key)) return false;
        // A name re-used after its last member left starts without the old homes.
        teamHomes.remove(key);
        teamOf.put(leader, key);
        invites.remove(leader);
        saveAsync();
        return true;
    }

    public synchronized void invite(UUID target, String team) {
        invites.put(target, team.toLowerCase(Locale.ROOT));
    }

    /** Joins the team the player was invited to; returns it, or null without a valid invite. */
    public synchronized String acceptInvite(UUID uuid) {
        String team = invites.remove(uuid);
        // The inviting team may have emptied out since the invite was sent.
        if (team == null || teamOf.containsKey(uuid) || !teamOf.containsValue(team)) return null;
        teamOf.put(uuid, team);
        saveAsync();
        return team;
    }

    public synchronized void purgePendingInvitesFor(UUID uuid) {
        invites.remove(uuid);
    }

    /** Removes the player from their team; returns the team left, or null when on none. */
    public synchronized String leaveTeam(UUID uuid) {
        String team = teamOf.remove(uuid);
        if (team == null) return null;
        // The last member leaving disbands the team and its homes.
        if (!teamOf.containsValue(team)) teamHomes.remove(team);
        saveAsync();
        return team;
    }

    /** Adds every member TeamMetaManager knows of, so both stores agree after a restart. */
    public synchronized void syncMembershipFrom(TeamMetaManager meta) {
        for (String team : meta.getTeams()) {
            for (UUID uuid : meta.getMembers(team)) teamOf.put(uuid, team.toLowerCase(Locale.ROOT));
        }
    }

    public synchronized List<HomeEntry> getTeamHomes(String team) {
        LinkedHashMap<String, HomeEntry> m = teamHomes.get(team.toLowerCase(Locale.ROOT));
        return m == null ? List.of() : List.copyOf(m.values());
    }

    public synchronized HomeEntry getTeamHome(String team, String name) {
        LinkedHashMap<String, HomeEntry> m = teamHomes.get(team.toLowerCase(Locale.ROOT));
        return m == null ? null : m.get(name.toLowerCase(Locale.ROOT));
    }

    public synchronized void setTeamHome(String team, String name, Location loc) {
        String key = name.toLowerCase(Locale.ROOT);
        teamHomes.computeIfAbsent(team.toLowerCase(Locale.ROOT), k -> new LinkedHashMap<>())
                .put(key, entryAt(key, loc));
        saveAsync();
    }

    public synchronized boolean deleteTeamHome(String team, String name) {
        LinkedHashMap<String, HomeEntry> m = teamHomes.get(team.toLowerCase(Locale.ROOT));
        if (m == null || m.remove(name.toLowerCase(Locale.ROOT)) == null) return false;
        saveAsync();
        return true;
    }

    // ── Persistence ───────────────────────────────────────────────────────────

    public void saveAsync() {
        Bukkit.getAsyncScheduler().runNow(plugin, t -> save());
    }

    /**
     * Homes are written as lists of maps, so a home name containing a dot can't be read back as
     * a nested path.
     */
    public synchronized void save() {
        YamlConfiguration cfg = new YamlConfiguration();
        playerHomes.forEach((uuid, m) -> {
            if (!m.isEmpty()) cfg.set("players." + uuid, toMaps(m));
        });
        Map<String, List<String>> members = new LinkedHashMap<>();
        teamOf.forEach((u, t) -> members.computeIfAbsent(t, k -> new ArrayList<>()).add(u.toString()));
        members.forEach((team, list) -> {
            cfg.set("teams." + team + ".members", list);
            LinkedHashMap<String, HomeEntry> m = teamHomes.get(team);
            if (m != null && !m.isEmpty()) cfg.set("teams." + team + ".homes", toMaps(m));
        });
        try { cfg.save(file); }
        catch (IOException e) { plugin.getLogger().warning("[HomeManager] Save failed: " + e.getMessage()); }
    }

    private synchronized void load() {
        if (!file.exists()) return;
        YamlConfiguration cfg = YamlConfiguration.loadConfiguration(file);
        ConfigurationSection players = cfg.getConfigurationSection("players");
        if (players != null) {
            for (String key : players.getKeys(false)) {
                // A malformed UUID is skipped instead of aborting the whole load.
                try { playerHomes.put(UUID.fromString(key), fromMaps(players.getMapList(key))); }
                catch (IllegalArgumentException ignored) {}
            }
        }
        ConfigurationSection teams = cfg.getConfigurationSection("teams");
        if (teams != null) {
            for (String team : teams.getKeys(false)) {
                String key = team.toLowerCase(Locale.ROOT);
                for (String u : teams.getStringList(team + ".members")) {
                    try { teamOf.put(UUID.fromString(u), key); } catch (IllegalArgumentException ignored) {}
                }
                teamHomes.put(key, fromMaps(teams.getMapList(team + ".homes")));
            }
        }
        plugin.getLogger().info("[HomeManager] Loaded homes of " + playerHomes.size()
                + " player(s) and " + teamHomes.size() + " team(s).");
    }

    private static HomeEntry entryAt(String name, Location loc) {
        // A location without a world is stored as "world", as the waypoint loop reports it.
        String world = loc.getWorld() != null ? loc.getWorld().getName() : "world";
        return new HomeEntry(name, world, loc.getX(), loc.getY(), loc.getZ(), loc.getYaw(), loc.getPitch());
    }

    private static List<Map<String, Object>> toMaps(Map<String, HomeEntry> homes) {
        List<Map<String, Object>> out = new ArrayList<>();
        for (HomeEntry h : homes.values()) {
            Map<String, Object> m = new LinkedHashMap<>();
            m.put("name", h.name());
            m.put("world", h.world());
            m.put("x", h.x());
            m.put("y", h.y());
            m.put("z", h.z());
            // Stored as doubles, read back through Number.
            m.put("yaw", (double) h.yaw());
            m.put("pitch", (double) h.pitch());
            out.add(m);
        }
        return out;
    }

    private static LinkedHashMap<String, HomeEntry> fromMaps(List<Map<?, ?>> maps) {
        LinkedHashMap<String, HomeEntry> out = new LinkedHashMap<>();
        for (Map<?, ?> m : maps) {
            if (!(m.get("name") instanceof String name)) continue;
            String key = name.toLowerCase(Locale.ROOT);
            Object world = m.get("world");
            out.put(key, new HomeEntry(key, world != null ? world.toString() : "world",
                    num(m.get("x")), num(m.get("y")), num(m.get("z")),
                    (float) num(m.get("yaw")), (float) num(m.get("pitch"))));
        }
        return out;
    }

    private static double num(Object o) {
        return o instanceof Number n ? n.doubleValue() : 0;
    }
}
