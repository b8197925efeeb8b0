// Stand-in for the Paper API (not the real project): sounds a plugin plays to players.
package org.bukkit;

public enum Sound {
    ENTITY_EXPERIENCE_ORB_PICKUP
}
