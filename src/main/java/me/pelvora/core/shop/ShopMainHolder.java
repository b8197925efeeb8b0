package me.pelvora.core.shop;

import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;
import org.jetbrains.annotations.NotNull;

/**
 * Minimal inventory holder for the shop main-menu GUI.
 * Used to identify the inventory in {@link me.pelvora.core.shop.ShopGUI}.
 */
public final class ShopMainHolder implements InventoryHolder {

    @Override
    public @NotNull Inventory getInventory() {
        // Only the type matters here: ShopGUI identifies menus with instanceof and never calls
        // this.
        throw new UnsupportedOperationException("Marker holder.");
    }
}
