// Stand-in for the Paper API (not the real project): a player's client registered a plugin channel.
package org.bukkit.event.player;

import org.bukkit.entity.Player;

public class PlayerRegisterChannelEvent extends PlayerChannelEvent {
    public PlayerRegisterChannelEvent(Player player, String channel) { super(player, channel); }
}
