// Stand-in for the Paper API (not the real project): plugin channel registrations.
package org.bukkit.plugin.messaging;

import org.bukkit.plugin.Plugin;

public interface Messenger {
    void registerOutgoingPluginChannel(Plugin plugin, String channel);
    void registerIncomingPluginChannel(Plugin plugin, String channel, PluginMessageListener listener);
    void unregisterOutgoingPluginChannel(Plugin plugin);
    void unregisterIncomingPluginChannel(Plugin plugin);
}
