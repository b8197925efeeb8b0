package me.pelvora.core.stats;

import java.io.File;
import java.io.IOException;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.logging.Level;

import me.pelvora.core.VerseCore;

import org.bukkit.configuration.file.YamlConfiguration;

/**
 * Keeps persisted kills, deaths and closed-session playtime in data, and open sessions in
 * loginTimes. Readers add the two together; session time enters data only on quit.
 */
public final class StatsManager {

    private final VerseCore plugin;
    private final File dataFile;

    // persisted stats
    private final ConcurrentHashMap<UUID, PlayerStats> data = new ConcurrentHashMap<>();

    // online session tracking — populated on join, cleared on quit or reset
    private final ConcurrentHashMap<UUID, Long> loginTimes = new ConcurrentHashMap<>();

    public StatsManager(VerseCore plugin) {
        this.plugin = plugin;
        this.dataFile = new File(plugin.getDataFolder(), "stats.yml");
        load();
    }

    // kill / death accessors

    public long getKills(UUID uuid) {
        PlayerStats s = data.get(uuid);
        return s == null ? 0L : s.kills();
    }

    public long getDeaths(UUID uuid) {
        PlayerStats s = data.get(uuid);
        return s == null ? 0L : s.deaths();
    }

    public void addKill(UUID uuid) {
        // compute runs atomically per key, so concurrent kills for one player are not lost. An
        // absent entry starts at one.
        data.compute(uuid, (k, s) -> s == null
                ? new PlayerStats(1L, 0L, 0L)
                : new PlayerStats(s.kills() + 1L, s.deaths(), s.playtimeMinutes()));
    }

    public void addDeath(UUID uuid) {
        data.compute(uuid, (k, s) -> s == null
                ? new PlayerStats(0L, 1L, 0L)
                : new PlayerStats(s.kills(), s.deaths() + 1L, s.playtimeMinutes()));
    }

    // playtime accessors

    /**
     * Returns the player's total playtime in minutes, including any
     * un-flushed current session time.
     */
    public long getPlaytimeMinutes(UUID uuid) {
        long stored = data.containsKey(uuid) ? data.get(uuid).playtimeMinutes() : 0L;
        Long login  = loginTimes.get(uuid);
        // Session minutes are floored: a login 119,999 ms ago adds 1 minute.
        return login == null ? stored : stored + (System.currentTimeMillis() - login) / 60_000L;
    }

    //session tracking

    /** Call when a player joins; starts their playtime clock. */
    public void onJoin(UUID uuid) {
        loginTimes.put(uuid, System.currentTimeMillis());
    }

    /**
     * Call when a player quits; flushes their session time into persisted stats.
     *
     * @param uuid the quitting player's UUID
     */
    public void onQuit(UUID uuid) {
        // remove makes a second quit call do nothing, as does a quit after reset.
        Long login = loginTimes.remove(uuid);
        if (login == null) return;

        // Partial minutes are dropped each session; a 90-second session adds 1 minute.
        long minutes = (System.currentTimeMillis() - login) / 60_000L;
        data.compute(uuid, (k, s) -> s == null
                ? new PlayerStats(0L, 0L, minutes)
                : new PlayerStats(s.kills(), s.deaths(), s.playtimeMinutes() + minutes));
    }

    /**
     * Resets all statistics for the given player to zero,
     * including their current session time.
     *
     * @param uuid the player to reset
     */
    public void reset(UUID uuid) {
        // Dropping the login time also stops the session clock, and nothing accrues until onJoin
        // runs again.
        loginTimes.remove(uuid);
        data.put(uuid, new PlayerStats(0L, 0L, 0L));
    }

    /**
     * Returns a snapshot of all known kill counts.
     *
     * @return unmodifiable map of UUID → kill count
     */
    public Map<UUID, Long> getAllKills() {
        Map<UUID, Long> out = new HashMap<>(data.size());
        data.forEach((k, v) -> out.put(k, v.kills()));
        return Collections.unmodifiableMap(out);
    }

    /**
     * Returns a snapshot of all known playtime values including current sessions.
     *
     * @return unmodifiable map of UUID → playtime in minutes
     */
    public Map<UUID, Long> getAllPlaytime() {
        // Copying loginTimes first lets every session use the same now, and sessions ending
        // mid-loop do not change the result.
        long now = System.currentTimeMillis();
        // snapshot loginTimes first
        Map<UUID, Long> sessionSnapshot = new HashMap<>(loginTimes);

        Map<UUID, Long> out = new HashMap<>(data.size());
        data.forEach((k, v) -> out.put(k, v.playtimeMinutes()));

        // add current session time from the snapshot
        sessionSnapshot.forEach((k, loginTime) -> {
            long sessionMins = (now - loginTime) / 60_000L;
            // merge adds to stored time, or creates an entry for a player who is online but not
            // yet in data.
            out.merge(k, sessionMins, Long::sum);
        });

        return Collections.unmodifiableMap(out);
    }

    // persistence

    /**
     * Flushes all stats to disk, capturing current session time for online players.
     * Collects both persisted entries and active sessions so no online player is missed.
     */
    public void save() {
        // Session time is added only to the written file, not to data, so repeated saves do not
        // count the same minutes twice.
        long now = System.currentTimeMillis();

        // snapshot session times
        Map<UUID, Long> sessions = new HashMap<>(loginTimes);

        YamlConfiguration cfg = new YamlConfiguration();

        // collect union of all known players: persisted + currently online
        Set<UUID> all = new HashSet<>(data.keySet());
        // Online players with no persisted entry are written with zero kills and deaths.
        all.addAll(sessions.keySet());

        for (UUID uuid : all) {
            PlayerStats s = data.get(uuid);
            long kills      = s == null ? 0L : s.kills();
            long deaths     = s == null ? 0L : s.deaths();
            long playtime   = s == null ? 0L : s.playtimeMinutes();

            // include active session time if present
            Long login = sessions.get(uuid);
            if (login != null) {
                playtime += (now - login) / 60_000L;
            }

            String key = uuid.toString();
            cfg.set(key + ".kills",    kills);
            cfg.set(key + ".deaths",   deaths);
            cfg.set(key + ".playtime", playtime);
        }

        try {
            // The whole file is rewritten. On failure the error is logged and in-memory stats stay
            // as they were.
            cfg.save(dataFile);
        } catch (IOException e) {
            plugin.getLogger().log(Level.SEVERE, "Failed to save stats data", e);
        }
    }

    // private

    private void load() {
        // With no file, the manager starts empty.
        if (!dataFile.exists()) return;
        YamlConfiguration cfg = YamlConfiguration.loadConfiguration(dataFile);
        // Only top-level keys are read, and each must parse as a UUID. Missing fields default to
        // 0.
        for (String key : cfg.getKeys(false)) {
            try {
                data.put(UUID.fromString(key), new PlayerStats(
                        cfg.getLong(key + ".kills",    0L),
                        cfg.getLong(key + ".deaths",   0L),
                        cfg.getLong(key + ".playtime", 0L)
                ));
            } catch (IllegalArgumentException ignored) {
                // skip malformed UUID keys
            }
        }
        plugin.getLogger().info("Loaded stats for " + data.size() + " player(s).");
    }
}
