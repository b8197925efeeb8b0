// Stand-in for the Paper API (not the real project): a player is leaving; the quit message goes to everyone else online afterwards.
package org.bukkit.event.player;

import net.kyori.adventure.text.Component;
import org.bukkit.entity.Player;

public class PlayerQuitEvent extends PlayerEvent {
    private Component quitMessage;
    public PlayerQuitEvent(Player player, Component quitMessage) { super(player); this.quitMessage = quitMessage; }
    public Component quitMessage() { return quitMessage; }
    public void quitMessage(Component message) { this.quitMessage = message; }
}
