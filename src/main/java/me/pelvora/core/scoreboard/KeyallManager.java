package me.pelvora.core.scoreboard;

import io.papermc.paper.threadedregions.scheduler.ScheduledTask;

import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicLong;

import me.pelvora.core.VerseCore;

import net.kyori.adventure.text.minimessage.MiniMessage;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;

/**
 * Manages the automatic Keyall timer.
 * Ticks on an async background thread; all Bukkit API calls (broadcast, key
 * delivery) are dispatched to the global region scheduler so they are valid
 * on Folia.
 */
public final class KeyallManager {

    private static final MiniMessage MM = MiniMessage.miniMessage();

    private final VerseCore plugin;
    /** Atomic so the async task writes and all reader threads see consistent values. */
    private final AtomicLong secondsRemaining = new AtomicLong();
    private ScheduledTask task;

    public KeyallManager(VerseCore plugin) {
        this.plugin = plugin;
        // The counter must be loaded before the task starts, otherwise the first tick would
        // decrement from zero and fire at once.
        reset();
        start();
    }

    private void start() {
        task = Bukkit.getAsyncScheduler().runAtFixedRate(plugin, t -> {
            // One decrement per one-second tick. For example, 60 minutes gives 3600, so the keyall
            // fires on the 3600th tick. A configured interval of 0 or less reaches zero on the
            // first decrement, so it fires on every tick.
            if (secondsRemaining.decrementAndGet() <= 0) {
                trigger();
                reset();
            }
        }, 1000L, 1000L, TimeUnit.MILLISECONDS);
    }

    /**
     * Fires the keyall event: broadcasts a message and distributes crate keys
     * to every online player.  {@code Bukkit.broadcast} and
     * {@code Bukkit.dispatchCommand} are both dispatched to the global region
     * thread so this is safe to call from any thread.
     */
    public void trigger() {
        // Config values are read on the calling thread and captured by the lambda below, so the
        // global-region task works with one consistent set.
        String broadcast = plugin.getConfig().getString("keyall.broadcast-message",
                "<gold>[VerseCore] ✦ Keyall triggered!</gold>");
        String defaultCrate = plugin.getConfig().getString("keyall.timer-crate", "common");
        String cmdTemplate  = plugin.getConfig().getString("keyall.reward-command",
                "crate key give {player} {crate} 1");

        Bukkit.getGlobalRegionScheduler().run(plugin, t -> {
            Bukkit.broadcast(MM.deserialize(broadcast));
            for (Player p : Bukkit.getOnlinePlayers()) {
                // Each player gets their own command built from the template, e.g. "crate key give
                // Steve common 1".
                String cmd = cmdTemplate
                        .replace("{player}", p.getName())
                        .replace("{crate}",  defaultCrate);
                Bukkit.dispatchCommand(Bukkit.getConsoleSender(), cmd);
            }
        });
    }

    /** Resets the timer from the configured interval. */
    public void reset() {
        long minutes = plugin.getConfig().getLong("keyall.interval-minutes", 60);
        secondsRemaining.set(minutes * 60L);
    }

    /** @return formatted time string (HH:mm:ss or MM:ss) */
    public String getFormatted() {
        // Clamped because the counter can sit at or below zero between the decrement and the
        // reset. For example, 3725 shows as 01:02:05 and 125 as 02:05.
        long total = Math.max(0, secondsRemaining.get());
        long h = total / 3600;
        long m = (total % 3600) / 60;
        long s = total % 60;
        return h > 0
                ? String.format("%02d:%02d:%02d", h, m, s)
                : String.format("%02d:%02d", m, s);
    }

    /** Stops the timer task. */
    public void stop() {
        if (task != null) task.cancel();
    }
}
