package me.pelvora.core.sell;

import java.util.ArrayList;
import java.util.Collections;
import java.util.EnumMap;
import java.util.EnumSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.concurrent.atomic.AtomicReference;

import me.pelvora.core.MessageService;
import me.pelvora.core.VerseCore;
import me.pelvora.core.economy.EconomyManager;

import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;

/**
 * Manages the item price registry and all sell-settlement logic.
 *
 * Price map:
 * Built via EnumMap and swapped atomically (AtomicReference) whenever
 * loadPrices() is called.
 *
 * Blacklist:
 * Items whose type is in the blacklist are never priced and never settled.
 * They are handed back to the player on settlement.
 */
public final class SellManager {

    /** Items that must never be sold. */
    private static final Set<Material> BLACKLIST = EnumSet.of(
        // Building / world-gen
        Material.BARRIER,
        Material.BEDROCK,
        Material.COMMAND_BLOCK,
        Material.CHAIN_COMMAND_BLOCK,
        Material.REPEATING_COMMAND_BLOCK,
        Material.COMMAND_BLOCK_MINECART,
        Material.SPAWNER,
        Material.TRIAL_SPAWNER,
        Material.VAULT,
        Material.STRUCTURE_BLOCK,
        Material.STRUCTURE_VOID,
        Material.JIGSAW,
        Material.DEBUG_STICK,
        // Tools / utilities
        Material.LIGHT,
        Material.KNOWLEDGE_BOOK,
        Material.WRITTEN_BOOK
    );

    /** Content slots in the sell inventory (slots 0–44). */
    private static final int CONTENT_SLOTS = 45;

    private final VerseCore plugin;
    private final EconomyManager economy;

    /** Hot-swappable price map — readers always observe a consistent snapshot. */
    private final AtomicReference<Map<Material, Long>> prices = new AtomicReference<>(Collections.emptyMap());

    public SellManager(VerseCore plugin, EconomyManager economy) {
        this.plugin  = plugin;
        this.economy = economy;
        loadPrices();
    }

    // ── Price Registry ────────────────────────────────────────────────────

    /**
     * (Re)builds the price map from the current item catalogue.
     *
     * Calling this method again swaps the map atomically so readers always
     * see a complete, consistent state.
     */
    public void loadPrices() {
        EnumMap<Material, Long> fresh = new EnumMap<>(Material.class);
        int count = 0;

        for (Material m : Material.values()) {
            // Legacy, air, block-only and blacklisted materials never enter the map, which is
            // exactly what makes them unsellable.
            if (m.isLegacy() || m.isAir() || !m.isItem() || BLACKLIST.contains(m)) {
                continue;
            }
            // Price heuristic based on the material name.
            fresh.put(m, calculatePrice(m.name()));
            count++;
        }

        // Atomic swap — zero-lock for all readers during the swap moment.
        prices.set(Collections.unmodifiableMap(fresh));
        plugin.getLogger().info("[SellManager] Loaded " + count + " item prices successfully.");
    }

    /**
     * First matching substring wins, so order matters. DIAMOND_ORE prices at 100, not 20. GOLD_ORE
     * hits "_ORE" (20) before "GOLD_" (50). Everything else gets 1, so every mapped material has a
     * positive price.
     */
    private long calculatePrice(String name) {
        if (name.contains("DIAMOND")) return 100L;
        if (name.contains("EMERALD")) return 150L;
        if (name.contains("_ORE"))     return 20L;
        if (name.contains("GOLD_"))    return 50L;
        if (name.contains("IRON_"))    return 30L;
        if (name.contains("RAW_"))     return 15L;
        if (name.contains("LOG") || name.contains("WOOD")) return 5L;
        return 1L;
    }

    /** Returns the credit value for one unit of {@code m}, or empty if unsellable. */
    public Optional<Long> getPrice(Material m) {
        // Empty for any material skipped in loadPrices, since it was never put in the map.
        return Optional.ofNullable(prices.get().get(m));
    }

    /** Returns a consistent snapshot of the full price map. */
    public Map<Material, Long> getPrices() {
        return prices.get();
    }

    // ── Inventory Calculations ────────────────────────────────────────────

    /**
     * Scans slots 0–44 of {@code inv} and returns the total sell value
     * in credits.  Items not in the price map contribute zero.
     */
    public long calculateTotal(Inventory inv) {
        // One snapshot for the whole scan keeps the total consistent if loadPrices swaps the map
        // mid-loop.
        Map<Material, Long> snapshot = prices.get();
        long total = 0;
        for (int i = 0; i < CONTENT_SLOTS; i++) {
            ItemStack item = inv.getItem(i);
            if (item == null || item.getType().isAir()) continue;
            Long price = snapshot.get(item.getType());
            if (price != null && price > 0) {
                // Value per stack: 64 items at price 30 add 1,920.
                total += price * item.getAmount();
            }
        }
        return total;
    }

    /**
     * Returns the number of non-air items currently occupying the sell slots.
     */
    public int countSellableItems(Inventory inv) {
        int count = 0;
        for (int i = 0; i < CONTENT_SLOTS; i++) {
            ItemStack item = inv.getItem(i);
            if (item != null && !item.getType().isAir()) {
                // Counts item units, not stacks, and includes items with no price.
                count += item.getAmount();
            }
        }
        return count;
    }

    // ── Settlement ────────────────────────────────────────────────────────

    /**
     * Settles the player's sell inventory:
     *
     * 1. Sells every item whose material is in the price map; accumulates total.
     * 2. Returns all unsellable items (blacklist or unknown materials) to the player.
     * 3. Clears every slot in the sell inventory regardless of outcome.
     * 4. Re-schedules on {@code player.getScheduler()} so all player API calls
     *    execute on the owning region thread — safe on Folia.
     */
    public void processSellInventory(Player player, Inventory sellInv) {
        List<ItemStack> toReturn = new ArrayList<>();
        long totalValue = 0;
        // All slots are priced from one snapshot, so a single settlement never mixes two price
        // maps.
        Map<Material, Long> snapshot = prices.get();

        for (int i = 0; i < CONTENT_SLOTS; i++) {
            ItemStack item = sellInv.getItem(i);
            if (item == null || item.getType().isAir()) continue;

            Long price = snapshot.get(item.getType());
            if (price != null && price > 0) {
                totalValue += price * item.getAmount();
            } else {
                // Blacklisted or priceless — keep the item for the player
                toReturn.add(item.clone());
            }
        }

        // Wipe the inventory immediately on the calling thread
        for (int i = 0; i < CONTENT_SLOTS; i++) {
            // Slots are cleared before the deferred task runs. Returned items were cloned first,
            // so clearing does not affect them.
            sellInv.setItem(i, null);
        }

        // Nothing sold and nothing to give back: no task is scheduled.
        if (totalValue == 0 && toReturn.isEmpty()) return;

        // Credit economy and restore non-sellable items on the player's region thread
        final long earned = totalValue;
        // Immutable copy captured by the scheduled task.
        final List<ItemStack> returning = List.copyOf(toReturn);
        final MessageService msgs = plugin.getMessages();

        // If the player leaves before the task runs, or has already left, the coins are still
        // credited and the returned items are dropped where the player stood.
        Runnable retired = () -> {
            if (earned > 0) economy.deposit(player.getUniqueId(), earned);
            returning.forEach(item -> player.getWorld().dropItemNaturally(player.getLocation(), item));
        };
        if (player.getScheduler().run(plugin, t -> {
            if (earned > 0) {
                economy.deposit(player.getUniqueId(), earned);
                // "%,d" groups thousands, e.g. 1234567 becomes "1,234,567" with the default
                // locale's separator.
                msgs.send(player, "sell.success", "amount", String.format("%,d", earned));
            }
            if (!returning.isEmpty()) {
                int dropped = 0;
                for (ItemStack item : returning) {
                    // addItem returns what did not fit. Those leftovers are dropped at the
                    // player's location.
                    Map<Integer, ItemStack> overflow = player.getInventory().addItem(item);
                    for (ItemStack excess : overflow.values()) {
                        player.getWorld().dropItemNaturally(player.getLocation(), excess);
                        // Counts leftover stacks; only used to choose which message is sent.
                        dropped++;
                    }
                }
                msgs.send(player, dropped > 0 ? "sell.returned-floor" : "sell.returned-inventory");
            }
        }, retired) == null) retired.run();
    }

    /**
     * Returns every item in the sell inventory to the player's inventory / floor
     * without any sell logic or economy interaction.
     */
    public void returnAllItems(Player player, Inventory sellInv) {
        // No prices are consulted here, so blacklisted and priced items alike come back.
        List<ItemStack> toReturn = new ArrayList<>();
        for (int i = 0; i < CONTENT_SLOTS; i++) {
            ItemStack item = sellInv.getItem(i);
            if (item != null && !item.getType().isAir()) {
                toReturn.add(item.clone());
            }
        }
        // Cleared before scheduling, the same order as processSellInventory.
        for (int i = 0; i < CONTENT_SLOTS; i++) {
            sellInv.setItem(i, null);
        }
        if (toReturn.isEmpty()) return;

        // A player who leaves first (the close on quit) gets the items dropped where they stood.
        Runnable retired = () -> toReturn.forEach(item -> player.getWorld().dropItemNaturally(player.getLocation(), item));
        if (player.getScheduler().run(plugin, t -> {
            for (ItemStack item : toReturn) {
                Map<Integer, ItemStack> overflow = player.getInventory().addItem(item);
                for (ItemStack excess : overflow.values()) {
                    player.getWorld().dropItemNaturally(player.getLocation(), excess);
                }
            }
        }, retired) == null) retired.run();
    }
}
