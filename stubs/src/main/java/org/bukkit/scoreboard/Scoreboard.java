// Stand-in for the Paper API (not the real project): a scoreboard.
package org.bukkit.scoreboard;

import net.kyori.adventure.text.Component;

public interface Scoreboard {
    Objective registerNewObjective(String name, Criteria criteria, Component displayName);
    Objective getObjective(DisplaySlot slot);
    Team registerNewTeam(String name);
    Team getEntryTeam(String entry);
}
