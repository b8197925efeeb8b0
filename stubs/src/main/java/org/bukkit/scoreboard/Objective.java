// Stand-in for the Paper API (not the real project): a scoreboard objective.
package org.bukkit.scoreboard;

import net.kyori.adventure.text.Component;

public interface Objective {
    String getName();
    Component displayName();
    void displayName(Component name);
    DisplaySlot getDisplaySlot();
    void setDisplaySlot(DisplaySlot slot);
    Score getScore(String entry);
}
