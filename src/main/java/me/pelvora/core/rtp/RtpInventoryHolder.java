package me.pelvora.core.rtp;

import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;
import org.jetbrains.annotations.NotNull;

/** Marker holder for the random-teleport menu — used by {@link RtpManager} to identify clicks. */
public final class RtpInventoryHolder implements InventoryHolder {
    /**
     * This class is only a type marker and keeps no inventory, so callers must never call this.
     */
    @Override public @NotNull Inventory getInventory() { throw new UnsupportedOperationException(); }
}
