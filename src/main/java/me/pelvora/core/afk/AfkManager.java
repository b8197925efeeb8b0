package me.pelvora.core.afk;

import io.papermc.paper.threadedregions.scheduler.ScheduledTask;

import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import me.pelvora.core.MessageService;
import me.pelvora.core.VerseCore;
import me.pelvora.core.economy.EconomyManager;
import me.pelvora.core.settings.Setting;
import me.pelvora.core.settings.SettingsManager;
import me.pelvora.core.shards.ShardsManager;

import org.bukkit.Location;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.entity.Player;

/**
 * Manages the optional AFK Zone – a configurable cuboid region that
 * automatically grants periodic coin and shard rewards to players who remain
 * inside it for a configurable amount of time.
 *
 * Wait for configured seconds, then pay out a fixed amount.
 * The timer resets after each payout so the reward repeats indefinitely
 * while the player stays in the zone.
 *
 * Folia compatibility:
 *   - Periodic ticks are scheduled via the player's EntityScheduler, so
 *     rewards and messages are handled on the player's own thread.
 *
 * Configuration (config.yml):
 * <pre>
 * afk-zone:
 *   enabled: false
 *   world: world
 *   pos1:
 *     x: 0.0
 *     y: 64.0
 *     z: 0.0
 *   pos2:
 *     x: 100.0
 *     y: 80.0
 *     z: 100.0
 *   time-seconds: 300
 *   reward-amount: 100
 *   reward-shards: 0
 * </pre>
 */
public final class AfkManager {

    private final VerseCore         plugin;
    private final EconomyManager    economy;
    private final ShardsManager     shards;
    private final MessageService    msgs;

    // ── Zone bounds (normalised: min/max computed from pos1/pos2) ────────────
    private volatile boolean enabled = false;
    private volatile String  worldName = "world";
    private volatile double  minX, minY, minZ;
    private volatile double  maxX, maxY, maxZ;
    private volatile long    timeSeconds = 300L;
    private volatile long    rewardCoins = 100L;
    private volatile long    rewardShards = 0L;

    // uuid → seconds remaining until next payout
    private final ConcurrentHashMap<UUID, Long>          remaining = new ConcurrentHashMap<>();
    // uuid → repeating task handle (so we can cancel on exit / disable)
    private final ConcurrentHashMap<UUID, ScheduledTask> tasks     = new ConcurrentHashMap<>();

    public AfkManager(VerseCore plugin, EconomyManager economy, ShardsManager shards,
                      MessageService msgs) {
        this.plugin  = plugin;
        this.economy = economy;
        this.shards  = shards;
        this.msgs    = msgs;
        loadConfig();
    }

    // ── Config ────────────────────────────────────────────────────────────────

    /** (Re-)load zone configuration. Safe to call on /versecore reload. */
    public void loadConfig() {
        // Running timers are stopped before the new values are read, so no task keeps counting
        // with old settings. Players already in the zone get a timer again only on their next
        // enterZone().
        stopAll(); // clean up any running timers against old config first

        ConfigurationSection cfg = plugin.getConfig().getConfigurationSection("afk-zone");
        // When the section is missing, the zone is only disabled. The other fields keep their
        // previous values.
        if (cfg == null) {
            enabled = false;
            plugin.getLogger().warning("[AfkManager] 'afk-zone' section missing in config.yml – zone disabled.");
            return;
        }

        enabled     = cfg.getBoolean("enabled", false);
        worldName   = cfg.getString("world", "world");
        // These values are not range-checked. With time-seconds at 0 or below, every one-second
        // tick clamps to 0 and pays out.
        timeSeconds = cfg.getLong("time-seconds", 300L);
        rewardCoins = cfg.getLong("reward-amount", 100L);
        rewardShards = cfg.getLong("reward-shards", 0L);

        // A missing coordinate reads as 0.0.
        double x1 = cfg.getDouble("pos1.x");
        double y1 = cfg.getDouble("pos1.y");
        double z1 = cfg.getDouble("pos1.z");
        double x2 = cfg.getDouble("pos2.x");
        double y2 = cfg.getDouble("pos2.y");
        double z2 = cfg.getDouble("pos2.z");

        // Normalise so min/max is always correct regardless of pos1/pos2 order
        minX = Math.min(x1, x2); maxX = Math.max(x1, x2);
        minY = Math.min(y1, y2); maxY = Math.max(y1, y2);
        minZ = Math.min(z1, z2); maxZ = Math.max(z1, z2);

        if (enabled) {
            plugin.getLogger().info("[AfkManager] AFK Zone loaded: world=" + worldName
                    + " (" + minX + "," + minY + "," + minZ + ")"
                    + " → (" + maxX + "," + maxY + "," + maxZ + ")"
                    + " | coins=" + rewardCoins + "  shards=" + rewardShards + "  every " + timeSeconds + "s");
        }
    }

    public boolean isEnabled() { return enabled; }

    /** Returns {@code true} if the player currently has an active AFK timer running. */
    public boolean isTracked(UUID uuid) { return tasks.containsKey(uuid); }

    // ── Zone detection ────────────────────────────────────────────────────────

    public boolean isInZone(Location loc) {
        // Bounds are inclusive on both ends. The world must match by exact name.
        if (!enabled || loc.getWorld() == null)         return false;
        if (!loc.getWorld().getName().equals(worldName)) return false;
        double x = loc.getX(), y = loc.getY(), z = loc.getZ();
        return x >= minX && x <= maxX
            && y >= minY && y <= maxY
            && z >= minZ && z <= maxZ;
    }

    // ── Enter / leave ─────────────────────────────────────────────────────────

    /** Called when a player enters the zone. Starts their AFK timer if not already running. */
    public void enterZone(Player player) {
        UUID uuid = player.getUniqueId();
        // Each player has at most one timer. Re-entering while tracked does not reset the
        // countdown.
        if (tasks.containsKey(uuid)) return; // already running

        // The countdown starts at the full interval.
        remaining.put(uuid, timeSeconds);
        msgs.send(player, "afk-zone.entered", "time", timeSeconds);

        // Repeating task: tick every second, fire reward when countdown hits zero
        ScheduledTask task = player.getScheduler().runAtFixedRate(plugin, t -> {
            // The countdown is decremented and clamped at 0. With 300 s, the first tick after 20
            // ticks shows 299, and the payout comes on the 300th tick, 300 s after entry.
            long left = remaining.compute(uuid, (k, v) -> v != null ? Math.max(0L, v - 1L) : 0L);

            SettingsManager sm = plugin.getSettingsManager();
            // Without a SettingsManager, the action bar is shown by default.
            boolean notif = sm == null || sm.get(uuid, Setting.AFK_NOTIFICATIONS);
            if (notif) msgs.sendActionBar(player, "afk-zone.actionbar", "time", left);

            if (left == 0L) {
                // Payout
                remaining.put(uuid, timeSeconds); // reset for next cycle
                // A zero or negative reward skips both the deposit and its message.
                if (rewardCoins > 0) {
                    economy.deposit(uuid, rewardCoins);
                    // Coins are formatted with grouping separators, so 1000 shows as "1,000".
                    msgs.send(player, "afk-zone.reward", "amount", String.format("%,d", rewardCoins));
                }
                if (rewardShards > 0) {
                    shards.addShards(uuid, rewardShards);
                    msgs.send(player, "afk-zone.reward-shards", "amount", rewardShards);
                }
            }
        }, () -> cleanUp(uuid), 20L, 20L);

        // The retired callback runs cleanUp(). A null return means no task was scheduled, so
        // nothing is stored and isTracked() stays false.
        if (task != null) tasks.put(uuid, task);
    }

    /** Called when a player leaves the zone. Cancels their timer and notifies them. */
    public void leaveZone(Player player) {
        // Only tracked players get the leave message.
        if (!tasks.containsKey(player.getUniqueId())) return; // not tracked
        cleanUp(player.getUniqueId());
        msgs.send(player, "afk-zone.left");
    }

    /** Stops a player's AFK timer silently, without sending the leave message. */
    public void stopTimer(UUID uuid) {
        cleanUp(uuid);
    }

    /** Cancels all timers and clears state. */
    public void stopAll() {
        // All handles are cancelled before the map is cleared, so no task is left running without
        // a reference.
        tasks.values().forEach(ScheduledTask::cancel);
        tasks.clear();
        remaining.clear();
    }

    private void cleanUp(UUID uuid) {
        // Removing the task first makes repeated calls harmless. This matters because the method
        // also serves as the task's retired callback.
        ScheduledTask t = tasks.remove(uuid);
        if (t != null) t.cancel();
        remaining.remove(uuid);
    }
}
