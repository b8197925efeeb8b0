package me.pelvora.core.shop;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.bukkit.Material;

/**
 * One shop category parsed from shop.yml. The item list is copy-on-write, so the GUI can read it
 * on the async scheduler while admin commands change it and {@link ShopManager#save()} writes it.
 */
public final class ShopCategory {

    private final String id;
    private final String displayName;
    private final String description;
    private final Material icon;
    private final int mainMenuSlot;
    private final boolean usesShards;
    private final CopyOnWriteArrayList<ShopItem> items;

    public ShopCategory(String id, String displayName, String description, Material icon,
                        int mainMenuSlot, boolean usesShards, List<ShopItem> items) {
        this.id = id;
        this.displayName = displayName;
        this.description = description;
        this.icon = icon;
        this.mainMenuSlot = mainMenuSlot;
        this.usesShards = usesShards;
        this.items = new CopyOnWriteArrayList<>(items);
    }

    public String getId() { return id; }
    public String getDisplayName() { return displayName; }
    public String getDescription() { return description; }
    public Material getIcon() { return icon; }
    public int getMainMenuSlot() { return mainMenuSlot; }
    public boolean isUsesShards() { return usesShards; }

    /** Immutable snapshot, so a size check and a later get() see the same list. */
    public List<ShopItem> getItems() { return List.copyOf(items); }

    public void addItem(ShopItem item) { items.add(item); }

    /** Returns false when the category holds no item of that material. */
    public boolean removeItem(Material mat) {
        return items.removeIf(i -> i.material().equalsIgnoreCase(mat.name()));
    }

    /** Returns the first item of that material, or null. */
    public ShopItem findItem(Material mat) {
        for (ShopItem i : items)
            if (i.material().equalsIgnoreCase(mat.name())) return i;
        return null;
    }

    /** Replaces the entries of that material with {@code item}, keeping their place in the list. */
    public void replaceItem(Material mat, ShopItem item) {
        items.replaceAll(i -> i.material().equalsIgnoreCase(mat.name()) ? item : i);
    }
}
