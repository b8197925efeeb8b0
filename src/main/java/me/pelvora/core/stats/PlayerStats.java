package me.pelvora.core.stats;

/**
 * Immutable snapshot of a player's persisted statistics.
 *
 * @param kills           number of player kills recorded
 * @param deaths          number of deaths recorded
 * @param playtimeMinutes accumulated playtime in minutes (closed sessions only;
 *                        active session time is computed live by {@link StatsManager})
 */
public record PlayerStats(long kills, long deaths, long playtimeMinutes) {}
