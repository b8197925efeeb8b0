package me.pelvora.core.economy;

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
 * Manages per-player coin balances (whole numbers).
 * Simple long-based store, persisted to economy.yml.
 */
public final class EconomyManager {

    private final VerseCore plugin;
    private final File dataFile;
    /**
     * Only players whose balance was loaded or changed have an entry. Everyone else reads the
     * starting balance.
     */
    private final ConcurrentHashMap<UUID, Long> balances = new ConcurrentHashMap<>();

    public EconomyManager(VerseCore plugin) {
        this.plugin = plugin;
        this.dataFile = new File(plugin.getDataFolder(), "economy.yml");
        // Loading in the constructor means balances exist before any command runs.
        load();
    }

    public long startingBalance() {
        return plugin.getConfig().getLong("economy.starting-balance", 0);
    }

    public long getBalance(UUID uuid) {
        // Reading never creates an entry, so a new starting balance still applies to untouched
        // players.
        return balances.getOrDefault(uuid, startingBalance());
    }

    public void deposit(UUID uuid, long amount) {
        if (amount <= 0) return;
        // A first credit builds on the starting balance.
        balances.compute(uuid, (k, cur) -> (cur == null ? startingBalance() : cur) + amount);
    }

    public boolean withdraw(UUID uuid, long amount) {
        if (amount <= 0) return false;
        // compute can only return the new value, so success is passed out through this flag.
        AtomicBoolean ok = new AtomicBoolean(false);
        balances.compute(uuid, (k, cur) -> {
            long bal = cur == null ? startingBalance() : cur;
            if (bal >= amount) { ok.set(true); return bal - amount; }
            return bal;
        });
        return ok.get();
    }

    public void setBalance(UUID uuid, long amount) {
        // Negative amounts are stored as 0.
        balances.put(uuid, Math.max(0, amount));
    }

    public Map<UUID, Long> getAllBalances() { return Map.copyOf(balances); }

    // ── Persistence ──────────────────────────────────────────────────────────

    public void save() {
        YamlConfiguration cfg = new YamlConfiguration();
        for (var e : balances.entrySet()) cfg.set(e.getKey().toString(), e.getValue());
        try { cfg.save(dataFile); }
        catch (IOException e) { plugin.getLogger().log(Level.SEVERE, "Failed to save economy data", e); }
    }

    private void load() {
        if (!dataFile.exists()) return;
        YamlConfiguration cfg = YamlConfiguration.loadConfiguration(dataFile);
        for (String key : cfg.getKeys(false)) {
            // Keys that are not valid UUIDs are skipped silently.
            try { balances.put(UUID.fromString(key), cfg.getLong(key)); }
            catch (IllegalArgumentException ignored) {}
        }
        plugin.getLogger().info("Loaded " + balances.size() + " balance record(s).");
    }
}
