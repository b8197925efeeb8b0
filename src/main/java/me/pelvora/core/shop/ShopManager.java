/*
 * Loads the shop categories and their items from shop.yml into an immutable snapshot, serves the
 * shop.* message strings with placeholder substitution, and writes the categories back on save.
 * The constructor copies the bundled file if it is absent, then calls load. Load and save each
 * swap the parsed config and the category list as whole references, so readers on other threads
 * see either the old data or the new, never a mix.
 */
package me.pelvora.core.shop;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;
import java.util.logging.Level;

import me.pelvora.core.VerseCore;
import me.pelvora.core.util.GuiUtils;

import org.bukkit.Material;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.configuration.file.YamlConfiguration;

/**
 * Parses shop.yml into an immutable list of {@link ShopCategory} objects.
 * Thread-safe (volatile snapshot via AtomicReference).
 *
 * Also handles all shop.* message lookups.
 */
public final class ShopManager {

    private final VerseCore plugin;
    private final File shopFile;
    /**
     * Replaced only as a whole immutable list, so iterating a snapshot from any thread never sees
     * a partial load.
     */
    private final AtomicReference<List<ShopCategory>> categories = new AtomicReference<>(List.of());
    /**
     * Volatile so that msg calls from async tasks see the config most recently set by load or
     * save.
     */
    private volatile YamlConfiguration cfg;

    public ShopManager(VerseCore plugin) {
        this.plugin = plugin;
        this.shopFile = new java.io.File(plugin.getDataFolder(), "shop.yml");
        // The bundled default is written only when no file exists, so existing edits are never
        // overwritten.
        if (!shopFile.exists()) plugin.saveResource("shop.yml", false);
        load();
    }

    public VerseCore getPlugin() { return plugin; }

    /** Thread-safe snapshot of all loaded categories. */
    public List<ShopCategory> getCategories() { return categories.get(); }

    /** Returns the category with the given id, or null. */
    public ShopCategory findCategory(String id) {
        for (ShopCategory cat : categories.get())
            if (cat.getId().equalsIgnoreCase(id)) return cat;
        return null;
    }

    /** Message lookup — reads shop.<key>, fallback = key itself. */
    public String msg(String key, Object... pairs) {
        // A missing key returns the key itself. Example: msg("category-title", "category",
        // "Tools") replaces each "{category}" with "Tools". With an odd number of pairs, the
        // trailing element is ignored.
        String raw = cfg.getString("shop." + key, key);
        for (int i = 0; i + 1 < pairs.length; i += 2)
            raw = raw.replace("{" + pairs[i] + "}", String.valueOf(pairs[i + 1]));
        return raw;
    }

    /* ── Load ─────────────────────────────────────────────────────────── */

    public void load() {
        YamlConfiguration loaded = YamlConfiguration.loadConfiguration(shopFile);
        // The config is assigned before parsing, so messages follow the reloaded file even when
        // the categories section is missing.
        cfg = loaded;
        ConfigurationSection catSec = loaded.getConfigurationSection("shop.categories");
        if (catSec == null) {
            plugin.getLogger().warning("[ShopManager] shop.yml has no 'shop.categories' section!");
            categories.set(List.of());
            return;
        }
        List<ShopCategory> list = new ArrayList<>();
        for (String catId : catSec.getKeys(false)) {
            ConfigurationSection cs = catSec.getConfigurationSection(catId);
            if (cs == null) continue;

            // Defaults: the CHEST icon, the section key as display name, an empty description,
            // slot 13 (the centre of the 27-slot menu) and coins as currency.
            Material icon = parseMat(cs.getString("icon"), Material.CHEST);
            String display = cs.getString("display-name", catId);
            String desc = cs.getString("description", "");
            int slot = cs.getInt("slot", 13);
            boolean shards = cs.getBoolean("uses-shards", false);

            List<ShopItem> items = parseItems(cs.getList("items", List.of()));
            list.add(new ShopCategory(catId, display, desc, icon, slot, shards, items));
        }
        categories.set(List.copyOf(list));
        plugin.getLogger().info("[ShopManager] Loaded " + list.size() + " categories from shop.yml.");
    }

    /** Persists in-memory data to shop.yml. */
    public void save() {
        // The current file is read back so that keys outside the categories section, such as
        // messages, survive. The categories section is then cleared so that removed categories
        // disappear.
        YamlConfiguration out = YamlConfiguration.loadConfiguration(shopFile);
        // Wipe old categories section cleanly
        out.set("shop.categories", null);

        for (ShopCategory cat : categories.get()) {
            String base = "shop.categories." + cat.getId();
            out.set(base + ".icon",         cat.getIcon().name());
            out.set(base + ".display-name", cat.getDisplayName());
            out.set(base + ".description",  cat.getDescription() != null ? cat.getDescription() : "");
            out.set(base + ".slot",         cat.getMainMenuSlot());
            out.set(base + ".uses-shards",  cat.isUsesShards());

            List<Map<String, Object>> itemList = new ArrayList<>();
            for (ShopItem item : cat.getItems()) {
                Map<String, Object> m = new LinkedHashMap<>();
                m.put("material", item.material());
                if (item.displayName() != null && !item.displayName().isBlank())
                    m.put("display-name", item.displayName());
                // Non-positive prices are omitted. Load reads a missing price as −1, so unbuyable
                // or unsellable items keep that state after a round trip.
                if (item.isBuyable())  m.put("buy-price",  item.buyPrice());
                if (item.isSellable()) m.put("sell-price", item.sellPrice());
                itemList.add(m);
            }
            out.set(base + ".items", itemList);
        }
        try {
            out.save(shopFile);
            // The config reference is replaced only after a successful write.
            this.cfg = out; // update config reference
        } catch (IOException e) {
            plugin.getLogger().log(Level.SEVERE, "[ShopManager] Failed to save shop.yml", e);
        }
    }

    /* ── Helpers ──────────────────────────────────────────────────────── */

    private static List<ShopItem> parseItems(List<?> raw) {
        List<ShopItem> result = new ArrayList<>();
        for (Object obj : raw) {
            // Non-map entries, entries without a material and materials that do not resolve are
            // all skipped without a warning.
            if (!(obj instanceof Map<?, ?> map)) continue;
            String matStr = (String) map.get("material");
            if (matStr == null) continue;
            Material mat = parseMat(matStr, null);
            if (mat == null) continue;
            String name = map.containsKey("display-name") ? (String) map.get("display-name") : null;
            long buy  = toLong(map.get("buy-price"),  -1L);
            long sell = toLong(map.get("sell-price"), -1L);
            // The resolved material's enum name is stored instead of the raw string from the file.
            result.add(new ShopItem(mat.name(), name, buy, sell));
        }
        return result;
    }

    static Material parseMat(String name, Material fallback) { return GuiUtils.parseMaterial(name, fallback); }

    static long toLong(Object obj, long fallback) {
        // Accepts numbers and numeric strings. Example: 25 or "25" gives 25, while "abc", null or
        // any other type gives the fallback.
        if (obj instanceof Number n) return n.longValue();
        if (obj instanceof String s) { try { return Long.parseLong(s); } catch (NumberFormatException ignored) {} }
        return fallback;
    }
}
