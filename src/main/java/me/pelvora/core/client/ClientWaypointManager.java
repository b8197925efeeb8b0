package me.pelvora.core.client;

import io.papermc.paper.threadedregions.scheduler.ScheduledTask;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import me.pelvora.core.VerseCore;
import me.pelvora.core.home.HomeManager;
import me.pelvora.core.team.TeamMetaManager;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.plugin.messaging.Messenger;

/**
 * Sends teammate positions as waypoints to players on Lunar or Feather clients,
 * over the configured per-client plugin-message channels.
 *
 * Design notes
 * ------------
 * - We send to a viewer only when that viewer is on Lunar or Feather.
 * - Cadence is configurable (default 1 s). Identical positions are de-duplicated
 *   within a short window.
 * - We read each player's location on their own entity scheduler (Folia safe)
 *   and assemble packets once all snapshots are in.
 * - onQuit sends a remove packet to the leaver's teammates immediately,
 *   regardless of cadence.
 */
public final class ClientWaypointManager implements Listener {

    /** Dedup cache entries older than this are pruned. This caps memory growth. */
    private static final long CACHE_TTL_MS = 60_000;
    /** If the same target hasn't moved in this many ms, don't re-send. */
    private static final long DEDUP_WINDOW_MS = 5_000;

    private final VerseCore plugin;
    private final HomeManager homes;
    private final TeamMetaManager teamMeta;
    private final ClientRegistry registry;

    private final String lunarChannel;
    private final String featherChannel;
    private final boolean lunarEnabled;
    private final boolean featherEnabled;

    /** (viewer, mate) pair key -> {last-sent packed position, send time}. Stops us from
     *  re-sending identical data every tick. */
    private final ConcurrentHashMap<Long, long[]> lastSentPos = new ConcurrentHashMap<>();

    private ScheduledTask task;

    public ClientWaypointManager(VerseCore plugin, HomeManager homes,
                                 TeamMetaManager teamMeta, ClientRegistry registry) {
        this.plugin = plugin;
        this.homes = homes;
        this.teamMeta = teamMeta;
        this.registry = registry;

        // Config is read once here; later changes need a new instance.
        this.lunarEnabled   = plugin.getConfig().getBoolean("waypoints.lunar.enabled", true);
        this.featherEnabled = plugin.getConfig().getBoolean("waypoints.feather.enabled", true);
        this.lunarChannel   = plugin.getConfig().getString("waypoints.lunar.channel", "lunar:custom_channels");
        this.featherChannel = plugin.getConfig().getString("waypoints.feather.channel", "feather:waypoints");

        registerChannels();
        startBroadcastLoop();
    }

    private void registerChannels() {
        Messenger messenger = Bukkit.getMessenger();
        if (lunarEnabled)   safeRegister(messenger, lunarChannel,   "Lunar");
        if (featherEnabled) safeRegister(messenger, featherChannel, "Feather");
    }

    private void safeRegister(Messenger messenger, String channel, String label) {
        try {
            // A malformed channel name throws IllegalArgumentException. It is caught so the other
            // client's channel can still register.
            messenger.registerOutgoingPluginChannel(plugin, channel);
            // Incoming messages on this channel are ignored.
            messenger.registerIncomingPluginChannel(plugin, channel, (ch, player, message) -> {});
            plugin.getLogger().info("[Waypoints] " + label + " channel registered: " + channel);
        } catch (IllegalArgumentException ex) {
            plugin.getLogger().warning("[Waypoints] Could not register "
                    + label + " channel '" + channel + "': " + ex.getMessage());
        }
    }

    private void startBroadcastLoop() {
        // With both clients off no task is scheduled, and task stays null for shutdown().
        if (!lunarEnabled && !featherEnabled) return;

        long intervalTicks = plugin.getConfig().getLong("waypoints.update-interval-ticks", 20);
        // Convert ticks to ms for the async scheduler; floor at 250 ms.
        long ms = Math.max(250, intervalTicks * 50L);
        task = Bukkit.getAsyncScheduler().runAtFixedRate(plugin, t -> broadcastTick(),
                ms, ms, TimeUnit.MILLISECONDS);
    }

    public void shutdown() {
        if (task != null) task.cancel();
        Messenger messenger = Bukkit.getMessenger();
        // This unregisters every channel of this plugin, both clients at once.
        try { messenger.unregisterOutgoingPluginChannel(plugin); } catch (Exception ignored) {}
        try { messenger.unregisterIncomingPluginChannel(plugin); } catch (Exception ignored) {}
        lastSentPos.clear();
    }

    // ---------- Broadcast tick ----------

    /**
     * Single tick. Builds a snapshot of each team member's position (on its
     * own entity scheduler), then fans out per-teammate packets to viewers
     * once every snapshot task has finished or been retired.
     */
    private void broadcastTick() {
        // Pruning each tick bounds lastSentPos to pairs sent within the last 60 s.
        pruneStaleCacheEntries();

        List<Player> online = new ArrayList<>(Bukkit.getOnlinePlayers());
        if (online.isEmpty()) return;

        // Only snapshot players that belong to a team.
        List<Player> candidates = new ArrayList<>(online.size());
        for (Player p : online) {
            if (homes.getTeamOf(p.getUniqueId()) != null) candidates.add(p);
        }
        if (candidates.isEmpty()) return;

        ConcurrentHashMap<UUID, MateSnapshot> snapshots = new ConcurrentHashMap<>();
        // pending starts at the candidate count. Each task decrements exactly once, in finally, in
        // the retired callback, or here when the player's scheduler is already retired, so
        // dispatchAll runs once, after the last one.
        AtomicInteger pending = new AtomicInteger(candidates.size());

        for (Player p : candidates) {
            UUID id = p.getUniqueId();
            String name = p.getName();
            if (p.getScheduler().run(plugin, t -> {
                // Any failure leaves this player out of snapshots. The finally still counts down
                // so the fan-out is not stalled.
                try {
                    Location loc = p.getLocation();
                    // A location without a world is reported as "world".
                    String world = loc.getWorld() != null ? loc.getWorld().getName() : "world";
                    snapshots.put(id, new MateSnapshot(name, world,
                            loc.getBlockX(), loc.getBlockY(), loc.getBlockZ()));
                } catch (Throwable ignored) {
                } finally {
                    if (pending.decrementAndGet() == 0) dispatchAll(snapshots);
                }
            }, () -> {
                // retired
                if (pending.decrementAndGet() == 0) dispatchAll(snapshots);
            }) == null && pending.decrementAndGet() == 0) dispatchAll(snapshots);
        }
    }

    /** Pushes one upsert packet per (viewer, teammate) pair onto that viewer's
     *  own entity scheduler. Both client channels are supported in parallel. */
    private void dispatchAll(Map<UUID, MateSnapshot> snapshots) {
        for (Map.Entry<UUID, MateSnapshot> entry : snapshots.entrySet()) {
            UUID viewerId = entry.getKey();
            // Viewers come from the snapshot keys, so only teamed players whose snapshot succeeded
            // receive waypoints.
            Player viewer = Bukkit.getPlayer(viewerId);
            if (viewer == null || !viewer.isOnline()) continue;

            // The client flags are captured here; the send task uses these values even if the
            // client unregisters before it runs.
            boolean viewerLunar = lunarEnabled && registry.isUsing(viewerId, ClientType.LUNAR);
            boolean viewerFeather = featherEnabled && registry.isUsing(viewerId, ClientType.FEATHER);
            if (!viewerLunar && !viewerFeather) continue;

            String team = homes.getTeamOf(viewerId);
            if (team == null) continue;
            Set<UUID> mates = teamMeta.getMembers(team);
            if (mates.isEmpty()) continue;

            List<byte[]> packets = buildPacketsFor(viewerId, mates, snapshots);
            if (packets.isEmpty()) continue;

            // Each packet goes out on both channels when the viewer registered both.
            viewer.getScheduler().run(plugin, t -> {
                for (byte[] p : packets) {
                    if (viewerLunar)   safeSend(viewer, lunarChannel, p);
                    if (viewerFeather) safeSend(viewer, featherChannel, p);
                }
            }, null);
        }
    }

    /** Per-viewer packet list, applying the dedup window against last-sent data. */
    private List<byte[]> buildPacketsFor(UUID viewerId, Set<UUID> mates,
                                         Map<UUID, MateSnapshot> snapshots) {
        long now = System.currentTimeMillis();
        List<byte[]> packets = new ArrayList<>(Math.min(mates.size(), 8));
        for (UUID mateId : mates) {
            // A viewer never gets a waypoint for themselves.
            if (mateId.equals(viewerId)) continue;
            MateSnapshot ms = snapshots.get(mateId);
            if (ms == null) continue; // mate not online or not yet snapshot

            long packed = ((long) ms.x & 0xFFFFFFFFL)
                        | (((long) ms.y & 0xFFFFL) << 32)
                        | (((long) ms.z & 0xFFFFFFFFL) << 48);
            long key = pairKey(viewerId, mateId);
            long[] cache = lastSentPos.get(key);
            // An unchanged position is sent again once 5 s have passed, so a still mate's marker
            // is refreshed about every 5 s.
            if (cache != null && cache[0] == packed && (now - cache[1]) < DEDUP_WINDOW_MS) {
                // identical to last send within the dedup window -> skip
                continue;
            }
            // The cache is updated before the send is queued, so a send that fails or never runs
            // still suppresses repeats for the window.
            lastSentPos.put(key, new long[]{packed, now});

            // Owner and label both carry the mate's name; onQuit's remove packet uses the same
            // pair.
            packets.add(WaypointPayload.encode(
                    ms.name, ms.name, ms.world, ms.x, ms.y, ms.z,
                    colorForTeammate(mateId), true,
                    WaypointPayload.Action.UPSERT));
        }
        return packets;
    }

    private void pruneStaleCacheEntries() {
        long cutoff = System.currentTimeMillis() - CACHE_TTL_MS;
        // v[1] is the send time.
        lastSentPos.values().removeIf(v -> v[1] < cutoff);
    }

    /** Guarded send. IllegalArgumentException is dropped silently;
     *  other errors are logged at fine level. */
    private void safeSend(Player viewer, String channel, byte[] payload) {
        try { viewer.sendPluginMessage(plugin, channel, payload); }
        catch (IllegalArgumentException ignored) {
        } catch (Exception ex) {
            plugin.getLogger().fine("[Waypoints] Send to " + viewer.getName()
                    + " on " + channel + " failed: " + ex.getMessage());
        }
    }

    private static long pairKey(UUID viewer, UUID mate) {
        return viewer.getMostSignificantBits() ^ Long.rotateLeft(mate.getLeastSignificantBits(), 17);
    }

    /** Deterministic 24-bit RGB color for a teammate. Keeps marker colors stable
     *  across viewers and ticks. */
    private static int colorForTeammate(UUID uuid) {
        int h = uuid.hashCode();
        // Each channel is 0x60 plus a hash byte mod 0xA0, so it falls in 0x60–0xFF. Byte 0x9F
        // gives 0xFF; byte 0xFF gives 0x60 + 0x5F = 0xBF.
        int r = 0x60 + (((h >> 16) & 0xFF) % 0xA0);
        int g = 0x60 + (((h >>  8) & 0xFF) % 0xA0);
        int b = 0x60 + (((h      ) & 0xFF) % 0xA0);
        return (r << 16) | (g << 8) | b;
    }

    // ---------- Quit cleanup ----------

    /** When a player disconnects, immediately tell their teammates to remove them. */
    @EventHandler(priority = EventPriority.MONITOR)
    public void onQuit(PlayerQuitEvent event) {
        // Matches the broadcast loop: with both clients off, nothing is sent.
        if (!lunarEnabled && !featherEnabled) return;

        UUID leaverId = event.getPlayer().getUniqueId();
        String leaverName = event.getPlayer().getName();
        String team = homes.getTeamOf(leaverId);
        if (team == null) return;

        // Encoded once and shared by every mate.
        byte[] removal = WaypointPayload.encodeRemove(leaverName, leaverName);
        Set<UUID> mates = teamMeta.getMembers(team);
        for (UUID mateId : mates) {
            if (mateId.equals(leaverId)) continue;
            Player mate = Bukkit.getPlayer(mateId);
            if (mate == null || !mate.isOnline()) continue;
            boolean useLunar = lunarEnabled && registry.isUsing(mateId, ClientType.LUNAR);
            boolean useFeather = featherEnabled && registry.isUsing(mateId, ClientType.FEATHER);
            if (!useLunar && !useFeather) continue;

            // Sent on the mate's own scheduler, outside the cadence and the dedup cache.
            mate.getScheduler().run(plugin, t -> {
                if (useLunar)   safeSend(mate, lunarChannel, removal);
                if (useFeather) safeSend(mate, featherChannel, removal);
            }, null);
        }
    }

    /**
     * Block coordinates, read on the player's own entity scheduler.
     */
    private record MateSnapshot(String name, String world, int x, int y, int z) {}
}
