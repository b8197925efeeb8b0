// Stand-in for the Paper API (not the real project): an event about an open inventory view.
package org.bukkit.event.inventory;

import org.bukkit.event.Event;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryView;

public abstract class InventoryEvent extends Event {
    protected final InventoryView transaction;
    public InventoryEvent(InventoryView view) { this.transaction = view; }
    /** The top inventory of the view. */
    public Inventory getInventory() { return transaction.getTopInventory(); }
}
