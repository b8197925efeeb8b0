// Stand-in for the Paper API (not the real project): the plugin.yml facts of a plugin.
package io.papermc.paper.plugin.configuration;

public interface PluginMeta {
    String getName();
    String getVersion();
    String getMainClass();
}
