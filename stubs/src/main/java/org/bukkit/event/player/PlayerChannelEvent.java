// Stand-in for the Paper API (not the real project): a player's client registered or unregistered a plugin channel.
package org.bukkit.event.player;

import org.bukkit.entity.Player;

public abstract class PlayerChannelEvent extends PlayerEvent {
    private final String channel;
    public PlayerChannelEvent(Player player, String channel) { super(player); this.channel = channel; }
    public final String getChannel() { return channel; }
}
