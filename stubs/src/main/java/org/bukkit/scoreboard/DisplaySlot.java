// Stand-in for the Paper API (not the real project): where an objective shows.
package org.bukkit.scoreboard;

public enum DisplaySlot { SIDEBAR }
