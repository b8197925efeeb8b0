// Stand-in for the Paper API (not the real project): a plugin's lifecycle handlers, fired by the stand-in server.
package io.papermc.paper.plugin.lifecycle.event;

import io.papermc.paper.plugin.lifecycle.event.handler.LifecycleEventHandler;
import io.papermc.paper.plugin.lifecycle.event.types.LifecycleEventType;
import java.util.ArrayList;
import java.util.List;

public final class LifecycleEventManager<O> {
    private record Entry(LifecycleEventType<?, ?> type, LifecycleEventHandler<?> handler) {}
    private final List<Entry> handlers = new ArrayList<>();

    public <E extends LifecycleEvent> void registerEventHandler(LifecycleEventType<? super O, E> type, LifecycleEventHandler<? super E> handler) {
        handlers.add(new Entry(type, handler));
    }

    /** Stand-in: runs every handler registered for this type. */
    @SuppressWarnings({"unchecked", "rawtypes"})
    public void fire(LifecycleEventType<?, ?> type, LifecycleEvent event) {
        for (Entry e : new ArrayList<>(handlers)) if (e.type == type) ((LifecycleEventHandler) e.handler).run(event);
    }
}
