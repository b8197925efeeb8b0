package me.pelvora.core.leaderboard;

import java.util.UUID;

import org.jetbrains.annotations.NotNull;

/**
 * A single ranked player entry in a leaderboard page.
 *
 * @param uuid  the player's unique ID
 * @param name  their display name (may be stale — resolved when the cache is refreshed)
 * @param value the raw metric value for the category
 */
public record LeaderboardEntry(
        @NotNull UUID   uuid,
        @NotNull String name,
        long            value
) {}
