/*
 * Keeps each player's shard balance in a concurrent map keyed by UUID and persists it to
 * shards.yml in the plugin data folder. The constructor loads the file, but nothing is written
 * back until save is called. A player with no record reads as the configured starting amount. The
 * first add or remove stores that starting amount with the change applied.
 */
package me.pelvora.core.shards;

import java.io.File;
import java.io.IOException;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.logging.Level;

import me.pelvora.core.VerseCore;

import org.bukkit.configuration.file.YamlConfiguration;

/**
 * Manages per-player shards balances.
 * Simple long-based store, persisted to shards.yml.
 */
public final class ShardsManager {

    private final VerseCore plugin;
    private final File dataFile;
    /**
     * Holds only players that were loaded or changed. Players that are only read are never stored,
     * so save does not write them.
     */
    private final ConcurrentHashMap<UUID, Long> balances = new ConcurrentHashMap<>();

    public ShardsManager(VerseCore plugin) {
        this.plugin = plugin;
        this.dataFile = new File(plugin.getDataFolder(), "shards.yml");
        load();
    }

    private long startingAmount() {
        // The starting amount is read from config on every call, so changing it affects every
        // player without a record. It defaults to 0.
        return plugin.getConfig().getLong("shards.starting-amount", 0);
    }

    public long getShards(UUID uuid) {
        // getOrDefault does not insert, so reading a balance never creates a record.
        return balances.getOrDefault(uuid, startingAmount());
    }

    public void addShards(UUID uuid, long amount) {
        if (amount <= 0) return;
        // compute runs atomically for each key, so concurrent adds do not lose updates. For
        // example, with a starting amount of 100, adding 25 for a new player stores 125.
        balances.compute(uuid, (k, cur) -> (cur == null ? startingAmount() : cur) + amount);
    }

    public boolean removeShards(UUID uuid, long amount) {
        if (amount <= 0) return false;
        AtomicBoolean ok = new AtomicBoolean(false);
        // An AtomicBoolean carries the result out, because the lambda cannot assign a local
        // variable. When the balance is too small, the old value is kept, so an absent player gets
        // a record holding the starting amount even when the removal fails.
        balances.compute(uuid, (k, cur) -> {
            long bal = cur == null ? startingAmount() : cur;
            if (bal >= amount) { ok.set(true); return bal - amount; }
            return bal;
        });
        return ok.get();
    }

    public void setShards(UUID uuid, long amount) {
        // Negative values are clamped to 0.
        balances.put(uuid, Math.max(0, amount));
    }

    /**
     * Returns an immutable snapshot, so callers cannot change the live map through it.
     */
    public Map<UUID, Long> getAllShards() { return Map.copyOf(balances); }

    // ── Persistence ──────────────────────────────────────────────────────────

    public void save() {
        // The file is rebuilt from the map each time, so the previous contents are replaced. An
        // IOException is logged rather than thrown.
        YamlConfiguration cfg = new YamlConfiguration();
        for (var e : balances.entrySet()) cfg.set(e.getKey().toString(), e.getValue());
        try { cfg.save(dataFile); }
        catch (IOException e) { plugin.getLogger().log(Level.SEVERE, "Failed to save shards data", e); }
    }

    private void load() {
        if (!dataFile.exists()) return;
        YamlConfiguration cfg = YamlConfiguration.loadConfiguration(dataFile);
        for (String key : cfg.getKeys(false)) {
            // Keys that are not valid UUIDs are skipped without any message.
            try { balances.put(UUID.fromString(key), cfg.getLong(key)); }
            catch (IllegalArgumentException ignored) {}
        }
        plugin.getLogger().info("Loaded " + balances.size() + " shard record(s).");
    }
}
