package me.pelvora.core.home;

/**
 * A named position: a personal home or a team home. Coordinates are exact (not block)
 * values; yaw and pitch keep the facing the player had when it was set.
 */
public record HomeEntry(String name, String world,
                        double x, double y, double z,
                        float yaw, float pitch) {
}
