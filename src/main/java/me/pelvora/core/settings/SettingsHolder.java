/*
 * Marks the settings menu inventory so the click listener can recognise it by holder type; asking
 * this holder for its inventory always throws.
 */
package me.pelvora.core.settings;

import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;
import org.jetbrains.annotations.NotNull;

/** Marker InventoryHolder stamped on the settings GUI. */
public final class SettingsHolder implements InventoryHolder {

    @Override
    public @NotNull Inventory getInventory() {
        throw new UnsupportedOperationException("Marker holder.");
    }
}
