package me.pelvora.core.sell;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import me.pelvora.core.VerseCore;

import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.configuration.file.YamlConfiguration;

/**
 * Tracks the last MAX_ENTRIES (10) sell transactions per player.
 *
 * In-memory: ConcurrentHashMap<UUID, Immutable List<SellHistoryEntry>>
 *
 * Call order:
 *   Startup  → new SellHistoryManager(plugin)
 *   Event    → addEntry(uuid, entry) on every completed sale
 *   Save     → save()
 *
 * Persistence: sell-history.yml in the plugin data folder.
 * Format per entry key (index = 0 = newest, 9 = oldest):
 *   <uuid>.<idx>.timestamp  long
 *   <uuid>.<idx>.items      int
 *   <uuid>.<idx>.amount     long
 */
public final class SellHistoryManager {

    /**
     * Cap on stored entries per player. addEntry trims past it, so index MAX_ENTRIES - 1 is always
     * the oldest entry kept.
     */
    private static final int MAX_ENTRIES = 10;

    private final VerseCore plugin;
    private final File                                 dataFile;
    /**
     * Values are swapped for new immutable lists and never changed in place, so a list returned by
     * getHistory cannot change under its caller.
     */
    private final ConcurrentHashMap<UUID, List<SellHistoryEntry>> history = new ConcurrentHashMap<>();

    public SellHistoryManager(VerseCore plugin) {
        this.plugin   = plugin;
        this.dataFile = new File(plugin.getDataFolder(), "sell-history.yml");
        load();
    }

    // ── Public API ────────────────────────────────────────────────────────

    /**
     * Prepends an entry for the player and trims the list to MAX_ENTRIES.
     * Thread-safe: uses compute() with a new immutable list on each update.
     */
    public void addEntry(UUID uuid, SellHistoryEntry entry) {
        // compute runs the remapping atomically per key, so two concurrent sales for the same
        // player cannot drop each other's entry.
        history.compute(uuid, (k, existing) -> {
            List<SellHistoryEntry> updated = existing == null
                    ? new ArrayList<>()
                    : new ArrayList<>(existing);
            updated.add(0, entry); // newest first
            if (updated.size() > MAX_ENTRIES) {
                // Drops the oldest tail. With 10 stored, adding an 11th keeps the new one at 0,
                // shifts the rest to 1–10, and removes index 10.
                updated.subList(MAX_ENTRIES, updated.size()).clear();
            }
            // The immutable copy is what lets readers on other threads share the stored list.
            return List.copyOf(updated);
        });
    }

    /**
     * Returns the player's sell history, newest first (at most MAX_ENTRIES).
     * Returns an empty immutable list if the player has no history.
     */
    public List<SellHistoryEntry> getHistory(UUID uuid) {
        return history.getOrDefault(uuid, List.of());
    }

    // ── Persistence ───────────────────────────────────────────────────────

    public void save() {
        YamlConfiguration cfg = new YamlConfiguration();
        history.forEach((uuid, entries) -> {
            String root = uuid.toString();
            // The list index becomes the path segment, so entry 0 on disk is the newest, matching
            // the in-memory order.
            for (int i = 0; i < entries.size(); i++) {
                SellHistoryEntry e = entries.get(i);
                cfg.set(root + "." + i + ".timestamp", e.timestamp());
                cfg.set(root + "." + i + ".items",     e.itemCount());
                cfg.set(root + "." + i + ".amount",    e.amount());
            }
        });
        try {
            // Creates the data folder on the first save; cfg.save then writes the file.
            if (!plugin.getDataFolder().exists()) plugin.getDataFolder().mkdirs();
            cfg.save(dataFile);
        } catch (IOException ex) {
            // A failed save only logs. In-memory history is untouched and is written in full again
            // on the next save.
            plugin.getLogger().warning("[SellHistory] Failed to save: " + ex.getMessage());
        }
    }

    private void load() {
        // No file (first run) means every player starts with an empty history.
        if (!dataFile.exists()) return;
        YamlConfiguration cfg = YamlConfiguration.loadConfiguration(dataFile);
        int loaded = 0;
        for (String uuidKey : cfg.getKeys(false)) {
            try {
                // A top-level key that is not a UUID throws IllegalArgumentException; that key is
                // skipped and not counted.
                UUID uuid = UUID.fromString(uuidKey);
                ConfigurationSection section = cfg.getConfigurationSection(uuidKey);
                if (section == null) continue;

                List<SellHistoryEntry> entries = new ArrayList<>();
                // Entries are appended in the order the section returns its keys. A missing
                // sub-value reads as 0.
                for (String indexKey : section.getKeys(false)) {
                    long   ts     = section.getLong(indexKey + ".timestamp");
                    int    items  = section.getInt (indexKey + ".items");
                    long   amount = section.getLong(indexKey + ".amount");
                    entries.add(new SellHistoryEntry(ts, items, amount));
                }
                history.put(uuid, List.copyOf(entries));
                loaded++;
            } catch (IllegalArgumentException ignored) {}
        }
        plugin.getLogger().info("[SellHistory] Loaded history for " + loaded + " player(s).");
    }
}
