/*
 * Opens the /top menu and its category pages. Rankings come from a cache rebuilt on a one-minute
 * timer, not from live balances. It also checks that menu items can't be taken out and that the
 * back item returns to the main menu.
 */
package me.pelvora.core.leaderboard;

import java.util.List;

import me.pelvora.core.ServerTest;

import org.junit.jupiter.api.Test;

class LeaderboardTest extends ServerTest {

    private static final String CONFIG = "settings:\n  update-checker: false\nleaderboard:\n  refresh-interval-minutes: 1\n";

    @Test
    void categoryPageListsLeadersAfterRefresh() {
        start(CONFIG);
        // The ten ticks let the first refresh fill the cache before /top is opened.
        run("join Alice", "join Bob", "console /eco add Alice 500", "console /eco add Bob 200", "tick 10");
        assertHas(run("Bob /top", "view Bob"), "10: GOLD_INGOT x1 \"Richest Players\" |  | Most coins |  | 1. Alice – 500 | 2. Bob – 200");
        List<String> out = run("click Bob 10", "view Bob");
        assertHas(out, "[Bob opened] Top 10 » Money");
        assertHas(out, "10: PLAYER_HEAD x1 \"#1 Alice\" |  | Money: 500");
        assertHas(out, "11: PLAYER_HEAD x1 \"#2 Bob\" |  | Money: 200");
        // The cache changes only on the next refresh.
        run("close Bob", "console /eco add Bob 1000");
        // Bob's new 1,200 is not shown yet, so Alice still leads on the cached values.
        assertHas(run("Bob /leaderboard", "click Bob 10", "view Bob"), "10: PLAYER_HEAD x1 \"#1 Alice\"");
        // After 1200 ticks, the one-minute refresh interval, Bob leads with 1,200.
        assertHas(run("close Bob", "tick 1200", "Bob /top", "click Bob 10", "view Bob"), "10: PLAYER_HEAD x1 \"#1 Bob\" |  | Money: 1,200");
    }

    @Test
    void menusAreLockedAndBackReturns() {
        start(CONFIG);
        run("join Bob", "tick 10", "Bob /top", "click Bob 16");
        List<String> out = run("view Bob");
        assertHas(out, "10: PLAYER_HEAD x1 \"#1 Bob\" |  | Playtime: 0m");
        // Clicking a head in the locked menu moves nothing into Bob's inventory.
        assertLacks(run("click Bob 10", "inv Bob"), "PLAYER_HEAD");
        // Slot 49 takes the player back to the Leaderboards menu.
        assertHas(run("click Bob 49"), "[Bob opened] Leaderboards");
        // The console can't open the menu because it has no player to show it to.
        assertHas(run("console /top"), "only be used by a player");
    }
}
