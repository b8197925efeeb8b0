// Stand-in for the Paper API (not the real project): an end crystal.
package org.bukkit.entity;

public interface EnderCrystal extends Entity {
}
