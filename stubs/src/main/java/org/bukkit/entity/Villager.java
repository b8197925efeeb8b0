// Stand-in for the Paper API (not the real project): a villager.
package org.bukkit.entity;

public interface Villager extends LivingEntity {
}
