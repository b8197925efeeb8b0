/*
 * Checks the sidebar board and the tab-list header and footer that periodic ticks refresh. It
 * covers the stat lines and the keyall countdown. A disabled sidebar must leave another scoreboard
 * in place. The /settings toggles must turn both off and keep them off through later updates.
 */
package me.pelvora.core.scoreboard;

import static org.junit.jupiter.api.Assertions.assertSame;

import java.util.List;

import me.pelvora.core.ServerTest;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;
import org.bukkit.scoreboard.Scoreboard;
import org.junit.jupiter.api.Test;

class BoardTest extends ServerTest {

    /**
     * A two-minute keyall interval gives a countdown that can be read as 01:58 after 40 ticks.
     */
    private static final String CONFIG = "settings:\n  update-checker: false\nkeyall:\n  interval-minutes: 2\n";

    @Test
    void sidebarShowsStatsAndKeyallAndFollowsChanges() {
        start(CONFIG);
        run("join Alice op", "join Bob");
        List<String> out = run("tick 40", "board Bob");
        assertHas(out, "[Bob board] VerseCore");
        assertHas(out, "[Bob board] Money: 0");
        assertHas(out, "[Bob board] Shards: 0");
        assertHas(out, "[Bob board] Kills: 0");
        assertHas(out, "[Bob board] Deaths: 0");
        assertHas(out, "[Bob board] Playtime: 0m");
        // Forty ticks are two seconds, so the two-minute countdown reads 01:58.
        assertHas(out, "[Bob board] Keyall in: 01:58");
        out = run("console /eco add Bob 250", "console /shards add Bob 7", "kill Bob Alice", "tick 20", "board Bob");
        assertHas(out, "[Bob board] Money: 250");
        assertHas(out, "[Bob board] Shards: 7");
        assertHas(out, "[Bob board] Deaths: 1");
        // Twenty more ticks take one second off, giving 01:57.
        assertHas(out, "[Bob board] Keyall in: 01:57");
    }

    @Test
    void disabledSidebarLeavesAScoreboardSetElsewhere() {
        start(CONFIG + "scoreboard:\n  enabled: false\n");
        run("join Bob");
        Player bob = Bukkit.getPlayerExact("Bob");
        Scoreboard other = Bukkit.getScoreboardManager().getNewScoreboard();
        bob.setScoreboard(other);
        run("tick 40");
        // assertSame checks for the very same Scoreboard object, so the disabled sidebar did not
        // replace it during the 40 ticks.
        assertSame(other, bob.getScoreboard());
    }

    @Test
    void tablistShowsHeaderAndFooter() {
        start(CONFIG);
        run("join Bob", "console /eco add Bob 40");
        List<String> out = run("tick 40", "tablist Bob");
        assertHas(out, "[Bob tablist header] VerseCore");
        assertHas(out, "[Bob tablist header] Welcome, Bob!");
        // 1/20 shows Bob as the only player online against the server's maximum of 20.
        assertHas(out, "[Bob tablist footer] Online: 1/20");
        assertHas(out, "[Bob tablist footer] Money: 40 | Shards: 0");
    }

    @Test
    void settingsToggleRemovesAndRestoresBoardAndTablist() {
        start(CONFIG);
        run("join Bob", "tick 40", "Bob /settings");
        // Slot 10 toggles the sidebar and slot 13 toggles the tab list.
        assertHas(run("click Bob 10", "board Bob"), "[Bob board] (no sidebar)");
        assertLacks(run("click Bob 13", "tablist Bob"), "Welcome");
        // The periodic updates keep them off.
        List<String> out = run("tick 60", "board Bob", "tablist Bob");
        assertHas(out, "[Bob board] (no sidebar)");
        assertLacks(out, "Welcome");
        // Clicking both again turns them back on, which shows after the next refresh.
        out = run("click Bob 10", "click Bob 13", "tick 80", "board Bob", "tablist Bob");
        assertHas(out, "[Bob board] Money: 0");
        assertHas(out, "[Bob tablist header] Welcome, Bob!");
    }
}
