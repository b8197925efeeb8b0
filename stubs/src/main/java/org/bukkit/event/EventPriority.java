// Stand-in for the Paper API (not the real project): handler order; LOWEST runs first, MONITOR last.
package org.bukkit.event;

public enum EventPriority { LOWEST, LOW, NORMAL, HIGH, HIGHEST, MONITOR }
