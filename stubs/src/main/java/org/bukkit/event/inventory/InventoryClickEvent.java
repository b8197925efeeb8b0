// Stand-in for the Paper API (not the real project): a click on a raw slot of a view (top inventory first, then the player's 36 slots).
package org.bukkit.event.inventory;

import org.bukkit.inventory.InventoryView;
import org.bukkit.inventory.ItemStack;

public class InventoryClickEvent extends InventoryInteractEvent {
    private final int rawSlot;
    private final ClickType click;
    private final InventoryAction action;

    public InventoryClickEvent(InventoryView view, int rawSlot, ClickType click, InventoryAction action) {
        super(view); this.rawSlot = rawSlot; this.click = click; this.action = action;
    }

    public int getRawSlot() { return rawSlot; }
    public ItemStack getCurrentItem() { return transaction.getItem(rawSlot); }
    public ClickType getClick() { return click; }
    public InventoryAction getAction() { return action; }
    public boolean isShiftClick() { return click.isShiftClick(); }
}
