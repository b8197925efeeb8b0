/*
 * Cancels player-versus-player damage between members of the same team unless that team has PvP
 * switched on, and clears a leaving player's pending team invites. Team membership comes from
 * HomeManager and the PvP flag from TeamMetaManager, so both must already hold the team for the
 * check to apply.
 */
package me.pelvora.core.team;

import me.pelvora.core.home.HomeManager;

import org.bukkit.entity.Entity;
import org.bukkit.entity.Player;
import org.bukkit.entity.Projectile;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.entity.EntityDamageByEntityEvent;
import org.bukkit.event.player.PlayerQuitEvent;

public final class TeamListener implements Listener {

    private final HomeManager homes;
    private final TeamMetaManager meta;

    public TeamListener(HomeManager homes, TeamMetaManager meta) {
        this.homes = homes;
        this.meta = meta;
    }

    @EventHandler(priority = EventPriority.HIGH, ignoreCancelled = true)
    public void onDamage(EntityDamageByEntityEvent event) {
        // Only damage to a player is examined; damage to mobs or other entities always passes
        // through.
        if (!(event.getEntity() instanceof Player victim)) return;

        Player attacker = resolveAttacker(event.getDamager());
        if (attacker == null) return;

        String teamA = homes.getTeamOf(attacker.getUniqueId());
        String teamB = homes.getTeamOf(victim.getUniqueId());
        // An attacker without a team, or two players on different teams, leaves the event
        // untouched; team names are compared exactly as HomeManager returns them.
        if (teamA == null || !teamA.equals(teamB)) return;
        if (meta.isPvpEnabled(teamA)) return; // friendly fire allowed — let event proceed

        event.setCancelled(true);
    }

    @EventHandler
    public void onQuit(PlayerQuitEvent event) {
        homes.purgePendingInvitesFor(event.getPlayer().getUniqueId());
    }

    private static Player resolveAttacker(Entity damager) {
        if (damager instanceof Player p) return p;
        // An arrow shot by a player counts as that player's hit, while a projectile from a mob or
        // dispenser yields null and the damage is ignored.
        if (damager instanceof Projectile proj && proj.getShooter() instanceof Player shooter) return shooter;
        return null;
    }
}
