/*
 * Holds the server's warps in memory, keyed by lowercase name, and mirrors them to warps.yml in
 * the plugin data folder. The constructor loads the file once. Create and delete change the map
 * and then schedule a full rewrite of the file on the async scheduler. Lookups lowercase their
 * argument with the root locale, so names are case-insensitive throughout. Each save rebuilds the
 * whole YAML document from the map as it stands when the save runs.
 */
package me.pelvora.core.warp;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.ConcurrentHashMap;

import me.pelvora.core.VerseCore;
import me.pelvora.core.util.GuiUtils;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Player;

/**
 * Manages server-wide warp points defined by admins, persisted in {@code warps.yml}.
 * <p>
 * Warp display names are MiniMessage text; icons are stored by Material name.
 */
public final class WarpManager {

    private final VerseCore plugin;
    private final File      file;
    /**
     * A concurrent map lets an async save iterate the values while commands add or remove entries
     * on other threads.
     */
    private final ConcurrentHashMap<String, Warp> warps = new ConcurrentHashMap<>();

    public WarpManager(VerseCore plugin) {
        this.plugin = plugin;
        this.file   = new File(plugin.getDataFolder(), "warps.yml");
        // Loading in the constructor fills the map before any command or GUI built with this
        // manager can query it.
        load();
    }

    // ── Accessors ─────────────────────────────────────────────────────────────

    public Collection<Warp> getWarps()             { return List.copyOf(warps.values()); }
    public Warp             get(String name)       { return warps.get(name.toLowerCase(Locale.ROOT)); }
    public boolean          exists(String name)    { return warps.containsKey(name.toLowerCase(Locale.ROOT)); }

    // ── Mutating ──────────────────────────────────────────────────────────────

    public boolean create(Player player, String name, String displayName, Material icon) {
        // Keys are stored lowercase; an existing key makes creation return false rather than
        // overwrite the warp.
        String key = name.toLowerCase(Locale.ROOT);
        if (warps.containsKey(key)) return false;
        // The warp captures the player's exact position and facing at the moment of creation.
        Location loc = player.getLocation();
        if (loc.getWorld() == null) return false;
        // The icon is kept as its Material enum name, e.g. BEACON, which load parses back.
        warps.put(key, new Warp(key, displayName, icon.name(),
                loc.getWorld().getName(), loc.getX(), loc.getY(), loc.getZ(),
                loc.getYaw(), loc.getPitch()));
        // The save is scheduled after the map change and runs off the calling thread, so true is
        // returned before the file is written.
        saveAsync();
        return true;
    }

    public boolean delete(String name) {
        if (warps.remove(name.toLowerCase(Locale.ROOT)) == null) return false;
        saveAsync();
        return true;
    }

    public List<String> names() { return new ArrayList<>(warps.keySet()); }

    // ── Persistence ───────────────────────────────────────────────────────────

    public void saveAsync() {
        org.bukkit.Bukkit.getAsyncScheduler().runNow(plugin, t -> save());
    }

    /**
     * Synchronized so that overlapping async saves write the file one after another.
     */
    public synchronized void save() {
        YamlConfiguration cfg = new YamlConfiguration();
        for (Warp w : warps.values()) {
            String root = "warps." + w.name();
            cfg.set(root + ".display-name", w.displayName());
            cfg.set(root + ".material",     w.material());
            cfg.set(root + ".world",        w.worldName());
            cfg.set(root + ".x",            w.x());
            cfg.set(root + ".y",            w.y());
            cfg.set(root + ".z",            w.z());
            // Yaw and pitch are floats; widening them to double stores plain numbers that
            // getDouble reads back in load.
            cfg.set(root + ".yaw",          (double) w.yaw());
            cfg.set(root + ".pitch",        (double) w.pitch());
        }
        try { cfg.save(file); }
        catch (IOException e) { plugin.getLogger().warning("[WarpManager] Save failed: " + e.getMessage()); }
    }

    private void load() {
        // A missing file is created empty, and a file with no warps section leaves the map empty.
        if (!file.exists()) createEmptyFile();
        YamlConfiguration cfg = YamlConfiguration.loadConfiguration(file);
        ConfigurationSection sec = cfg.getConfigurationSection("warps");
        if (sec == null) return;
        for (String key : sec.getKeys(false)) {
            ConfigurationSection w = sec.getConfigurationSection(key);
            if (w == null) continue;
            // An absent or unrecognised material falls back to BEACON.
            Material mat = GuiUtils.parseMaterial(w.getString("material"), Material.BEACON);
            // File keys are lowercased, so two keys that differ only in case collapse into one
            // entry, and the last one read wins. Display name defaults to the key, world to
            // "world", and missing coordinates or angles read as 0.
            warps.put(key.toLowerCase(Locale.ROOT), new Warp(
                    key.toLowerCase(Locale.ROOT),
                    w.getString("display-name", key),
                    mat.name(),
                    w.getString("world", "world"),
                    w.getDouble("x"),
                    w.getDouble("y"),
                    w.getDouble("z"),
                    (float) w.getDouble("yaw"),
                    (float) w.getDouble("pitch")));
        }
        plugin.getLogger().info("[WarpManager] Loaded " + warps.size() + " warp(s).");
    }

    /** Creates a blank warps.yml. Admins must add warps in-game or edit the file. */
    private void createEmptyFile() {
        if (!file.exists()) {
            try { file.createNewFile(); } catch (IOException ignored) {}
        }
    }
}
