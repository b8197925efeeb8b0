// Stand-in for the Paper API (not the real project): handler order; NORMAL runs first, MONITOR last.
package org.bukkit.event;

public enum EventPriority { NORMAL, HIGH, HIGHEST, MONITOR }
