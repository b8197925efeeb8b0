// Stand-in for the Paper API (not the real project): the meta of an item that carries a block's state (a shulker box).
package org.bukkit.inventory.meta;

import org.bukkit.block.BlockState;

public interface BlockStateMeta extends ItemMeta {
    BlockState getBlockState();

    void setBlockState(BlockState blockState);
}
