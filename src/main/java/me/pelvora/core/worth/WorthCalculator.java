package me.pelvora.core.worth;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import me.pelvora.core.sell.SellManager;
import me.pelvora.core.util.Formatters;

import org.bukkit.Material;
import org.bukkit.block.ShulkerBox;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.BlockStateMeta;

/**
 * Price and worth calculations, backed by a per-material price cache and a
 * bounded shulker contents cache.
 */
public final class WorthCalculator {

    /** Number of content lines rendered in the shulker lore before truncation. */
    public static final int SHULKER_PREVIEW_LINES = 6;

    /**
     * Used only to look up configured unit prices; an unpriced material is cached as 0.
     */
    private final SellManager sellManager;

    /**
     * Bounded LRU cache for shulker contents worth.
     * Key: order-sensitive fingerprint of all contents e.g. "DIAMOND:64;STONE:32;"
     * Value: total sell-price worth summed across every slot.
     *
     * Capped at 512 entries so unique shulker contents cannot grow the cache
     * indefinitely.
     */
    private final Map<String, Long> shulkerCache = Collections.synchronizedMap(
            new LinkedHashMap<String, Long>(512, 0.75f, true) {
                // Access order is enabled, so the entry evicted here is the one least recently
                // read or written, not the oldest inserted.
                @Override protected boolean removeEldestEntry(Map.Entry<String, Long> e) {
                    // Checked after each insert, so the map holds at most 512 entries.
                    return size() > 512;
                }
            });

    /**
     * Lock-free price lookup cache.
     * Populated lazily via computeIfAbsent; cleared by invalidatePriceCache().
     */
    private final ConcurrentHashMap<Material, Long> priceCache = new ConcurrentHashMap<>();

    public WorthCalculator(SellManager sellManager) {
        this.sellManager = sellManager;
    }

    // -------------------------------------------------------------------------
    // Public API
    // -------------------------------------------------------------------------

    /**
     * Calculates the total sell worth for an {@link ItemStack}.
     * Includes shulker box contents worth when the item is a shulker box.
     */
    public long calculateWorth(ItemStack item) {
        // Null and air count as worth 0 rather than failing.
        if (item == null || item.getType().isAir()) return 0;
        long unitPrice = priceOf(item.getType());
        // Stack price only; shulker contents are added once below, not once per box in the stack.
        long base = unitPrice * item.getAmount();
        if (item.getItemMeta() instanceof BlockStateMeta bsm
                && bsm.getBlockState() instanceof ShulkerBox shulker) {
            base += cachedShulkerContentsWorth(shulker);
        }
        return base;
    }

    /** Returns the cached sell price for one unit of the given material. */
    public long priceOf(Material material) {
        // A material with no configured price is cached as 0 and is not looked up again until
        // invalidatePriceCache().
        return priceCache.computeIfAbsent(material,
                m -> sellManager.getPrice(m).orElse(0L));
    }

    /**
     * Clears both the price cache and shulker cache so that subsequent
     * lookups reflect the current prices.
     */
    public void invalidatePriceCache() {
        priceCache.clear();
        // Shulker totals are built from cached unit prices, so clearing only the price cache would
        // leave totals at the old prices.
        shulkerCache.clear();
    }

    /** Returns the total worth of all items inside a shulker box (cached). */
    public long shulkerContentsWorth(ShulkerBox shulker) {
        return cachedShulkerContentsWorth(shulker);
    }

    /**
     * Builds MiniMessage lore lines describing a shulker's top contents.
     *
     * @param shulker    the live shulker block state
     * @param maxLines   maximum number of per-material lines before the "…more…" line
     * @param worthLabel MiniMessage template for the total-worth line;
     *                   use {@code {amount}} as the placeholder for the formatted value
     */
    public List<String> buildShulkerLore(ShulkerBox shulker, int maxLines, String worthLabel) {
        Map<Material, Long> byType = new LinkedHashMap<>();
        for (ItemStack content : shulker.getInventory().getContents()) {
            if (content != null && !content.getType().isAir()) {
                // Amounts are summed across slots, e.g. STONE x64 and STONE x32 in two slots give
                // one "Stone x96" line. Insertion order keeps lines in first-seen slot order, not
                // sorted by amount.
                byType.merge(content.getType(), (long) content.getAmount(), Long::sum);
            }
        }
        // An empty shulker gets no lore at all, not even a worth line.
        if (byType.isEmpty()) return List.of();

        List<String> lore = new ArrayList<>();
        int shown = 0;
        for (Map.Entry<Material, Long> entry : byType.entrySet()) {
            // With maxLines of 0 or less, no material lines are shown and every type is counted as
            // extra.
            if (shown >= maxLines) break;
            lore.add("<light_purple>" + formatName(entry.getKey()) + " x" + entry.getValue() + "</light_purple>");
            shown++;
        }
        // Example: 9 distinct types with maxLines 6 gives 6 lines plus "...and 3 more...".
        int extra = byType.size() - shown;
        if (extra > 0) {
            lore.add("<dark_gray>...and " + extra + " more...</dark_gray>");
        }
        long total = cachedShulkerContentsWorth(shulker);
        // Only {amount} is replaced; a label without it is added unchanged.
        lore.add(worthLabel.replace("{amount}", formatAmount(total)));
        return lore;
    }

    // -------------------------------------------------------------------------
    // Internals
    // -------------------------------------------------------------------------

    private long cachedShulkerContentsWorth(ShulkerBox shulker) {
        String key = contentKey(shulker);
        // Shulkers with identical contents share one entry, so the slot loop runs only on a cache
        // miss. The compute runs while the synchronized map's lock is held.
        return shulkerCache.computeIfAbsent(key, k -> {
            long total = 0;
            for (ItemStack c : shulker.getInventory().getContents()) {
                if (c != null && !c.getType().isAir()) {
                    // Unit prices come through priceOf, so they share the price cache's
                    // 0-for-unpriced rule.
                    total += priceOf(c.getType()) * c.getAmount();
                }
            }
            return total;
        });
    }

    /**
     * Fingerprint of a shulker's non-empty contents (type and amount) in slot order.
     */
    private static String contentKey(ShulkerBox shulker) {
        // Slot order is part of the key, so the same items in different slots produce separate
        // entries. Only type and amount are recorded, which is all the worth depends on.
        StringBuilder sb = new StringBuilder();
        for (ItemStack c : shulker.getInventory().getContents()) {
            if (c != null && !c.getType().isAir()) {
                sb.append(c.getType().name()).append(':').append(c.getAmount()).append(';');
            }
        }
        return sb.toString();
    }

    // -------------------------------------------------------------------------
    // Shared formatting helpers — delegate to Formatters
    // -------------------------------------------------------------------------

    public static String formatName(Material material) {
        return Formatters.formatName(material);
    }

    public static String formatAmount(long amount) {
        return Formatters.formatAmount(amount);
    }
}
