// Stand-in for the Paper API (not the real project): rank among providers of one service.
package org.bukkit.plugin;

public enum ServicePriority { Highest }
