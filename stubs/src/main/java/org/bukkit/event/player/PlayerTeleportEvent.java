// Stand-in for the Paper API (not the real project): a player is teleported; cancelling keeps them where they were.
// Teleports have their own handler list on a real server, so PlayerMoveEvent handlers never see them. The stand-in's
// dispatcher hands an event to every handler whose parameter type it is an instance of, so this class stands apart from
// PlayerMoveEvent to keep teleports away from move handlers.
package org.bukkit.event.player;

import org.bukkit.Location;
import org.bukkit.entity.Player;
import org.bukkit.event.Cancellable;

public class PlayerTeleportEvent extends PlayerEvent implements Cancellable {
    private final Location to;
    private boolean cancelled;

    public PlayerTeleportEvent(Player player, Location to) { super(player); this.to = to; }

    public Location getTo() { return to; }
    @Override public boolean isCancelled() { return cancelled; }
    @Override public void setCancelled(boolean cancel) { cancelled = cancel; }
}
