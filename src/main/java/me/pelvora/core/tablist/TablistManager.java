/*
 * Every tick period, pushes each online player a tab list header and footer built from config
 * template lines, with placeholders filled from economy, shards, stats and server data. The
 * constructor caches the config and starts an async repeating task. Each run hands the per-player
 * update to that player's own scheduler. reload() swaps the cached fields that the running task
 * reads.
 */
package me.pelvora.core.tablist;

import java.util.List;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

import me.pelvora.core.VerseCore;
import me.pelvora.core.economy.EconomyManager;
import me.pelvora.core.settings.Setting;
import me.pelvora.core.settings.SettingsManager;
import me.pelvora.core.shards.ShardsManager;
import me.pelvora.core.stats.StatsManager;
import me.pelvora.core.util.Formatters;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.minimessage.MiniMessage;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;

public final class TablistManager {

    private static final MiniMessage MM = MiniMessage.miniMessage();

    private final VerseCore plugin;
    private final EconomyManager economy;
    private final ShardsManager shards;
    private final StatsManager stats;

    /**
     * Volatile because reload() writes these fields while the async task reads them on another
     * thread.
     */
    private volatile boolean enabled;
    private volatile List<String> headerLines = List.of();
    private volatile List<String> footerLines = List.of();

    public TablistManager(VerseCore plugin, EconomyManager economy, ShardsManager shards, StatsManager stats) {
        this.plugin = plugin;
        this.economy = economy;
        this.shards = shards;
        this.stats = stats;
        cacheConfig();
        // The async scheduler works in wall-clock time, so ticks are converted at 50 ms each (e.g.
        // 40 ticks give 2000 ms). reload() does not reschedule, so the interval stays as read
        // here.
        long intervalMs = plugin.getConfig().getInt("tablist.update-interval-ticks", 40) * 50L;
        Bukkit.getAsyncScheduler().runAtFixedRate(plugin, t -> tick(), intervalMs, intervalMs, TimeUnit.MILLISECONDS);
    }

    public void reload() {
        cacheConfig();
    }

    private void cacheConfig() {
        enabled = plugin.getConfig().getBoolean("tablist.enabled", true);
        // Each list is replaced whole with an immutable copy, so a running update sees either the
        // old list or the new one, never a mix.
        headerLines = List.copyOf(plugin.getConfig().getStringList("tablist.header"));
        footerLines = List.copyOf(plugin.getConfig().getStringList("tablist.footer"));
    }

    private void tick() {
        for (Player player : Bukkit.getOnlinePlayers()) {
            // update() runs on the player's own scheduler rather than on the async thread; the
            // null argument means no callback if the player is gone by then.
            player.getScheduler().run(plugin, t -> update(player), null);
        }
    }

    private void update(Player player) {
        // tablist master switch
        if (!enabled) {
            // Empty components are sent instead of just returning, so a header shown earlier is
            // wiped from the client.
            player.sendPlayerListHeaderAndFooter(Component.empty(), Component.empty());
            return;
        }

        // per-player setting
        SettingsManager sm = plugin.getSettingsManager();
        // If there is no settings manager, the tablist is shown to everyone.
        if (sm != null && !sm.get(player.getUniqueId(), Setting.TABLIST)) {
            player.sendPlayerListHeaderAndFooter(Component.empty(), Component.empty());
            return;
        }

        player.sendPlayerListHeaderAndFooter(buildComponent(headerLines, player), buildComponent(footerLines, player));
    }

    private Component buildComponent(List<String> lines, Player player) {
        if (lines.isEmpty()) return Component.empty();
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < lines.size(); i++) {
            sb.append(replace(lines.get(i), player));
            // A newline goes between lines but not after the last one, so ["A","B"] becomes
            // "A\nB".
            if (i < lines.size() - 1) sb.append('\n');
        }
        return MM.deserialize(sb.toString());
    }

    private String replace(String template, Player player) {
        UUID uuid = player.getUniqueId();
        // Every placeholder value is computed for each template line, even when the line does not
        // contain that placeholder.
        return template
                .replace("{money}", Formatters.formatMoney(economy.getBalance(uuid)))
                .replace("{shards}", String.valueOf(shards.getShards(uuid)))
                .replace("{kills}", String.valueOf(stats.getKills(uuid)))
                .replace("{deaths}", String.valueOf(stats.getDeaths(uuid)))
                .replace("{playtime}", Formatters.formatPlaytime(stats.getPlaytimeMinutes(uuid)))
                .replace("{ping}", String.valueOf(player.getPing()))
                .replace("{player}", player.getName())
                .replace("{online}", String.valueOf(Bukkit.getOnlinePlayers().size()))
                .replace("{max}", String.valueOf(Bukkit.getMaxPlayers()));
    }
}
