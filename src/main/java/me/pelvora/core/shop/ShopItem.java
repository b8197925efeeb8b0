package me.pelvora.core.shop;

/**
 * Immutable record representing a single item sold in the shop.
 *
 * @param material    Bukkit Material name (e.g. "DIAMOND")
 * @param displayName optional custom name override (raw MiniMessage string); null = use material's default name
 * @param buyPrice    coins/shards paid by the player to purchase; 0 or less = not purchasable
 * @param sellPrice   coins/shards received for selling; 0 or less = not sellable
 */
public record ShopItem(String material, String displayName, long buyPrice, long sellPrice) {

    /**
     * Anything ≤ 0 counts as not buyable, including the -1 ShopManager uses when the config has no
     * price.
     */
    public boolean isBuyable() { return buyPrice > 0; }
    /**
     * Same rule for selling: any value ≤ 0, including -1, means not sellable.
     */
    public boolean isSellable() { return sellPrice > 0; }

    /** Returns a copy of this item with a new buy price. */
    public ShopItem withBuyPrice(long price) {
        return new ShopItem(material, displayName, price, sellPrice);
    }

    /** Returns a copy of this item with a new sell price. */
    public ShopItem withSellPrice(long price) {
        return new ShopItem(material, displayName, buyPrice, price);
    }
}
