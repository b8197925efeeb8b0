package me.pelvora.core.amethyst;

import me.pelvora.core.VerseCore;

import org.bukkit.NamespacedKey;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.entity.PlayerDeathEvent;
import org.bukkit.inventory.ItemStack;
import org.bukkit.persistence.PersistentDataType;

/**
 * Makes Amethyst Tools self-destruct on death.
 *
 * When a player dies, any Amethyst Tool in their drops list is removed.
 */
public final class AmethystToolsListener implements Listener {

    /** PDC key stamped on every Amethyst Tool. */
    public static final NamespacedKey AMETHYST_KEY =
            NamespacedKey.fromString("versecore:amethyst");

    private final VerseCore plugin;

    public AmethystToolsListener(VerseCore plugin) {
        this.plugin = plugin;
    }

    // -----------------------------------------------------------------------
    // Public helper
    // -----------------------------------------------------------------------

    public static boolean isAmethyst(ItemStack item) {
        // Null and meta-less items return false rather than throwing; an item without meta cannot
        // carry the tag.
        if (item == null || !item.hasItemMeta()) return false;
        // A missing key reads as null, which Boolean.TRUE.equals treats as false, so only an
        // explicit true counts.
        return Boolean.TRUE.equals(item.getItemMeta().getPersistentDataContainer()
                .get(AMETHYST_KEY, PersistentDataType.BOOLEAN));
    }

    // -----------------------------------------------------------------------
    // Event handler
    // -----------------------------------------------------------------------

    /**
     * Removes Amethyst Tools from the player's drop list on death.
     * Controlled by {@code amethyst.self-destruct-on-death} in config.yml.
     */
    @EventHandler
    public void onDeath(PlayerDeathEvent event) {
        // If the key is absent from config.yml, self-destruct stays on.
        if (!plugin.getConfig().getBoolean("amethyst.self-destruct-on-death", true)) return;

        // Only matching stacks leave the drops list, so they never spawn as items; all other drops
        // are untouched.
        event.getDrops().removeIf(AmethystToolsListener::isAmethyst);
    }
}
