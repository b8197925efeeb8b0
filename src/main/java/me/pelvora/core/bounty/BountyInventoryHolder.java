package me.pelvora.core.bounty;

import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;
import org.jetbrains.annotations.NotNull;

/**
 * Marker-only InventoryHolder for the Bounty GUI. Stores the rendered page and
 * sort mode so click handlers can hot-swap the GUI without re-deriving state.
 */
public final class BountyInventoryHolder implements InventoryHolder {

    /**
     * This is the clamped page actually rendered, not the one requested.
     */
    private final int page;
    private final BountySortMode sortMode;

    public BountyInventoryHolder(int page, BountySortMode sortMode) {
        this.page     = page;
        this.sortMode = sortMode;
    }

    public int getPage()                { return page; }
    public BountySortMode getSortMode() { return sortMode; }

    @Override
    public @NotNull Inventory getInventory() {
        // The holder only tags the inventory, so nothing may call getInventory on it.
        throw new UnsupportedOperationException("Marker holder – getInventory() is not supported.");
    }
}
