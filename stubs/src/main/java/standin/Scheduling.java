// Stand-in for the Paper server (not the real project): every scheduler's tasks on one tick loop. A task due now runs when the
// current console line has been handled (drain); later ones when tick(n) reaches them.
package standin;

import io.papermc.paper.threadedregions.scheduler.AsyncScheduler;
import io.papermc.paper.threadedregions.scheduler.GlobalRegionScheduler;
import io.papermc.paper.threadedregions.scheduler.RegionScheduler;
import io.papermc.paper.threadedregions.scheduler.ScheduledTask;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.function.Consumer;
import java.util.function.Supplier;
import org.bukkit.World;
import org.bukkit.plugin.Plugin;

public final class Scheduling implements GlobalRegionScheduler, RegionScheduler, AsyncScheduler {

    final class Task implements ScheduledTask {
        final Plugin plugin; final Consumer<ScheduledTask> body; final Runnable retired; final Supplier<Boolean> gone;
        final long period; final long seq; long due; volatile boolean cancelled;
        Task(Plugin plugin, Consumer<ScheduledTask> body, Runnable retired, Supplier<Boolean> gone, long delay, long period) {
            this.plugin = plugin; this.body = body; this.retired = retired; this.gone = gone;
            this.period = period; this.due = tick + Math.max(0, delay);
            synchronized (tasks) { this.seq = nextSeq++; tasks.add(this); }
        }
        @Override public void cancel() { cancelled = true; }
    }

    private final List<Task> tasks = new ArrayList<>();
    private long nextSeq;
    private volatile long tick;

    /** Advances n ticks, running what falls due on each. */
    public void tick(int n) {
        for (int i = 0; i < n; i++) { tick++; drain(); }
    }

    /** Runs every task due at the current tick (also ones those tasks schedule for now). */
    public void drain() {
        while (true) {
            Task next = null;
            synchronized (tasks) {
                tasks.removeIf(t -> t.cancelled);
                for (Task t : tasks) if (t.due <= tick && (next == null || t.due < next.due || (t.due == next.due && t.seq < next.seq))) next = t;
                if (next == null) return;
                if (next.period > 0) next.due += next.period; else tasks.remove(next);
            }
            if (next.gone != null && next.gone.get()) {
                next.cancelled = true;
                synchronized (tasks) { tasks.remove(next); }
                if (next.retired != null) run(next, next.retired::run);
                continue;
            }
            Task t = next;
            run(t, () -> t.body.accept(t));
        }
    }

    private void run(Task t, Runnable r) {
        try { r.run(); } catch (Throwable e) {
            StandInServer.get().print("[log SEVERE] Task of " + t.plugin.getName() + " threw " + e);
            e.printStackTrace();
        }
    }

    Task schedule(Plugin p, Consumer<ScheduledTask> body, Runnable retired, Supplier<Boolean> gone, long delay, long period) {
        return new Task(p, body, retired, gone, delay, period);
    }

    void cancelAll() { synchronized (tasks) { tasks.clear(); } }

    static long ticks(long amount, TimeUnit unit) { return unit.toMillis(amount) / 50; }

    // global region
    @Override public void execute(Plugin plugin, Runnable run) { schedule(plugin, t -> run.run(), null, null, 0, 0); }
    /**
     * A task run this way goes at the next drain within the current tick, where Paper's global
     * scheduler waits one tick.
     */
    @Override public ScheduledTask run(Plugin plugin, Consumer<ScheduledTask> task) { return schedule(plugin, task, null, null, 0, 0); }
    @Override public ScheduledTask runAtFixedRate(Plugin plugin, Consumer<ScheduledTask> task, long initialDelayTicks, long periodTicks) {
        // A delay of 0 or less runs at once here and a period below 1 becomes 1, where Paper
        // throws IllegalArgumentException for either.
        return schedule(plugin, task, null, null, initialDelayTicks, Math.max(1, periodTicks));
    }

    // region
    @Override public void execute(Plugin plugin, World world, int chunkX, int chunkZ, Runnable run) { execute(plugin, run); }

    // async (runs on the tick loop too, so output stays in order)
    @Override public ScheduledTask runNow(Plugin plugin, Consumer<ScheduledTask> task) { return schedule(plugin, task, null, null, 0, 0); }
    /**
     * In this stub the task runs on the tick loop with time cut to whole 50 ms ticks (120 ms gives
     * 2), not on Paper's async threads by wall-clock time, and a period below 1 is raised to 1
     * instead of being rejected.
     */
    @Override public ScheduledTask runAtFixedRate(Plugin plugin, Consumer<ScheduledTask> task, long initialDelay, long period, TimeUnit unit) {
        return schedule(plugin, task, null, null, ticks(initialDelay, unit), Math.max(1, ticks(period, unit)));
    }
}
