/*
 * Marks an inventory as a profile view and carries the viewed player's UUID. getInventory is
 * unsupported, so the holder is used only for instanceof checks and getTarget.
 */
package me.pelvora.core.profile;

import java.util.UUID;

import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;
import org.jetbrains.annotations.NotNull;

public final class ProfileInventoryHolder implements InventoryHolder {

    private final UUID target;

    public ProfileInventoryHolder(UUID target) { this.target = target; }

    public UUID getTarget() { return target; }

    @Override
    public @NotNull Inventory getInventory() { throw new UnsupportedOperationException(); }
}
