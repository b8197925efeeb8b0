// Stand-in for the Paper server (not the real project): an entity's scheduler on the tick loop; once the entity is gone
// (a player who left, an entity removed) a due task runs its retired callback instead.
package standin;

import io.papermc.paper.threadedregions.scheduler.EntityScheduler;
import io.papermc.paper.threadedregions.scheduler.ScheduledTask;
import java.util.function.Consumer;
import org.bukkit.entity.Entity;
import org.bukkit.plugin.Plugin;

public final class StandInEntityScheduler implements EntityScheduler {
    private final Entity entity;

    public StandInEntityScheduler(Entity entity) { this.entity = entity; }

    private boolean gone() { return StandInServer.get().isRetired(entity); }

    private Scheduling s() { return StandInServer.get().scheduling(); }

    @Override public ScheduledTask run(Plugin plugin, Consumer<ScheduledTask> task, Runnable retired) {
        return gone() ? null : s().schedule(plugin, task, retired, this::gone, 0, 0);
    }
    @Override public ScheduledTask runDelayed(Plugin plugin, Consumer<ScheduledTask> task, Runnable retired, long delayTicks) {
        return gone() ? null : s().schedule(plugin, task, retired, this::gone, delayTicks, 0);
    }
    @Override public ScheduledTask runAtFixedRate(Plugin plugin, Consumer<ScheduledTask> task, Runnable retired, long initialDelayTicks, long periodTicks) {
        return gone() ? null : s().schedule(plugin, task, retired, this::gone, initialDelayTicks, Math.max(1, periodTicks));
    }
}
