// Stand-in for the Paper API (not the real project): a task queued on the stand-in server's tick loop.
package io.papermc.paper.threadedregions.scheduler;

import org.bukkit.plugin.Plugin;

public interface ScheduledTask {
    Plugin getOwningPlugin();
    void cancel();
    boolean isCancelled();
}
