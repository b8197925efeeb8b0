// Stand-in for the Paper API (not the real project): a kind of lifecycle event, named.
package io.papermc.paper.plugin.lifecycle.event.types;

import io.papermc.paper.plugin.lifecycle.event.LifecycleEvent;

public final class LifecycleEventType<O, E extends LifecycleEvent> {
}
