// Stand-in for the Paper API (not the real project): a shulker box state holding 27 slots in memory.
package standin;

import net.kyori.adventure.text.Component;
import org.bukkit.Material;
import org.bukkit.block.ShulkerBox;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;

/**
 * Holds its 27 slots in memory rather than in a placed block, and adds package helpers that copy,
 * test emptiness and compare contents.
 */
public final class StandInShulkerBox implements ShulkerBox {
    private final Material type;
    private final Inventory inventory;

    public StandInShulkerBox(Material type) {
        this.type = type;
        this.inventory = new StandInInventory(this, 27, Component.text("Shulker Box"));
    }

    @Override
    public Material getType() {
        return type;
    }

    @Override
    public Inventory getInventory() {
        return inventory;
    }

    StandInShulkerBox copy() {
        StandInShulkerBox c = new StandInShulkerBox(type);
        for (int i = 0; i < 27; i++) {
            ItemStack s = inventory.getItem(i);
            c.inventory.setItem(i, s == null ? null : s.clone());
        }
        return c;
    }

    boolean isEmpty() {
        for (int i = 0; i < 27; i++) {
            ItemStack s = inventory.getItem(i);
            if (s != null && !s.getType().isAir()) return false;
        }
        return true;
    }

    boolean sameContents(StandInShulkerBox other) {
        for (int i = 0; i < 27; i++) {
            if (!java.util.Objects.equals(norm(inventory.getItem(i)), norm(other.inventory.getItem(i)))) return false;
        }
        return true;
    }

    private static ItemStack norm(ItemStack s) {
        return s == null || s.getType().isAir() ? null : s;
    }
}
