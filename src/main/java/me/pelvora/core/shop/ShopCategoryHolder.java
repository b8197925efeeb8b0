package me.pelvora.core.shop;

import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;
import org.jetbrains.annotations.NotNull;

/**
 * Marker holder for a shop category page. Carries the category id and the rendered (clamped) page
 * so {@link ShopGUI} can map clicks back to items.
 */
public final class ShopCategoryHolder implements InventoryHolder {

    private final String categoryId;
    private final int page;

    public ShopCategoryHolder(String categoryId, int page) {
        this.categoryId = categoryId;
        this.page = page;
    }

    public String getCategoryId() { return categoryId; }
    public int getPage() { return page; }

    @Override
    public @NotNull Inventory getInventory() {
        // Only the type matters here: ShopGUI identifies menus with instanceof and never calls
        // this.
        throw new UnsupportedOperationException("Marker holder.");
    }
}
