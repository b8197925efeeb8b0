/*
 * Answers PlaceholderAPI requests under the "versecore" identifier by reading one value for the
 * player's UUID from the economy, shard or stats manager given to the constructor and turning it
 * into text. The parameter is lower-cased before matching, so "%versecore_Kills%" resolves the
 * same way as "%versecore_kills%". Returning true from persist() asks PlaceholderAPI to keep the
 * expansion registered when PlaceholderAPI itself reloads.
 */
package me.pelvora.core.placeholder;

import java.util.UUID;

import me.clip.placeholderapi.expansion.PlaceholderExpansion;
import me.pelvora.core.VerseCore;
import me.pelvora.core.economy.EconomyManager;
import me.pelvora.core.shards.ShardsManager;
import me.pelvora.core.stats.StatsManager;
import me.pelvora.core.util.Formatters;

import org.bukkit.OfflinePlayer;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * PlaceholderAPI expansion for VerseCore.
 * Identifier: <b>versecore</b>
 *
 * <h3>Available placeholders</h3>
 * <ul>
 *   <li>%versecore_money% – formatted balance</li>
 *   <li>%versecore_shards% – raw shard count</li>
 *   <li>%versecore_kills% – player kills</li>
 *   <li>%versecore_deaths% – player deaths</li>
 *   <li>%versecore_playtime% – formatted playtime</li>
 * </ul>
 */
public final class VerseExpansion extends PlaceholderExpansion {

    private final VerseCore      plugin;
    private final EconomyManager economy;
    private final ShardsManager  shards;
    private final StatsManager   stats;

    public VerseExpansion(VerseCore plugin, EconomyManager economy,
                          ShardsManager shards, StatsManager stats) {
        this.plugin  = plugin;
        this.economy = economy;
        this.shards  = shards;
        this.stats   = stats;
    }

    @Override @NotNull public String getIdentifier() { return "versecore"; }
    @Override @NotNull public String getAuthor()     { return "Example Team"; }
    /**
     * The version is read from the owning plugin's metadata on each call, so it follows the
     * plugin's declared version.
     */
    @Override @NotNull public String getVersion()    { return plugin.getPluginMeta().getVersion(); }
    @Override public boolean persist()               { return true; }

    @Nullable
    @Override
    public String onRequest(OfflinePlayer player, @NotNull String params) {
        // With no player there is no UUID to look up, so the placeholder is replaced with empty
        // text instead of being left unparsed.
        if (player == null) return "";
        UUID uuid = player.getUniqueId();

        return switch (params.toLowerCase()) {
            // Money and playtime go through the shared formatters, while shards, kills and deaths
            // are printed as plain numbers.
            case "money"    -> Formatters.formatMoney(economy.getBalance(uuid));
            case "shards"   -> String.valueOf(shards.getShards(uuid));
            case "kills"    -> String.valueOf(stats.getKills(uuid));
            case "deaths"   -> String.valueOf(stats.getDeaths(uuid));
            case "playtime" -> Formatters.formatPlaytime(stats.getPlaytimeMinutes(uuid));
            // For PlaceholderAPI, null marks an unknown parameter, so text such as
            // "%versecore_foo%" stays in the output unchanged.
            default         -> null;
        };
    }
}
