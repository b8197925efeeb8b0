// Stand-in for the Paper API (not the real project): the cursor stack spread over several raw slots of a view.
package org.bukkit.event.inventory;

import java.util.Map;
import java.util.Set;
import org.bukkit.inventory.InventoryView;
import org.bukkit.inventory.ItemStack;

public class InventoryDragEvent extends InventoryInteractEvent {
    private final Map<Integer, ItemStack> newItems;
    private final ItemStack cursor;

    public InventoryDragEvent(InventoryView view, ItemStack newCursor, Map<Integer, ItemStack> newItems) {
        super(view); this.cursor = newCursor; this.newItems = newItems;
    }

    public Set<Integer> getRawSlots() { return newItems.keySet(); }
    public ItemStack getCursor() { return cursor; }
}
