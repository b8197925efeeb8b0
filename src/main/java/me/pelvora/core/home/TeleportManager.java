package me.pelvora.core.home;

import io.papermc.paper.threadedregions.scheduler.ScheduledTask;

import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import me.pelvora.core.MessageService;
import me.pelvora.core.VerseCore;

import org.bukkit.Location;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerMoveEvent;
import org.bukkit.event.player.PlayerQuitEvent;

/**
 * The plugin's one teleport path (homes, team homes, warps, menus, RTP).
 *
 * <p>With {@code teleport.warmup-seconds} above 0 the teleport waits that long on the player's
 * own scheduler and is cancelled when the player walks into another block or quits. A new
 * request replaces a pending one.
 */
public final class TeleportManager implements Listener {

    private final VerseCore      plugin;
    private final MessageService msgs;
    /** Player → their pending warm-up task. */
    private final ConcurrentHashMap<UUID, ScheduledTask> pending = new ConcurrentHashMap<>();

    public TeleportManager(VerseCore plugin, MessageService msgs) {
        this.plugin = plugin;
        this.msgs   = msgs;
    }

    public void initiateTeleport(Player player, Location dest, String label) {
        cancelPending(player.getUniqueId());
        // Read on every call so /versecore reload takes effect.
        int seconds = plugin.getConfig().getInt("teleport.warmup-seconds", 3);
        if (seconds <= 0) {
            teleport(player, dest, label);
            return;
        }
        msgs.send(player, "teleport.warmup", "destination", label, "seconds", seconds);
        UUID id = player.getUniqueId();
        ScheduledTask task = player.getScheduler().runDelayed(plugin, t -> {
            // Nothing is pending once a move or quit has cancelled the warm-up.
            if (pending.remove(id) == null) return;
            teleport(player, dest, label);
        }, () -> pending.remove(id), seconds * 20L);
        if (task != null) pending.put(id, task);
    }

    private void teleport(Player player, Location dest, String label) {
        player.teleportAsync(dest).thenAccept(ok -> {
            if (ok) msgs.send(player, "teleport.success", "destination", label);
        });
    }

    private boolean cancelPending(UUID id) {
        ScheduledTask task = pending.remove(id);
        if (task == null) return false;
        task.cancel();
        return true;
    }

    /** Looking around or moving inside the same block keeps the warm-up. */
    @EventHandler(priority = EventPriority.MONITOR, ignoreCancelled = true)
    public void onMove(PlayerMoveEvent event) {
        if (!pending.containsKey(event.getPlayer().getUniqueId())) return;
        Location from = event.getFrom();
        Location to   = event.getTo();
        if (from.getBlockX() == to.getBlockX() && from.getBlockY() == to.getBlockY()
                && from.getBlockZ() == to.getBlockZ() && from.getWorld() == to.getWorld()) return;
        if (cancelPending(event.getPlayer().getUniqueId())) {
            msgs.send(event.getPlayer(), "teleport.cancelled-moved");
        }
    }

    @EventHandler
    public void onQuit(PlayerQuitEvent event) {
        cancelPending(event.getPlayer().getUniqueId());
    }
}
