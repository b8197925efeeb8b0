package me.pelvora.core.leaderboard;

/** One of the four leaderboard tiers shown in the main menu. */
public enum LeaderboardCategory {
    /**
     * Lower-cased names form message keys, for example MONEY becomes leaderboard.icon-money.
     */
    MONEY,
    SHARDS,
    KILLS,
    PLAYTIME
}
