/*
 * Counts down to a periodic entity sweep, broadcasting warnings at fixed seconds before it. An
 * async task fires each second, and tick compares the time left against WARN_SECONDS. At zero,
 * startSweep snapshots the config flags, walks the allowed worlds on the global region scheduler,
 * and queues each removal on that entity's own scheduler. It then broadcasts the queued count and
 * restarts the countdown. The constructor starts the timer and shutdown cancels it.
 */
package me.pelvora.core.clearlag;

import io.papermc.paper.threadedregions.scheduler.ScheduledTask;

import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import me.pelvora.core.MessageService;
import me.pelvora.core.VerseCore;

import net.kyori.adventure.text.minimessage.MiniMessage;

import org.bukkit.Bukkit;
import org.bukkit.World;
import org.bukkit.entity.Entity;
import org.bukkit.entity.Item;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Player;
import org.bukkit.entity.Villager;

/** Periodically removes entities, warning the server first.
 *  Players are never removed; named mobs, villagers and exempt types are kept depending on config. */
public final class ClearLagManager {

    private static final MiniMessage MM = MiniMessage.miniMessage();
    private static final int[] WARN_SECONDS = {60, 30, 10, 5, 3, 2, 1};

    private final VerseCore plugin;
    private final MessageService msgs;

    private ScheduledTask task;
    private long nextClearAt;

    public ClearLagManager(VerseCore plugin, MessageService msgs) {
        this.plugin = plugin;
        this.msgs = msgs;
        // The deadline is set before the task starts, so the first tick never reads an unset
        // nextClearAt.
        resetTimer();
        start();
    }

    private void start() {
        if (!plugin.getConfig().getBoolean("clearlag.enabled", true)) return;
        task = Bukkit.getAsyncScheduler().runAtFixedRate(plugin, t -> tick(), 1, 1, TimeUnit.SECONDS);
    }

    private void resetTimer() {
        long minutes = plugin.getConfig().getLong("clearlag.interval-minutes", 20);
        nextClearAt = System.currentTimeMillis() + minutes * 60_000L;
    }

    private void tick() {
        // Integer division truncates; 30 999 ms left gives 30, so the 30-second warning fires on
        // that tick.
        long remainingSec = (nextClearAt - System.currentTimeMillis()) / 1000L;
        for (int warn : WARN_SECONDS) {
            if (remainingSec == warn) broadcastWarn(warn);
        }
        // Using <= 0 rather than == 0 means a late tick that overshoots the deadline still
        // triggers the sweep.
        if (remainingSec <= 0) {
            startSweep();
            resetTimer();
        }
    }

    private void broadcastWarn(int seconds) {
        Bukkit.getGlobalRegionScheduler().run(plugin, t ->
                Bukkit.broadcast(MM.deserialize(msgs.raw("clearlag.warn", "time", seconds))));
    }

    /** Snapshot of config flags needed by shouldRemove(), built once per sweep. */
    private record SweepConfig(Set<String> exemptTypes, boolean keepNamed, boolean keepVillagers,
                               boolean itemsOnly, List<String> worldNames) {}

    private void startSweep() {
        // global region (collect entities) -> entity schedulers (remove)
        SweepConfig cfg = new SweepConfig(
                new HashSet<>(plugin.getConfig().getStringList("clearlag.exempt-entity-types")),
                plugin.getConfig().getBoolean("clearlag.keep-named", true),
                plugin.getConfig().getBoolean("clearlag.keep-villagers", true),
                plugin.getConfig().getBoolean("clearlag.items-only", false),
                plugin.getConfig().getStringList("clearlag.worlds"));

        // This counts removals that were queued, not confirmed, and that number is what the done
        // message reports.
        AtomicInteger scheduled = new AtomicInteger();
        Bukkit.getGlobalRegionScheduler().execute(plugin, () -> {
            for (World world : Bukkit.getWorlds()) {
                // An empty clearlag.worlds list means every world is swept.
                if (!cfg.worldNames.isEmpty() && !cfg.worldNames.contains(world.getName())) continue;
                for (Entity entity : world.getEntities()) {
                    if (!shouldRemove(entity, cfg)) continue;
                    scheduled.incrementAndGet();
                    // Each removal runs on the entity's own scheduler, because the entity can
                    // belong to a region thread other than the global one.
                    entity.getScheduler().run(plugin, t -> entity.remove(), null);
                }
            }
            Bukkit.broadcast(MM.deserialize(msgs.raw("clearlag.done", "count", scheduled.get())));
        });
    }

    /**
     * Checks run in order and the first keep rule wins. A named zombie with keep-named on is kept.
     * A zombie is removed when items-only is off and its type is not exempt.
     */
    private static boolean shouldRemove(Entity entity, SweepConfig cfg) {
        if (entity instanceof Player) return false;
        if (cfg.keepNamed && entity.customName() != null) return false;
        if (cfg.keepVillagers && entity instanceof Villager) return false;
        if (cfg.exemptTypes.contains(entity.getType().name())) return false;
        // Living entities at zero health are skipped and left to finish dying.
        if (entity instanceof LivingEntity le && le.getHealth() <= 0) return false;
        // With items-only set, only dropped items are removable; otherwise every kind is.
        return !cfg.itemsOnly || entity instanceof Item;
    }

    public void shutdown() {
        // The task is null when clearlag is disabled, so the null check lets shutdown be called
        // either way.
        if (task != null) task.cancel();
    }
}
