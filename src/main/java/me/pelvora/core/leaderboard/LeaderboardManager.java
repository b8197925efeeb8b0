package me.pelvora.core.leaderboard;

import io.papermc.paper.threadedregions.scheduler.ScheduledTask;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

import me.pelvora.core.VerseCore;
import me.pelvora.core.economy.EconomyManager;
import me.pelvora.core.shards.ShardsManager;
import me.pelvora.core.stats.StatsManager;

import org.bukkit.Bukkit;
import org.jetbrains.annotations.NotNull;

/**
 * In-memory leaderboard cache for all four global ranking categories.
 *
 * <h3>Threading model</h3>
 * <ul>
 *   <li><strong>Refresh:</strong> Top-10 is pulled from the economy, shards and
 *       stats managers and sorted in-memory on an async scheduler task.</li>
 *   <li><strong>Reads:</strong> {@link #getTop} returns a volatile snapshot; no lock is
 *       needed because the list reference is replaced atomically (Java volatile write
 *       semantics guarantee visibility).</li>
 * </ul>
 *
 * <h3>Refresh cadence</h3>
 * Controlled by {@code leaderboard.refresh-interval-minutes} in {@code config.yml}
 * (default: 5 minutes).  The first refresh happens about 500 ms after construction.
 */
public final class LeaderboardManager {

    private final VerseCore      plugin;
    private final EconomyManager economy;
    private final ShardsManager  shards;
    private final StatsManager   stats;

    // ── Cached top-10 snapshots (replaced atomically on every refresh) ────────
    private volatile List<LeaderboardEntry> moneyCache    = List.of();
    private volatile List<LeaderboardEntry> shardsCache   = List.of();
    private volatile List<LeaderboardEntry> killsCache    = List.of();
    private volatile List<LeaderboardEntry> playtimeCache = List.of();

    /** The scheduled refresh task — cancelled on {@link #shutdown()}. */
    private final ScheduledTask refreshTask;

    public LeaderboardManager(@NotNull VerseCore      plugin,
                              @NotNull EconomyManager economy,
                              @NotNull ShardsManager  shards,
                              @NotNull StatsManager   stats) {
        this.plugin  = plugin;
        this.economy = economy;
        this.shards  = shards;
        this.stats   = stats;

        // Minutes are converted to milliseconds, so the default of 5 gives 300,000 ms.
        long intervalMs = plugin.getConfig()
                .getLong("leaderboard.refresh-interval-minutes", 5L) * 60_000L;

        // Schedule the first refresh shortly after load and then repeat at the
        // configured interval.
        this.refreshTask = Bukkit.getAsyncScheduler().runAtFixedRate(
                plugin,
                t -> refresh(),
                500L,                    // initial delay in ms
                intervalMs,              // repeat interval in ms
                TimeUnit.MILLISECONDS
        );
    }

    // ── Lifecycle ─────────────────────────────────────────────────────────────

    public void shutdown() {
        // This stops further refreshes, and the caches keep their last snapshot.
        if (refreshTask != null) refreshTask.cancel();
    }

    // ── Public read API ───────────────────────────────────────────────────────

    /**
     * Returns the current top-10 snapshot for the given category.
     * Safe to call from any thread; returns an immutable empty list if not yet loaded.
     *
     * @param category MONEY, SHARDS, KILLS, or PLAYTIME
     * @return immutable list of up to 10 {@link LeaderboardEntry} objects, highest first
     */
    @NotNull
    public List<LeaderboardEntry> getTop(@NotNull LeaderboardCategory category) {
        // The cached reference is returned directly. Each list is immutable because it was built
        // by List.of or List.copyOf.
        return switch (category) {
            case MONEY    -> moneyCache;
            case SHARDS   -> shardsCache;
            case KILLS    -> killsCache;
            case PLAYTIME -> playtimeCache;
        };
    }

    // ── Refresh ───────────────────────────────────────────────────────────────

    /**
     * Triggers an immediate async refresh of all four category caches.
     * Runs on the async scheduler, never the main thread.
     */
    public void refreshAsync() {
        // This can overlap the periodic task. Every write is a whole-list swap, so whichever run
        // finishes last wins.
        Bukkit.getAsyncScheduler().runNow(plugin, t -> refresh());
    }

    /**
     * Synchronously re-reads all category snapshots and replaces the cache.
     * Called from the async scheduler task.
     */
    private void refresh() {
        // The caches are swapped one by one, so a reader may briefly see some categories updated
        // and others still old.
        moneyCache    = buildTop(economy.getAllBalances());
        shardsCache   = buildTop(shards.getAllShards());
        killsCache    = buildTop(stats.getAllKills());
        playtimeCache = buildTop(stats.getAllPlaytime());

        plugin.getLogger().fine("[LeaderboardManager] Cache refreshed.");
    }

    // ── Helpers ───────────────────────────────────────────────────────────────

    /**
     * Sorts the given UUID→value map descending and returns a list of up to 10
     * {@link LeaderboardEntry} objects with resolved player names attached.
     */
    @NotNull
    private List<LeaderboardEntry> buildTop(@NotNull Map<UUID, Long> data) {
        // Sort a snapshot of the entry set descending by value.
        List<Map.Entry<UUID, Long>> sorted = new ArrayList<>(data.entrySet());
        // List.sort is stable, so equal values keep the map's iteration order.
        sorted.sort(Map.Entry.<UUID, Long>comparingByValue().reversed());

        List<LeaderboardEntry> result = new ArrayList<>(Math.min(10, sorted.size()));
        // Only the top 10 are kept, and an empty map gives an empty list.
        for (int i = 0; i < Math.min(10, sorted.size()); i++) {
            Map.Entry<UUID, Long> e = sorted.get(i);
            result.add(new LeaderboardEntry(e.getKey(), resolveName(e.getKey()), e.getValue()));
        }

        // The copy is immutable, so readers on any thread cannot change the snapshot.
        return List.copyOf(result);
    }

    /**
     * Resolves a display name for the given UUID.
     * Checks online players first, then the offline player record; falls back to a
     * truncated UUID.
     */
    @NotNull
    private String resolveName(@NotNull UUID uuid) {
        // An online player's current name is preferred over the stored offline name.
        var online = Bukkit.getPlayer(uuid);
        if (online != null) return online.getName();

        var offline = Bukkit.getOfflinePlayer(uuid);
        // The offline name can be null for a UUID this server has never seen.
        if (offline.getName() != null) return offline.getName();

        // Last resort: display the first 8 chars of the UUID.
        return uuid.toString().substring(0, 8) + "…";
    }
}
