package me.pelvora.core.trade;

import java.util.UUID;

import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;
import org.jetbrains.annotations.NotNull;

/**
 * Marker holder for the live 54-slot trade inventory.
 *
 * Slot layout  (row indices = slot / 9):
 *   Rows 0–3     : P1 trade slots (cols 0-2), filler (3-5), P2 trade slots (cols 6-8)
 *   Row 5        : ready toggles (col 2 = P1, col 6 = P2), others filler
 *
 * P1_SLOTS = {0,1,2, 9,10,11, 18,19,20, 27,28,29}
 * P2_SLOTS = {6,7,8, 15,16,17, 24,25,26, 33,34,35}
 * SLOT_P1_READY = 47
 * SLOT_P2_READY = 51
 */
public final class TradeInventoryHolder implements InventoryHolder {

    /**
     * Each side has 12 slots: 3 columns by 4 rows, where slot = row * 9 + column. For example, 29
     * = 3 * 9 + 2. The two arrays must stay disjoint from each other and from the ready slots.
     */
    public static final int[] P1_SLOTS = {0, 1, 2, 9, 10, 11, 18, 19, 20, 27, 28, 29};
    public static final int[] P2_SLOTS = {6, 7, 8, 15, 16, 17, 24, 25, 26, 33, 34, 35};
    /**
     * 47 = 5 * 9 + 2 and 51 = 5 * 9 + 6, both on the bottom row.
     */
    public static final int SLOT_P1_READY = 47;
    public static final int SLOT_P2_READY = 51;

    private final UUID player1;
    private final UUID player2;

    public TradeInventoryHolder(UUID player1, UUID player2) {
        this.player1 = player1;
        this.player2 = player2;
    }

    public UUID player1() { return player1; }
    public UUID player2() { return player2; }
    public boolean isPlayer1(UUID uuid) { return player1.equals(uuid); }

    /**
     * The holder only marks the trade inventory and carries both UUIDs. getInventory() throws, so
     * nothing may call it.
     */
    @Override public @NotNull Inventory getInventory() { throw new UnsupportedOperationException(); }
}
