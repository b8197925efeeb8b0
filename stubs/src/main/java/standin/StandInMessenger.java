// Stand-in for the Paper server (not the real project): plugin channel registrations.
package standin;

import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.messaging.Messenger;
import org.bukkit.plugin.messaging.PluginMessageListener;

public final class StandInMessenger implements Messenger {
    private final Map<Plugin, Set<String>> outgoing = new ConcurrentHashMap<>();
    private final Map<Plugin, Map<String, PluginMessageListener>> incoming = new ConcurrentHashMap<>();

    @Override public void registerOutgoingPluginChannel(Plugin plugin, String channel) {
        outgoing.computeIfAbsent(plugin, k -> ConcurrentHashMap.newKeySet()).add(channel);
    }
    @Override public void registerIncomingPluginChannel(Plugin plugin, String channel, PluginMessageListener listener) {
        // A second listener for the same plugin and channel replaces the first here, while Bukkit
        // keeps both registrations.
        incoming.computeIfAbsent(plugin, k -> new ConcurrentHashMap<>()).put(channel, listener);
    }
    @Override public void unregisterOutgoingPluginChannel(Plugin plugin) { outgoing.remove(plugin); }
    @Override public void unregisterIncomingPluginChannel(Plugin plugin) { incoming.remove(plugin); }
}
