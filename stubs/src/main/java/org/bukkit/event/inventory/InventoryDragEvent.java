// Stand-in for the Paper API (not the real project): the cursor stack spread over several raw slots of a view.
package org.bukkit.event.inventory;

import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import org.bukkit.inventory.InventoryView;
import org.bukkit.inventory.ItemStack;

public class InventoryDragEvent extends InventoryInteractEvent {
    private final Map<Integer, ItemStack> newItems;
    private final ItemStack oldCursor;
    private ItemStack cursor;

    public InventoryDragEvent(InventoryView view, ItemStack newCursor, ItemStack oldCursor, Map<Integer, ItemStack> newItems) {
        super(view); this.cursor = newCursor; this.oldCursor = oldCursor; this.newItems = newItems;
    }

    public Map<Integer, ItemStack> getNewItems() { return newItems; }
    public Set<Integer> getRawSlots() { return newItems.keySet(); }
    public Set<Integer> getInventorySlots() {
        Set<Integer> out = new HashSet<>();
        for (int raw : newItems.keySet()) out.add(transaction.convertSlot(raw));
        return out;
    }
    public ItemStack getOldCursor() { return oldCursor.clone(); }
    public ItemStack getCursor() { return cursor; }
    public void setCursor(ItemStack cursor) { this.cursor = cursor; }
}
