package me.pelvora.core.sell;

import java.util.UUID;

import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;
import org.jetbrains.annotations.NotNull;

/**
 * Custom InventoryHolder marking the sell-history GUI.
 * Stores the viewing player's UUID for click handling.
 */
public final class SellHistoryHolder implements InventoryHolder {

    /**
     * Compared against the clicker so that only the owner's clicks act on the history GUI.
     */
    private final UUID playerUuid;

    public SellHistoryHolder(UUID playerUuid) { this.playerUuid = playerUuid; }

    public UUID getPlayerUuid() { return playerUuid; }

    @Override @NotNull
    public Inventory getInventory() {
        // This holder exists only to be matched with instanceof and keeps no inventory. Callers
        // must use the event's inventory instead of this method.
        throw new UnsupportedOperationException("Marker holder – not used directly.");
    }
}
