// Stand-in for the Paper API (not the real project): a scoreboard team with prefix and suffix.
package org.bukkit.scoreboard;

import java.util.Set;
import net.kyori.adventure.text.Component;

public interface Team {
    String getName();
    void addEntry(String entry);
    boolean removeEntry(String entry);
    Set<String> getEntries();
    Component prefix();
    void prefix(Component prefix);
    Component suffix();
    void suffix(Component suffix);
}
