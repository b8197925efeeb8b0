/*
 * Checks that items whose persistent data holds AmethystToolsListener.AMETHYST_KEY set to true
 * vanish from a player's death drops while other items drop as usual. tagged builds an item with
 * that boolean set, so true and false can be compared.
 */
package me.pelvora.core.amethyst;

import java.util.List;

import me.pelvora.core.ServerTest;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.persistence.PersistentDataType;
import org.junit.jupiter.api.Test;

class AmethystToolsTest extends ServerTest {

    private static ItemStack tagged(Material m, boolean value) {
        ItemStack item = new ItemStack(m);
        ItemMeta meta = item.getItemMeta();
        meta.getPersistentDataContainer().set(AmethystToolsListener.AMETHYST_KEY, PersistentDataType.BOOLEAN, value);
        item.setItemMeta(meta);
        return item;
    }

    @Test
    void taggedItemsVanishFromDeathDrops() {
        start();
        run("join Alice", "join Bob", "give Alice DIRT 3");
        // The iron sword carries the key set to false and still drops, so the key's value decides
        // removal, not whether the key is present.
        Bukkit.getPlayerExact("Alice").getInventory().addItem(tagged(Material.DIAMOND_SWORD, true), tagged(Material.IRON_SWORD, false));
        run("kill Alice Bob");
        List<String> left = run("entities");
        assertHas(left, "ITEM world 0.5 65 0.5 DIRT x3");
        assertHas(left, "IRON_SWORD");
        assertLacks(left, "DIAMOND_SWORD");
    }
}
