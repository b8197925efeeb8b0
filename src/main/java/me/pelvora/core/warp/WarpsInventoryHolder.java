package me.pelvora.core.warp;

import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;
import org.jetbrains.annotations.NotNull;

/** Marker holder for the warp browse GUI — used by {@link WarpsGUI} to identify clicks. */
public final class WarpsInventoryHolder implements InventoryHolder {
    /**
     * This class is only a type marker and keeps no inventory, so callers must never call this.
     */
    @Override public @NotNull Inventory getInventory() { throw new UnsupportedOperationException(); }
}
