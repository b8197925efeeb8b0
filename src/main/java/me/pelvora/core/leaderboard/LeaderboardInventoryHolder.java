package me.pelvora.core.leaderboard;

import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Minimal {@link InventoryHolder} that tags leaderboard inventories so the
 * single {@link LeaderboardGUI} listener can identify them without comparing
 * title strings.
 *
 * <p>A {@code null} category means the inventory is the main menu.
 */
public final class LeaderboardInventoryHolder implements InventoryHolder {

    @Nullable
    private final LeaderboardCategory category;

    /**
     * Null means the main menu and non-null means a category menu, and the click handler branches
     * on this.
     */
    public LeaderboardInventoryHolder(@Nullable LeaderboardCategory category) {
        this.category = category;
    }

    @Nullable
    public LeaderboardCategory getCategory() { return category; }

    @Override
    public @NotNull Inventory getInventory() {
        // The holder is only a tag and keeps no inventory reference, so nothing may call this.
        throw new UnsupportedOperationException("Marker holder – getInventory() is not supported.");
    }
}
