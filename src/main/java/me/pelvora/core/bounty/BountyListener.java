package me.pelvora.core.bounty;

import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.entity.PlayerDeathEvent;

/**
 * Pays the bounty on a player to whoever killed them.
 */
public final class BountyListener implements Listener {

    private final BountyManager bountyManager;

    public BountyListener(BountyManager bountyManager) {
        this.bountyManager = bountyManager;
    }

    @EventHandler
    public void onDeath(PlayerDeathEvent event) {
        Player victim = event.getEntity();
        Player killer = victim.getKiller();
        // Only a death at another player's hands collects; collectBounty ignores victims without
        // a bounty.
        if (killer == null || killer.equals(victim)) return;
        bountyManager.collectBounty(killer, victim);
    }
}
