// Stand-in for the Paper API (not the real project): a task queued on the stand-in server's tick loop.
package io.papermc.paper.threadedregions.scheduler;

public interface ScheduledTask {
    void cancel();
}
