// Stand-in for the Paper API (not the real project): a scoreboard team with prefix and suffix.
package org.bukkit.scoreboard;

import net.kyori.adventure.text.Component;

public interface Team {
    void addEntry(String entry);
    Component prefix();
    void prefix(Component prefix);
    Component suffix();
    void suffix(Component suffix);
}
