// Stand-in for the Paper API (not the real project): a snapshot of a block, here as carried by an item.
package org.bukkit.block;

import org.bukkit.Material;

public interface BlockState {
    Material getType();
}
