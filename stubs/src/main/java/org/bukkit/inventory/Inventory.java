// Stand-in for the Paper API (not the real project): a fixed number of item slots.
package org.bukkit.inventory;

import java.util.HashMap;
import java.util.List;
import org.bukkit.Material;
import org.bukkit.entity.HumanEntity;

public interface Inventory {
    int getSize();
    ItemStack getItem(int slot);
    void setItem(int slot, ItemStack item);
    HashMap<Integer, ItemStack> addItem(ItemStack... items);
    ItemStack[] getContents();
    void setContents(ItemStack[] items);
    ItemStack[] getStorageContents();
    boolean contains(Material material);
    boolean contains(Material material, int amount);
    int first(Material material);
    void remove(Material material);
    void clear();
    List<HumanEntity> getViewers();
    InventoryHolder getHolder();
}
