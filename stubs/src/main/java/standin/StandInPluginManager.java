// Stand-in for the Paper server (not the real project): plugins by name, listeners and event dispatch (by priority, honouring ignoreCancelled).
package standin;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;
import org.bukkit.event.Cancellable;
import org.bukkit.event.Event;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.PluginManager;

public final class StandInPluginManager implements PluginManager {
    private record Handler(Plugin plugin, Listener listener, Method method, Class<?> type, EventPriority priority, boolean ignoreCancelled) {}

    private final Map<String, Plugin> plugins = new LinkedHashMap<>();
    private final List<Handler> handlers = new CopyOnWriteArrayList<>();

    void add(Plugin plugin) { plugins.put(plugin.getName().toLowerCase(), plugin); }

    @Override public Plugin getPlugin(String name) { return plugins.get(name.toLowerCase()); }

    /**
     * Listeners are registered even while the plugin is disabled, where Bukkit throws an
     * IllegalPluginAccessException.
     */
    @Override
    public void registerEvents(Listener listener, Plugin plugin) {
        Set<Method> methods = new LinkedHashSet<>();
        for (Method m : listener.getClass().getMethods()) methods.add(m);
        for (Class<?> c = listener.getClass(); c != null && c != Object.class; c = c.getSuperclass())
            for (Method m : c.getDeclaredMethods()) methods.add(m);
        for (Method m : methods) {
            EventHandler eh = m.getAnnotation(EventHandler.class);
            if (eh == null || m.isBridge() || m.isSynthetic() || m.getParameterCount() != 1) continue;
            Class<?> type = m.getParameterTypes()[0];
            if (!Event.class.isAssignableFrom(type)) continue;
            m.setAccessible(true);
            handlers.add(new Handler(plugin, listener, m, type, eh.priority(), eh.ignoreCancelled()));
        }
    }

    /**
     * No thread check is made against the event's async flag. Bukkit throws for an async event
     * fired on the main thread, or a sync one fired off it.
     */
    @Override
    public void callEvent(Event event) {
        List<Handler> matching = new ArrayList<>();
        for (Handler h : handlers) if (h.type.isInstance(event) && h.plugin.isEnabled()) matching.add(h);
        matching.sort(Comparator.comparing(Handler::priority)); // stable: registration order within a priority
        for (Handler h : matching) {
            if (h.ignoreCancelled && event instanceof Cancellable c && c.isCancelled()) continue;
            try {
                h.method.invoke(h.listener, event);
            } catch (InvocationTargetException e) {
                StandInServer.get().print("[log SEVERE] Could not pass event " + event.getEventName() + " to "
                        + h.plugin.getName() + ": " + e.getCause());
                e.getCause().printStackTrace();
            } catch (IllegalAccessException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    void unregisterAll(Plugin plugin) { handlers.removeIf(h -> h.plugin == plugin); }
}
