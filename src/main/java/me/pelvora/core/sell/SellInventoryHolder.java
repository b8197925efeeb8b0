package me.pelvora.core.sell;

import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;
import org.jetbrains.annotations.NotNull;

/**
 * InventoryHolder stamped on the sell inventories.
 *
 * State flags are marked volatile so they are visible across threads.
 */
public final class SellInventoryHolder implements InventoryHolder {

    /** True after a confirmed settlement. */
    private volatile boolean confirmed = false;

    /** True when the player is navigating away from the sell inventory. */
    private volatile boolean navigating = false;

    public boolean isConfirmed() {
        return confirmed;
    }

    public boolean isNavigating() {
        return navigating;
    }

    /**
     * One-way flag; nothing here clears it, so a holder stays confirmed for its lifetime.
     */
    public void confirm() {
        this.confirmed = true;
    }

    /**
     * Also one-way. Volatile makes a write on one thread visible to reads on another.
     */
    public void markNavigating() {
        this.navigating = true;
    }

    /** This holder is a marker only and does not provide an Inventory. */
    @Override
    public @NotNull Inventory getInventory() {
        // Throwing makes any use of this holder as a real inventory source fail at once.
        throw new UnsupportedOperationException("Marker holder – do not call getInventory()");
    }
}
