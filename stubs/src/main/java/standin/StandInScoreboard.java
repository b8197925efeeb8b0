// Stand-in for the Paper server (not the real project): a scoreboard in memory (objectives, scores, teams, display slots);
// sidebar() gives what the player's sidebar shows.
package standin;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.serializer.plain.PlainTextComponentSerializer;
import org.bukkit.scoreboard.Criteria;
import org.bukkit.scoreboard.DisplaySlot;
import org.bukkit.scoreboard.Objective;
import org.bukkit.scoreboard.Score;
import org.bukkit.scoreboard.Scoreboard;
import org.bukkit.scoreboard.ScoreboardManager;
import org.bukkit.scoreboard.Team;

public final class StandInScoreboard implements Scoreboard {

    public static final class Manager implements ScoreboardManager {
        private final StandInScoreboard main = new StandInScoreboard();
        @Override public Scoreboard getMainScoreboard() { return main; }
        @Override public Scoreboard getNewScoreboard() { return new StandInScoreboard(); }
    }

    private final Map<String, Obj> objectives = new LinkedHashMap<>();
    private final Map<String, TeamImpl> teams = new LinkedHashMap<>();

    final class Obj implements Objective {
        Component displayName; DisplaySlot slot;
        final Map<String, Integer> scores = new LinkedHashMap<>();
        Obj(Component displayName) { this.displayName = displayName; }
        @Override public void displayName(Component name) { displayName = name; }
        @Override public void setDisplaySlot(DisplaySlot s) {
            if (s != null) for (Obj o : objectives.values()) if (o.slot == s) o.slot = null;
            slot = s;
        }
        @Override public Score getScore(String entry) {
            return new Score() {
                @Override public void setScore(int score) { scores.put(entry, score); }
            };
        }
    }

    static final class TeamImpl implements Team {
        final Set<String> entries = new LinkedHashSet<>();
        Component prefix = Component.empty(), suffix = Component.empty();
        /**
         * An entry stays on any team it already joined, so getEntryTeam returns the first team
         * registered. Bukkit moves the entry off its old team.
         */
        @Override public void addEntry(String entry) { entries.add(entry); }
        @Override public Component prefix() { return prefix; }
        @Override public void prefix(Component p) { prefix = p == null ? Component.empty() : p; }
        @Override public Component suffix() { return suffix; }
        @Override public void suffix(Component s) { suffix = s == null ? Component.empty() : s; }
    }

    @Override public Objective registerNewObjective(String name, Criteria criteria, Component displayName) {
        if (objectives.containsKey(name)) throw new IllegalArgumentException("An objective of name '" + name + "' already exists");
        Obj o = new Obj(displayName);
        objectives.put(name, o);
        return o;
    }
    @Override public Objective getObjective(DisplaySlot slot) {
        for (Obj o : objectives.values()) if (o.slot == slot) return o;
        return null;
    }
    @Override public Team registerNewTeam(String name) {
        if (teams.containsKey(name)) throw new IllegalArgumentException("Team name '" + name + "' is already in use");
        TeamImpl t = new TeamImpl();
        teams.put(name, t);
        return t;
    }
    @Override public Team getEntryTeam(String entry) {
        for (TeamImpl t : teams.values()) if (t.entries.contains(entry)) return t;
        return null;
    }

    /** The sidebar as plain text: title first, then lines from the highest score down; empty when none is shown. */
    public List<String> sidebar() {
        List<String> out = new ArrayList<>();
        Obj o = (Obj) getObjective(DisplaySlot.SIDEBAR);
        if (o == null) return out;
        var plain = PlainTextComponentSerializer.plainText();
        out.add(plain.serialize(o.displayName));
        List<Map.Entry<String, Integer>> rows = new ArrayList<>(o.scores.entrySet());
        rows.sort(Map.Entry.<String, Integer>comparingByValue(Comparator.reverseOrder()).thenComparing(Map.Entry.comparingByKey()));
        // Every score becomes a line here, while the vanilla sidebar shows only the 15 highest.
        for (var row : rows) {
            Team t = getEntryTeam(row.getKey());
            String entry = row.getKey().replaceAll("\u00a7.", "");
            out.add(t == null ? entry : plain.serialize(t.prefix()) + entry + plain.serialize(t.suffix()));
        }
        return out;
    }
}
