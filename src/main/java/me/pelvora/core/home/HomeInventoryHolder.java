package me.pelvora.core.home;

import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;
import org.jetbrains.annotations.NotNull;

/**
 * Inventory holder used by {@link HomeGUI} to identify home-GUI inventories in
 * {@code InventoryClickEvent} listeners.
 */
public final class HomeInventoryHolder implements InventoryHolder {
    @Override
    @NotNull
    public Inventory getInventory() {
        // This always throws. The holder carries no state and serves only as the type tag HomeGUI
        // checks with instanceof.
        throw new UnsupportedOperationException("Marker holder – do not call getInventory().");
    }
}
