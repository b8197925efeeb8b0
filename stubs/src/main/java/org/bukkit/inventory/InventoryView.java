// Stand-in for the Paper API (not the real project): what a player sees with an inventory open: the top inventory, then the player's own 36 slots.
package org.bukkit.inventory;

import net.kyori.adventure.text.Component;
import org.bukkit.entity.HumanEntity;

public class InventoryView {
    private final Inventory top;
    private final HumanEntity player;
    private final Component title;

    public InventoryView(Inventory top, HumanEntity player, Component title) {
        this.top = top; this.player = player; this.title = title;
    }

    public Inventory getTopInventory() { return top; }
    public Inventory getBottomInventory() { return player.getInventory(); }
    public HumanEntity getPlayer() { return player; }
    public Component title() { return title; }
    public int countSlots() { return top.getSize() + 36; }

    /** The inventory a raw slot belongs to; null outside the view. */
    public Inventory getInventory(int rawSlot) {
        if (rawSlot < 0 || rawSlot >= countSlots()) return null;
        return rawSlot < top.getSize() ? top : getBottomInventory();
    }
    /** The slot index inside the inventory the raw slot belongs to. */
    public int convertSlot(int rawSlot) { return rawSlot < top.getSize() ? rawSlot : rawSlot - top.getSize(); }

    public ItemStack getItem(int rawSlot) { Inventory inv = getInventory(rawSlot); return inv == null ? null : inv.getItem(convertSlot(rawSlot)); }
    public void setItem(int rawSlot, ItemStack item) { Inventory inv = getInventory(rawSlot); if (inv != null) inv.setItem(convertSlot(rawSlot), item); }
}
