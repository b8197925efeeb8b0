package me.pelvora.core.util;

import org.bukkit.Bukkit;
import org.bukkit.OfflinePlayer;
import org.bukkit.entity.Player;

/**
 * Resolves typed player names to players, online or previously seen.
 */
public final class PlayerLookup {

    private PlayerLookup() {}

    /** The online player with this name, else a player the server has seen; null when none. */
    public static OfflinePlayer resolve(String name) {
        Player online = Bukkit.getPlayerExact(name);
        if (online != null) return online;
        return Bukkit.getOfflinePlayerIfCached(name);
    }

    /** The player's known name, or the fallback when the server has none. */
    public static String displayName(OfflinePlayer player, String fallback) {
        String name = player.getName();
        return name != null ? name : fallback;
    }
}
