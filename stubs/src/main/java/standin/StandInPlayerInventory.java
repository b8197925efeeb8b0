// Stand-in for the Paper API (not the real project): a player's inventory: storage 0-35 (hotbar 0-8), boots 36, leggings 37, chestplate 38, helmet 39, off hand 40.
package standin;

import net.kyori.adventure.text.Component;
import org.bukkit.entity.HumanEntity;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.PlayerInventory;

/**
 * Reuses the 41-slot array with storageSize cut to 36, so addItem and getStorageContents never
 * reach armour or off hand.
 */
public class StandInPlayerInventory extends StandInInventory implements PlayerInventory {
    private final HumanEntity owner;
    private int held;

    public StandInPlayerInventory(HumanEntity owner) {
        super(null, 41, Component.text("Inventory"));
        this.owner = owner;
    }

    @Override protected int storageSize() { return 36; }
    @Override public HumanEntity getHolder() { return owner; }

    @Override public ItemStack getBoots() { return getItem(36); }
    @Override public ItemStack getLeggings() { return getItem(37); }
    @Override public ItemStack getChestplate() { return getItem(38); }
    @Override public ItemStack getHelmet() { return getItem(39); }
    @Override public ItemStack getItemInMainHand() { ItemStack s = getItem(held); return s == null ? new ItemStack(org.bukkit.Material.AIR) : s; }
    @Override public int getHeldItemSlot() { return held; }
    @Override public void setHeldItemSlot(int slot) {
        if (slot < 0 || slot > 8) throw new IllegalArgumentException("Slot is not between 0 and 8 inclusive");
        held = slot;
    }
}
