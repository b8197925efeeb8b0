/*
 * Adds a stats tooltip and a click-to-profile action to the sender's name in chat. When
 * hover-stats.enabled is true (the default), onChat has buildHover read kills, deaths, balance,
 * shards and playtime from the managers and fill the hover-stats.body template. It parses the
 * result as MiniMessage and attaches it as the hover text of the sender's display name. It then
 * swaps in a renderer that prints "<name> message".
 */
package me.pelvora.core.chat;

import io.papermc.paper.event.player.AsyncChatEvent;

import java.util.Locale;
import java.util.UUID;

import me.pelvora.core.MessageService;
import me.pelvora.core.VerseCore;
import me.pelvora.core.economy.EconomyManager;
import me.pelvora.core.shards.ShardsManager;
import me.pelvora.core.stats.StatsManager;
import me.pelvora.core.util.Formatters;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.event.ClickEvent;
import net.kyori.adventure.text.event.HoverEvent;
import net.kyori.adventure.text.minimessage.MiniMessage;

import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;

/** Chat hover player stats, rendered via an {@link io.papermc.paper.event.player.AsyncChatEvent}
 *  renderer. Also adds a click-to-{@code /profile}. */
public final class HoverStatsListener implements Listener {

    private static final MiniMessage MM = MiniMessage.miniMessage();

    private final VerseCore plugin;
    private final MessageService msgs;
    private final EconomyManager economy;
    private final ShardsManager shards;
    private final StatsManager stats;

    public HoverStatsListener(VerseCore plugin, MessageService msgs, EconomyManager economy, ShardsManager shards, StatsManager stats) {
        this.plugin = plugin;
        this.msgs = msgs;
        this.economy = economy;
        this.shards = shards;
        this.stats = stats;
    }

    /**
     * Cancelled chat is skipped; a handler at HIGHEST or MONITOR priority runs later and can still
     * replace this renderer.
     */
    @EventHandler(priority = EventPriority.HIGH, ignoreCancelled = true)
    public void onChat(AsyncChatEvent event) {
        if (!plugin.getConfig().getBoolean("hover-stats.enabled", true)) return;

        Player player = event.getPlayer();
        UUID uuid = player.getUniqueId();

        // The tooltip is built once per message, and the one component is reused for every viewer.
        Component hover = MM.deserialize(buildHover(uuid, player.getName()));
        Component name = player.displayName()
                .hoverEvent(HoverEvent.showText(hover))
                .clickEvent(ClickEvent.runCommand("/profile " + player.getName()));

        // Replace the current renderer with one that prefixes the hover name.
        event.renderer((source, sourceDisplayName, message, viewer) ->
                Component.text("<")
                        .append(name)
                        .append(Component.text("> "))
                        .append(message));
    }

    private String buildHover(UUID uuid, String name) {
        long kills = stats.getKills(uuid);
        long deaths = stats.getDeaths(uuid);
        // With zero deaths the ratio is just the kill count (7 kills, 0 deaths gives "7"), which
        // avoids dividing by zero; otherwise 7 kills and 2 deaths give "3.50". Locale.US keeps the
        // decimal point a dot.
        String kdr = deaths == 0 ? String.valueOf(kills)
                : String.format(Locale.US, "%.2f", (double) kills / deaths);
        return msgs.raw("hover-stats.body",
                "player", name,
                "money", Formatters.formatMoney(economy.getBalance(uuid)),
                "shards", shards.getShards(uuid),
                "kills", kills,
                "deaths", deaths,
                "playtime", Formatters.formatPlaytime(stats.getPlaytimeMinutes(uuid)),
                "kdr", kdr);
    }
}
