// Stand-in for the Paper API (not the real project): a player is teleported; cancelling keeps them where they were.
// Teleports have their own handler list on a real server, so PlayerMoveEvent handlers never see them. The stand-in's
// dispatcher hands an event to every handler whose parameter type it is an instance of, so this class stands apart from
// PlayerMoveEvent (same members) to keep teleports away from move handlers.
package org.bukkit.event.player;

import org.bukkit.Location;
import org.bukkit.entity.Player;
import org.bukkit.event.Cancellable;

public class PlayerTeleportEvent extends PlayerEvent implements Cancellable {
    public enum TeleportCause { PLUGIN, COMMAND, ENDER_PEARL, NETHER_PORTAL, END_PORTAL, SPECTATE, UNKNOWN }

    private final TeleportCause cause;
    private Location from, to;
    private boolean cancelled;

    public PlayerTeleportEvent(Player player, Location from, Location to, TeleportCause cause) {
        super(player); this.from = from; this.to = to; this.cause = cause;
    }

    public TeleportCause getCause() { return cause; }
    public Location getFrom() { return from; }
    public void setFrom(Location from) { this.from = from; }
    public Location getTo() { return to; }
    public void setTo(Location to) { this.to = to; }
    @Override public boolean isCancelled() { return cancelled; }
    @Override public void setCancelled(boolean cancel) { cancelled = cancel; }
}
