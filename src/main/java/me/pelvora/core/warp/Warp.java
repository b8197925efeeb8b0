package me.pelvora.core.warp;

/**
 * One server warp as stored in {@code warps.yml}. The name is the lowercase map key, the display
 * name is MiniMessage text and the material is stored by its enum name.
 */
public record Warp(String name, String displayName, String material, String worldName,
                   double x, double y, double z, float yaw, float pitch) {
}
