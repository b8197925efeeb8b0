// Stand-in for the Paper API (not the real project): a shulker box's state with its 27-slot inventory.
package org.bukkit.block;

import org.bukkit.inventory.InventoryHolder;

public interface ShulkerBox extends BlockState, InventoryHolder {
}
