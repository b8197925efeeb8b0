/*
 * Keeps per-team metadata in memory (leader, PvP flag, member set) and mirrors it to
 * teams-meta.yml in the plugin data folder. Every public lookup lowercases the team name with the
 * root locale, so "Red" and "red" address the same entry. The constructor loads the file
 * synchronously, and each mutation afterwards schedules an asynchronous full rewrite through
 * saveAsync. The three maps are concurrent and save is synchronized, so overlapping saves write
 * the file one at a time.
 */
package me.pelvora.core.team;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import me.pelvora.core.VerseCore;

import org.bukkit.Bukkit;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.configuration.file.YamlConfiguration;

/** Stores team metadata that is not part of home data: PvP toggle, leader, member lists. */
public final class TeamMetaManager {

    private final VerseCore plugin;
    private final File file;
    /**
     * Lowercased team name to leader UUID; a team absent here has no leader, so isLeader returns
     * false for everyone.
     */
    private final ConcurrentHashMap<String, UUID> leaders = new ConcurrentHashMap<>();
    private final ConcurrentHashMap<String, Boolean> pvpEnabled = new ConcurrentHashMap<>();
    /**
     * Membership sets are concurrent key sets, so callers may add or remove members while a save
     * iterates them.
     */
    private final ConcurrentHashMap<String, Set<UUID>> members = new ConcurrentHashMap<>();

    public TeamMetaManager(VerseCore plugin) {
        this.plugin = plugin;
        this.file = new File(plugin.getDataFolder(), "teams-meta.yml");
        load();
    }

    // ----------------------------------------------------------------
    // Mutations
    // ----------------------------------------------------------------

    public void onTeamCreated(String team, UUID leader) {
        // Re-creating an existing team replaces its leader but keeps its PvP flag, because of the
        // putIfAbsent below, and adds the new leader to the existing members.
        String key = team.toLowerCase(Locale.ROOT);
        leaders.put(key, leader);
        pvpEnabled.putIfAbsent(key, false);
        members.computeIfAbsent(key, k -> ConcurrentHashMap.newKeySet()).add(leader);
        saveAsync();
    }

    public void addMember(String team, UUID uuid) {
        members.computeIfAbsent(team.toLowerCase(Locale.ROOT), k -> ConcurrentHashMap.newKeySet()).add(uuid);
        saveAsync();
    }

    public void removeMember(String team, UUID uuid) {
        Set<UUID> s = members.get(team.toLowerCase(Locale.ROOT));
        // An unknown team is ignored, and a set emptied here stays in the map, so the team remains
        // listed by getTeams and written by save.
        if (s != null) s.remove(uuid);
        saveAsync();
    }

    // ----------------------------------------------------------------
    // Queries
    // ----------------------------------------------------------------

    public boolean isLeader(String team, UUID uuid) {
        UUID leader = leaders.get(team.toLowerCase(Locale.ROOT));
        return leader != null && leader.equals(uuid);
    }

    /** Toggle PvP; returns the new state. */
    public boolean togglePvp(String team) {
        String key = team.toLowerCase(Locale.ROOT);
        // A team with no stored flag counts as PvP off, so its first toggle returns true.
        boolean next = !pvpEnabled.getOrDefault(key, false);
        pvpEnabled.put(key, next);
        saveAsync();
        return next;
    }

    public boolean isPvpEnabled(String team) {
        return pvpEnabled.getOrDefault(team.toLowerCase(Locale.ROOT), false);
    }

    /** Lowercased names of every team with a member list; HomeManager syncs membership from it. */
    public Set<String> getTeams() {
        // Returns an immutable snapshot, so callers never see later additions.
        return Set.copyOf(members.keySet());
    }

    public Set<UUID> getMembers(String team) {
        Set<UUID> s = members.get(team.toLowerCase(Locale.ROOT));
        // Unknown teams yield an empty immutable set rather than null, and known teams an
        // immutable copy.
        return s == null ? Set.of() : Set.copyOf(s);
    }

    // ----------------------------------------------------------------
    // Persistence
    // ----------------------------------------------------------------

    public void saveAsync() {
        // Runs save off the calling thread on the server's async scheduler; each call writes the
        // whole file again.
        Bukkit.getAsyncScheduler().runNow(plugin, t -> save());
    }

    public synchronized void save() {
        YamlConfiguration cfg = new YamlConfiguration();
        // Only teams that have a member set are written, and each one gets its members, leader if
        // known and PvP flag under teams.<name>.
        for (String team : members.keySet()) {
            List<String> list = new ArrayList<>();
            members.get(team).forEach(u -> list.add(u.toString()));
            cfg.set("teams." + team + ".members", list);
            UUID leader = leaders.get(team);
            if (leader != null) cfg.set("teams." + team + ".leader", leader.toString());
            cfg.set("teams." + team + ".pvp", pvpEnabled.getOrDefault(team, false));
        }
        // A failed write is only logged, so the in-memory state stays ahead of the file until the
        // next successful save.
        try { cfg.save(file); }
        catch (IOException e) { plugin.getLogger().warning("[TeamMetaManager] Save failed: " + e.getMessage()); }
    }

    private void load() {
        // A missing file or a file without a teams section leaves all maps empty.
        if (!file.exists()) return;
        YamlConfiguration cfg = YamlConfiguration.loadConfiguration(file);
        ConfigurationSection sec = cfg.getConfigurationSection("teams");
        if (sec == null) return;
        for (String team : sec.getKeys(false)) {
            String key = team.toLowerCase(Locale.ROOT);
            String leaderStr = sec.getString(team + ".leader");
            if (leaderStr != null) {
                // A malformed leader UUID is skipped, leaving the team leaderless, while its flag
                // and members still load.
                try { leaders.put(key, UUID.fromString(leaderStr)); } catch (IllegalArgumentException ignored) {}
            }
            pvpEnabled.put(key, sec.getBoolean(team + ".pvp", false));
            Set<UUID> set = ConcurrentHashMap.newKeySet();
            for (String u : sec.getStringList(team + ".members")) {
                // Malformed member entries are dropped one by one; for example, a list of three
                // entries with one bad UUID loads two members.
                try { set.add(UUID.fromString(u)); } catch (IllegalArgumentException ignored) {}
            }
            // If the file holds two names that differ only in case, the one read later replaces
            // the earlier entry.
            members.put(key, set);
        }
    }
}
