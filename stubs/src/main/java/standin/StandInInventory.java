// Stand-in for the Paper API (not the real project): an in-memory inventory of item slots.
package standin;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import net.kyori.adventure.text.Component;
import org.bukkit.Material;
import org.bukkit.entity.HumanEntity;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;
import org.bukkit.inventory.ItemStack;

/**
 * Keeps item stacks in a plain array; null, air or a non-positive amount all read back as an empty
 * slot, and addItem tops up similar stacks before filling empty slots, both only within
 * storageSize.
 */
public class StandInInventory implements Inventory {
    protected final ItemStack[] slots;
    private final InventoryHolder holder;
    private final Component title;
    private final List<HumanEntity> viewers = new ArrayList<>();

    public StandInInventory(InventoryHolder holder, int size, Component title) {
        this.holder = holder; this.slots = new ItemStack[size]; this.title = title == null ? Component.empty() : title;
    }

    public Component title() { return title; }
    /** Slots addItem/getStorageContents work on. */
    protected int storageSize() { return slots.length; }

    static boolean empty(ItemStack s) { return s == null || s.getType().isAir() || s.getAmount() <= 0; }

    @Override public int getSize() { return slots.length; }
    @Override public ItemStack getItem(int slot) { return empty(slots[slot]) ? null : slots[slot]; }
    /**
     * Stores the caller's stack object itself, so later changes to that object show up in the
     * slot; a Paper server stores a copy instead.
     */
    @Override public void setItem(int slot, ItemStack item) { slots[slot] = empty(item) ? null : item; }

    @Override public HashMap<Integer, ItemStack> addItem(ItemStack... items) {
        HashMap<Integer, ItemStack> left = new HashMap<>();
        for (int i = 0; i < items.length; i++) {
            ItemStack item = items[i];
            if (empty(item)) continue;
            int remaining = item.getAmount();
            int max = item.getType().getMaxStackSize();
            for (int s = 0; s < storageSize() && remaining > 0; s++) {
                ItemStack cur = slots[s];
                if (empty(cur) || !cur.isSimilar(item) || cur.getAmount() >= max) continue;
                int move = Math.min(remaining, max - cur.getAmount());
                cur.setAmount(cur.getAmount() + move);
                remaining -= move;
            }
            for (int s = 0; s < storageSize() && remaining > 0; s++) {
                if (!empty(slots[s])) continue;
                ItemStack put = item.clone();
                put.setAmount(Math.min(remaining, max));
                slots[s] = put;
                remaining -= put.getAmount();
            }
            if (remaining > 0) {
                ItemStack rest = item.clone();
                rest.setAmount(remaining);
                left.put(i, rest);
            }
        }
        return left;
    }

    @Override public ItemStack[] getContents() {
        ItemStack[] out = new ItemStack[slots.length];
        for (int i = 0; i < slots.length; i++) out[i] = getItem(i);
        return out;
    }
    @Override public void setContents(ItemStack[] items) {
        if (items.length > slots.length) throw new IllegalArgumentException("Invalid inventory size; expected " + slots.length + " or less");
        for (int i = 0; i < slots.length; i++) setItem(i, i < items.length ? items[i] : null);
    }
    @Override public ItemStack[] getStorageContents() { return Arrays.copyOf(getContents(), storageSize()); }

    @Override public boolean contains(Material material) { return first(material) >= 0; }
    @Override public boolean contains(Material material, int amount) {
        int n = 0;
        for (ItemStack s : getContents()) if (s != null && s.getType() == material) n += s.getAmount();
        return n >= amount;
    }
    @Override public int first(Material material) {
        for (int i = 0; i < slots.length; i++) if (getItem(i) != null && slots[i].getType() == material) return i;
        return -1;
    }
    @Override public void remove(Material material) {
        for (int i = 0; i < slots.length; i++) if (getItem(i) != null && slots[i].getType() == material) slots[i] = null;
    }
    @Override public void clear() { Arrays.fill(slots, null); }
    @Override public List<HumanEntity> getViewers() { return viewers; }
    @Override public InventoryHolder getHolder() { return holder; }
}
