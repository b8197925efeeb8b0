// Stand-in for the Paper API (not the real project): a lifecycle event.
package io.papermc.paper.plugin.lifecycle.event;

public interface LifecycleEvent {
}
