package me.pelvora.core.stats;

import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.entity.PlayerDeathEvent;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerQuitEvent;

/**
 * Feeds {@link StatsManager}: playtime sessions from joins and quits, deaths and kills from player
 * deaths.
 */
public final class StatsListener implements Listener {

    private final StatsManager stats;

    public StatsListener(StatsManager stats) {
        this.stats = stats;
    }

    @EventHandler
    public void onJoin(PlayerJoinEvent event) {
        stats.onJoin(event.getPlayer().getUniqueId());
    }

    @EventHandler
    public void onQuit(PlayerQuitEvent event) {
        stats.onQuit(event.getPlayer().getUniqueId());
    }

    @EventHandler
    public void onDeath(PlayerDeathEvent event) {
        Player victim = event.getEntity();
        stats.addDeath(victim.getUniqueId());
        // The kill counts only for a player other than the victim.
        Player killer = victim.getKiller();
        if (killer != null && !killer.equals(victim)) stats.addKill(killer.getUniqueId());
    }
}
