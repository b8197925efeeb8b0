// Stand-in for the Paper API (not the real project): a scoreboard objective.
package org.bukkit.scoreboard;

import net.kyori.adventure.text.Component;

public interface Objective {
    void displayName(Component name);
    void setDisplaySlot(DisplaySlot slot);
    Score getScore(String entry);
}
