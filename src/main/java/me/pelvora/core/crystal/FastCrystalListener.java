package me.pelvora.core.crystal;

import me.pelvora.core.VerseCore;

import org.bukkit.Location;
import org.bukkit.entity.EnderCrystal;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.entity.EntityDamageByEntityEvent;

/**
 * Fast crystals: an end crystal struck by a player goes off at once. The hit is cancelled, the
 * crystal removed and its explosion made where it stood, credited to the player.
 */
public final class FastCrystalListener implements Listener {

    /** Power of a vanilla end crystal explosion. */
    private static final float CRYSTAL_POWER = 6.0F;

    private final VerseCore plugin;

    public FastCrystalListener(VerseCore plugin) {
        this.plugin = plugin;
    }

    @EventHandler(priority = EventPriority.HIGH, ignoreCancelled = true)
    public void onCrystalHit(EntityDamageByEntityEvent event) {
        if (!(event.getEntity() instanceof EnderCrystal crystal)) return;
        if (!(event.getDamager() instanceof Player player)) return;

        // Cancelled so the server does not explode the crystal a second time.
        event.setCancelled(true);
        Location loc = crystal.getLocation();
        crystal.remove();
        loc.getWorld().createExplosion(loc, CRYSTAL_POWER, false, true, player);
    }
}
