package me.pelvora.core.settings;

import net.kyori.adventure.text.Component;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerQuitEvent;

/**
 * Filters join and quit broadcast messages per player.
 *
 * Strategy: intercept the event's message at HIGHEST priority, clear it,
 * then deliver it manually only to players who have the join-quit setting
 * enabled. The joining or quitting player never receives their own message.
 */
public final class SettingsListener implements Listener {

    private final SettingsManager settingsManager;

    public SettingsListener(SettingsManager settingsManager) {
        this.settingsManager = settingsManager;
    }

    // ══════════════════════════════════════════════════════════════════════
    //  Join
    // ══════════════════════════════════════════════════════════════════════

    @EventHandler(priority = EventPriority.HIGHEST)
    public void onPlayerJoin(PlayerJoinEvent event) {
        // HIGHEST runs after lower priorities have set the final text. A null message means it was
        // already suppressed, so there is nothing to pass on.
        Component msg = event.joinMessage();
        if (msg == null) return;
        // Clearing the event message stops the server's own broadcast; only the sends below
        // deliver it.
        event.joinMessage(null);
        broadcastToEligible(msg, event.getPlayer());
    }

    // ══════════════════════════════════════════════════════════════════════
    //  Quit
    // ══════════════════════════════════════════════════════════════════════

    @EventHandler(priority = EventPriority.HIGHEST)
    public void onPlayerQuit(PlayerQuitEvent event) {
        Component msg = event.quitMessage();
        if (msg == null) return;
        event.quitMessage(null);
        broadcastToEligible(msg, event.getPlayer());
    }

    // ══════════════════════════════════════════════════════════════════════
    //  Internal
    // ══════════════════════════════════════════════════════════════════════

    /**
     * Sends {@code message} to every online player except {@code source}
     * who has {@link Setting#JOIN_QUIT_MESSAGES} enabled.
     */
    private void broadcastToEligible(Component message, Player source) {
        for (Player p : Bukkit.getOnlinePlayers()) {
            // The source player is still online during both events, so it is skipped explicitly.
            if (p.equals(source)) continue;
            // Players with no stored settings get defaults (ON) created here, so they receive the
            // message.
            if (!settingsManager.get(p.getUniqueId(), Setting.JOIN_QUIT_MESSAGES)) continue;
            p.sendMessage(message);
        }
    }
}
