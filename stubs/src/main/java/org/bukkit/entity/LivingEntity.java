// Stand-in for the Paper API (not the real project): an entity with health.
package org.bukkit.entity;

import org.bukkit.projectiles.ProjectileSource;

public interface LivingEntity extends Entity, ProjectileSource {
    double getHealth();
    double getMaxHealth();
    void damage(double amount, Entity source);
    Player getKiller();
}
