// Stand-in for the Paper API (not the real project): something that can shoot projectiles.
package org.bukkit.projectiles;

public interface ProjectileSource {
}
