package me.pelvora.core.enderchest;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.util.Base64;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.logging.Level;

import me.pelvora.core.VerseCore;

import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.inventory.ItemStack;

/**
 * Persistence layer for ender-chest contents.
 *
 * <p>Contents are serialised to a Base64 string using Paper's native
 * {@link ItemStack#serializeAsBytes()} / {@link ItemStack#deserializeBytes(byte[])}
 * API.
 *
 * <p>On-disk format is a slim {@code enderchests.yml}:
 * <pre>
 * &lt;UUID&gt;:
 *   contents: &lt;Base64&gt;
 * </pre>
 *
 * <p>All reads and writes operate on the per-player {@link ConcurrentHashMap}
 * cache.  Only {@link #save()} touches the filesystem.
 */
public final class EnderChestManager {

    /** Fixed 54-slot inventory (6 rows × 9 columns). */
    public static final int SIZE = 54;

    private final VerseCore  plugin;
    private final File        file;
    /**
     * Maps each player to the Base64 payload. Concurrent access lets load/store run on other
     * threads while save() iterates. That iteration is weakly consistent, so a store racing a save
     * may miss that write.
     */
    private final ConcurrentHashMap<UUID, String> cache = new ConcurrentHashMap<>();

    public EnderChestManager(VerseCore plugin) {
        this.plugin = plugin;
        this.file   = new File(plugin.getDataFolder(), "enderchests.yml");
        // Filling the cache in the constructor means load(UUID) never needs disk access. A missing
        // file leaves the cache empty.
        load();
    }

    // ── Public API ────────────────────────────────────────────────────────────

    /**
     * Loads the ender-chest contents for {@code uuid} from the in-memory cache.
     * Returns a fresh 54-element array if no data is stored (e.g. first visit).
     */
    public ItemStack[] load(UUID uuid) {
        String b64 = cache.get(uuid);
        // A blank cached string is treated like a first visit: an empty chest, not a decode error.
        if (b64 == null || b64.isBlank()) {
            return new ItemStack[SIZE];
        }
        try {
            ItemStack[] loaded = decode(b64);
            // Normalise to exactly SIZE slots whatever the stored slot count.
            ItemStack[] out = new ItemStack[SIZE];
            // A 27-slot payload fills slots 0-26 and leaves 27-53 null. A 60-slot payload drops
            // slots 54-59.
            System.arraycopy(loaded, 0, out, 0, Math.min(loaded.length, SIZE));
            return out;
        } catch (IOException | IllegalArgumentException e) {
            plugin.getLogger().log(Level.WARNING,
                    "Failed to deserialise ender-chest data for " + uuid, e);
            return new ItemStack[SIZE];
        }
    }

    /**
     * Stores the current contents of {@code contents} into the in-memory cache
     * for {@code uuid}.  Does NOT write to disk – call {@link #save()} for that.
     */
    public void store(UUID uuid, ItemStack[] contents) {
        try {
            // If serialising fails, the previous cached value stays, so the chest reverts to its
            // last stored contents.
            cache.put(uuid, encode(contents));
        } catch (IOException e) {
            plugin.getLogger().log(Level.SEVERE,
                    "Failed to serialise ender-chest data for " + uuid, e);
        }
    }

    /**
     * Flushes the in-memory cache to {@code enderchests.yml}.  Safe to call
     * from any thread; internally uses a single YAML write.
     */
    public synchronized void save() {
        // A fresh configuration is built every time, so the file is rewritten in full from the
        // cache on each save.
        YamlConfiguration cfg = new YamlConfiguration();
        for (Map.Entry<UUID, String> e : cache.entrySet()) {
            cfg.set(e.getKey() + ".contents", e.getValue());
        }
        try {
            cfg.save(file);
        } catch (IOException ex) {
            plugin.getLogger().log(Level.SEVERE, "Failed to save enderchests.yml", ex);
        }
    }

    // ── Internal helpers ──────────────────────────────────────────────────────

    private void load() {
        // With no file there is nothing to load and the cache stays empty.
        if (!file.exists()) return;
        YamlConfiguration cfg = YamlConfiguration.loadConfiguration(file);
        for (String key : cfg.getKeys(false)) {
            try {
                UUID uuid = UUID.fromString(key);
                String b64 = cfg.getString(key + ".contents");
                // Blank entries are not cached, so those players get an empty chest on load.
                if (b64 != null && !b64.isBlank()) {
                    cache.put(uuid, b64);
                }
            } catch (IllegalArgumentException ignored) {
                // Skip malformed UUID entries read from disk.
            }
        }
        plugin.getLogger().info("Loaded ender-chest data for " + cache.size() + " player(s).");
    }

    /**
     * Serialises an {@code ItemStack[]} to a Base64 string.
     *
     * <p>Format: {@code int slots} + for each slot {@code boolean present}
     * followed (when present) by {@code int len} + {@code byte[] data}.
     * Empty slots serialised as a single {@code false} byte.
     */
    private static String encode(ItemStack[] items) throws IOException {
        try (ByteArrayOutputStream baos = new ByteArrayOutputStream();
             DataOutputStream out = new DataOutputStream(baos)) {
            // The slot count goes first so decode() can size its array. A 54-slot chest with every
            // slot empty is 4 + 54 = 58 bytes before Base64.
            out.writeInt(items.length);
            for (ItemStack item : items) {
                if (item == null) {
                    out.writeBoolean(false);
                } else {
                    out.writeBoolean(true);
                    byte[] data = item.serializeAsBytes();
                    out.writeInt(data.length);
                    out.write(data);
                }
            }
            out.flush();
            return Base64.getEncoder().encodeToString(baos.toByteArray());
        }
    }

    /**
     * Deserialises a Base64 string produced by {@link #encode(ItemStack[])} back
     * into an {@code ItemStack[]}.
     */
    private static ItemStack[] decode(String b64) throws IOException {
        byte[] raw = Base64.getDecoder().decode(b64);
        try (ByteArrayInputStream bais = new ByteArrayInputStream(raw);
             DataInputStream in = new DataInputStream(bais)) {
            int n = in.readInt();
            // Out-of-range counts from corrupt data are rejected before allocating. The limit 1024
            // is well above SIZE.
            if (n < 0 || n > 1024) {
                throw new IOException("Invalid slot count in ender-chest payload: " + n);
            }
            ItemStack[] out = new ItemStack[n];
            for (int i = 0; i < n; i++) {
                if (in.readBoolean()) {
                    int len = in.readInt();
                    if (len < 0 || len > 1048576) {  // 1 MiB sanity cap
                        throw new IOException("Invalid item byte length: " + len);
                    }
                    byte[] data = new byte[len];
                    // A truncated payload makes readFully throw EOFException, which load() catches
                    // as an IOException.
                    in.readFully(data);
                    out[i] = ItemStack.deserializeBytes(data);
                }
            }
            return out;
        }
    }
}
