package me.pelvora.core.placeholder;

import me.pelvora.core.VerseCore;
import me.pelvora.core.economy.EconomyManager;
import me.pelvora.core.shards.ShardsManager;
import me.pelvora.core.stats.StatsManager;

import org.bukkit.Bukkit;

/**
 * Soft-hook into PlaceholderAPI.
 */
public final class VersePlaceholders {

    private final VerseCore plugin;

    public VersePlaceholders(VerseCore plugin) {
        this.plugin = plugin;
    }

    /**
     * Registers the PlaceholderAPI expansion if the plugin is installed.
     * Safe to call unconditionally – only logs and returns if PlaceholderAPI is absent.
     */
    public void register(EconomyManager economy, ShardsManager shards, StatsManager stats) {
        // VerseExpansion is only constructed after this check passes, so its PlaceholderAPI
        // superclass is never needed when that plugin is absent.
        if (Bukkit.getPluginManager().getPlugin("PlaceholderAPI") == null) {
            plugin.getLogger().info("[PlaceholderAPI] Not found – skipping placeholder registration.");
            return;
        }
        new VerseExpansion(plugin, economy, shards, stats).register();
        plugin.getLogger().info("[PlaceholderAPI] Registered versecore_* placeholders.");
    }
}
