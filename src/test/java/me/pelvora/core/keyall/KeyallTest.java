/*
 * Checks the keyall reward with a one-minute interval. When the countdown runs out after 1200
 * ticks, it messages every player, dispatches one crate-key command per online player and starts
 * over. An operator can also fire it at once for a named crate.
 */
package me.pelvora.core.keyall;

import java.util.List;

import me.pelvora.core.ServerTest;

import org.junit.jupiter.api.Test;

class KeyallTest extends ServerTest {

    private static final String CONFIG = "settings:\n  update-checker: false\nkeyall:\n  interval-minutes: 1\n";

    @Test
    void timerAtZeroBroadcastsRewardsEveryoneAndRestarts() {
        start(CONFIG);
        run("join Alice", "join Bob");
        // At 20 ticks a second, 1199 ticks fall one short of a minute, so nothing is dispatched
        // yet.
        assertLacks(run("tick 1199"), "[dispatch]");
        List<String> out = run("tick 1");
        assertHas(out, "[Alice] KEYALL! Everyone online received a crate key.");
        assertHas(out, "[Bob] KEYALL!");
        assertHas(out, "[dispatch] crate key give Alice common 1");
        assertHas(out, "[dispatch] crate key give Bob common 1");
        // Twenty ticks after the reward the board reads 00:59, which shows the timer restarted at
        // a full minute.
        assertHas(run("tick 20", "board Bob"), "[Bob board] Keyall in: 00:59");
    }

    @Test
    void keyallCommandRewardsAtOnce() {
        start(CONFIG);
        run("join Alice op", "join Bob");
        List<String> out = run("Alice /keyall common");
        assertHas(out, "[dispatch] crate key give Alice common 1");
        assertHas(out, "[dispatch] crate key give Bob common 1");
        assertHas(out, "[Bob] KEYALL! Everyone online received a common key.");
        assertHas(out, "[Alice] Gave a common key to 2 online player(s).");
        out = run("Bob /keyall rare", "Alice /keyall");
        // Neither Bob, who lacks permission, nor /keyall with no crate argument dispatches any
        // key.
        assertLacks(out, "[dispatch]");
        assertHas(out, "[Bob] You do not have permission");
        assertHas(out, "[Alice] Usage: /keyall <crate>");
        // Tab completion after /keyall lists the crate names.
        assertHas(run("tab Alice /keyall "), "[tab] common, rare, epic, legendary");
    }
}
