// Stand-in for the Paper API (not the real project): a connected player.
package org.bukkit.entity;

import java.util.Set;
import net.kyori.adventure.text.Component;
import org.bukkit.Location;
import org.bukkit.OfflinePlayer;
import org.bukkit.Sound;
import org.bukkit.command.CommandSender;
import org.bukkit.plugin.Plugin;
import org.bukkit.scoreboard.Scoreboard;

/**
 * Declares only a subset of Paper's Player; game mode, flight and experience methods are absent
 * here.
 */
public interface Player extends HumanEntity, OfflinePlayer, CommandSender {
    String getName();
    void sendMessage(Component message);
    void sendActionBar(Component message);
    void sendPlayerListHeaderAndFooter(Component header, Component footer);
    void playSound(Location location, Sound sound, float volume, float pitch);
    Component displayName();
    int getPing();
    boolean performCommand(String command);
    boolean hasPermission(String node);
    Scoreboard getScoreboard();
    void setScoreboard(Scoreboard scoreboard);
    void sendPluginMessage(Plugin source, String channel, byte[] message);
    Set<String> getListeningPluginChannels();
}
