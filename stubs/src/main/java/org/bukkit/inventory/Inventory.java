// Stand-in for the Paper API (not the real project): a fixed number of item slots.
package org.bukkit.inventory;

import java.util.HashMap;
import java.util.List;
import org.bukkit.Material;
import org.bukkit.entity.HumanEntity;

public interface Inventory extends Iterable<ItemStack> {
    int getSize();
    ItemStack getItem(int slot);
    void setItem(int slot, ItemStack item);
    HashMap<Integer, ItemStack> addItem(ItemStack... items);
    HashMap<Integer, ItemStack> removeItem(ItemStack... items);
    ItemStack[] getContents();
    void setContents(ItemStack[] items);
    ItemStack[] getStorageContents();
    void setStorageContents(ItemStack[] items);
    boolean contains(Material material);
    boolean contains(Material material, int amount);
    boolean containsAtLeast(ItemStack item, int amount);
    int first(Material material);
    int firstEmpty();
    boolean isEmpty();
    void remove(Material material);
    void clear(int slot);
    void clear();
    List<HumanEntity> getViewers();
    InventoryHolder getHolder();
}
