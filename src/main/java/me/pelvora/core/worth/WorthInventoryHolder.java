/*
 * Marks an inventory as a worth GUI page and carries its zero-based page index for click handling;
 * it owns no inventory, so getInventory throws.
 */
package me.pelvora.core.worth;

import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;
import org.jetbrains.annotations.NotNull;

public final class WorthInventoryHolder implements InventoryHolder {

    private final int page;

    public WorthInventoryHolder(int page) {
        this.page = page;
    }

    public int getPage() { return page; }

    @NotNull
    @Override
    public Inventory getInventory() {
        throw new UnsupportedOperationException("Marker holder.");
    }
}
