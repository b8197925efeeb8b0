// Stand-in for the Paper API (not the real project): a loaded plugin (or one made present with --with).
package org.bukkit.plugin;

import io.papermc.paper.plugin.configuration.PluginMeta;
import java.io.File;
import java.util.logging.Logger;
import org.bukkit.Server;

public interface Plugin {
    String getName();
    PluginMeta getPluginMeta();
    File getDataFolder();
    Logger getLogger();
    Server getServer();
    boolean isEnabled();
}
