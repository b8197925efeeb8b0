package me.pelvora.core.settings;

import java.io.File;
import java.io.IOException;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import me.pelvora.core.VerseCore;

import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.configuration.file.YamlConfiguration;

/**
 * Loads, holds, and persists per-player settings.
 *
 * In-memory model:
 *   ConcurrentHashMap<UUID, PlayerSettings>
 *   Players without saved data default to all settings ON.
 *
 * Persistence:
 *   player-settings.yml in the plugin data folder.
 *   Top-level keys = player UUID strings.
 *   Sub-keys        = Setting.configKey (e.g. "scoreboard: true").
 *
 * Lifecycle:
 *   Startup  → new SettingsManager(plugin)   // loads disk data
 *   Runtime  → get / toggle                   // all in-memory, zero I/O
 *   Shutdown → save()                          // flushes to disk
 */
public final class SettingsManager {

    private final VerseCore plugin;
    private final File                                dataFile;
    private final ConcurrentHashMap<UUID, PlayerSettings> data = new ConcurrentHashMap<>();

    public SettingsManager(VerseCore plugin) {
        this.plugin   = plugin;
        this.dataFile = new File(plugin.getDataFolder(), "player-settings.yml");
        load();
    }

    // ── Public API ────────────────────────────────────────────────────────

    /** Returns the settings object for {@code uuid}, creating a default one if absent. */
    public PlayerSettings getSettings(UUID uuid) {
        // computeIfAbsent stores the new default object. A player who was only queried is
        // therefore written to disk with all defaults on the next save.
        return data.computeIfAbsent(uuid, k -> new PlayerSettings());
    }

    /** Convenience: get the boolean value of a single setting. */
    public boolean get(UUID uuid, Setting s) {
        return getSettings(uuid).get(s);
    }

    /** Convenience: toggle a setting and return the new state. */
    public boolean toggle(UUID uuid, Setting s) {
        // The change lives only in memory until save() runs.
        return getSettings(uuid).toggle(s);
    }

    // ── Persistence ───────────────────────────────────────────────────────

    public void save() {
        YamlConfiguration cfg = new YamlConfiguration();
        // snapshot() copies under the PlayerSettings lock, so each player's saved values are
        // consistent even while toggles continue.
        data.forEach((uuid, settings) ->
            settings.snapshot().forEach((setting, value) ->
                cfg.set(uuid + "." + setting.configKey, value)
            )
        );
        try {
            // Creates the data folder on the first save. On IOException only a warning is logged,
            // and memory keeps the current state.
            if (!plugin.getDataFolder().exists()) plugin.getDataFolder().mkdirs();
            cfg.save(dataFile);
        } catch (IOException ex) {
            plugin.getLogger().warning("[SettingsManager] Failed to save: " + ex.getMessage());
        }
    }

    private void load() {
        if (!dataFile.exists()) return;
        YamlConfiguration cfg = YamlConfiguration.loadConfiguration(dataFile);
        int loaded = 0;
        for (String uuidKey : cfg.getKeys(false)) {
            try {
                // A key that is not a UUID throws IllegalArgumentException and is skipped without
                // counting.
                UUID uuid = UUID.fromString(uuidKey);
                ConfigurationSection sec = cfg.getConfigurationSection(uuidKey);
                if (sec == null) continue;
                PlayerSettings ps = new PlayerSettings();
                for (Setting s : Setting.values()) {
                    // A missing key keeps its default. getBoolean also falls back to the default
                    // when the stored value is not a boolean.
                    if (sec.contains(s.configKey)) {
                        ps.set(s, sec.getBoolean(s.configKey, s.defaultValue));
                    }
                    // Settings missing from the saved data keep their default (ON).
                }
                data.put(uuid, ps);
                loaded++;
            } catch (IllegalArgumentException ignored) {}
        }
        plugin.getLogger().info("[SettingsManager] Loaded settings for " + loaded + " player(s).");
    }
}
