package me.pelvora.core.enderchest;

import org.bukkit.inventory.InventoryHolder;
import org.jetbrains.annotations.NotNull;

/**
 * Marker inventory-holder that tags an ender-chest window so it can be
 * distinguished from any other inventory.
 *
 * <p>{@link #getInventory()} throws {@link UnsupportedOperationException}
 * and must never be called.
 */
public final class EnderChestHolder implements InventoryHolder {

    /** UUID of the player whose ender chest is being viewed. */
    private final java.util.UUID owner;

    /**
     * The owner is kept as given, with no null check, and never changes for the life of this
     * holder.
     */
    public EnderChestHolder(java.util.UUID owner) {
        this.owner = owner;
    }

    /** The player whose ender-chest inventory this window is backed by. */
    public java.util.UUID getOwner() {
        return owner;
    }

    @Override
    @NotNull
    public org.bukkit.inventory.Inventory getInventory() {
        // This always throws. A caller needing the window's contents must keep the Inventory it
        // created instead of asking the holder.
        throw new UnsupportedOperationException("Marker holder – getInventory() is not supported.");
    }
}
