// Stand-in for the Paper server (not the real project): service providers, highest priority first.
package standin;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.ServicePriority;
import org.bukkit.plugin.ServicesManager;

/**
 * Keeps registrations in a list and returns the highest-priority provider, firing no
 * ServiceRegisterEvent or ServiceUnregisterEvent, unlike Bukkit.
 */
public final class StandInServices implements ServicesManager {
    private record Reg(Class<?> service, Object provider, Plugin plugin, ServicePriority priority) {}
    private final List<Reg> regs = new CopyOnWriteArrayList<>();

    @Override public <T> void register(Class<T> service, T provider, Plugin plugin, ServicePriority priority) {
        regs.add(new Reg(service, provider, plugin, priority));
    }
    @Override public void unregisterAll(Plugin plugin) { regs.removeIf(r -> r.plugin == plugin); }
    @Override public <T> T load(Class<T> service) {
        List<Reg> list = new ArrayList<>();
        for (Reg r : regs) if (r.service == service) list.add(r);
        list.sort(Comparator.comparing(Reg::priority).reversed());
        return list.isEmpty() ? null : service.cast(list.get(0).provider);
    }
}
