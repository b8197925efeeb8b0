/*
 * Drives the AFK zone with player moves and ticks: entering starts a countdown shown on the action
 * bar, each full period pays coins and shards, and leaving or quitting stops it. CONFIG shortens
 * the reward period to three seconds and the teleport warmup to one, so the tests need few ticks.
 * The point 110 64 110 lies inside the zone and 0 64 0 lies outside it.
 */
package me.pelvora.core.afk;

import java.util.List;

import me.pelvora.core.ServerTest;

import org.junit.jupiter.api.Test;

class AfkZoneTest extends ServerTest {

    private static final String CONFIG = "settings:\n  update-checker: false\n"
            + "teleport:\n  warmup-seconds: 1\nafk-zone:\n  time-seconds: 3\n  reward-amount: 50\n  reward-shards: 2\n";

    @Test
    void zoneCountsDownRewardsRestartsAndStopsOnLeaving() {
        start(CONFIG);
        run("join Bob");
        // 40 ticks is two seconds, so the bar shows 2s and then 1s before the first payout.
        List<String> out = run("move Bob 110 64 110", "tick 40");
        assertHas(out, "You entered the AFK zone. You will be rewarded every 3 seconds.");
        assertHas(out, "[Bob actionbar] AFK reward in 2s");
        assertHas(out, "[Bob actionbar] AFK reward in 1s");
        // A move inside the zone neither re-enters nor resets the countdown.
        out = run("move Bob 111 64 111", "tick 20");
        assertLacks(out, "entered");
        assertHas(out, "You received 50 coins for being AFK.");
        assertHas(out, "You received 2 shards for being AFK.");
        // After a payout the countdown starts over at the full period.
        assertHas(run("tick 20"), "[Bob actionbar] AFK reward in 2s");
        assertHas(run("Bob /bal"), "50 coins");
        assertHas(run("Bob /shards"), "Your shards: 2");
        out = run("move Bob 0 64 0", "tick 100", "Bob /bal");
        assertHas(out, "You left the AFK zone. Your AFK timer stopped.");
        assertLacks(out, "actionbar");
        assertHas(out, "Your balance: 50 coins");
    }

    @Test
    void teleportIntoZoneEntersAndQuitStopsSilently() {
        start(CONFIG);
        run("join Bob", "move Bob 110 64 110", "Bob /sethome afk", "move Bob 0 64 0");
        // 25 ticks cover the one-second warmup, and arriving by teleport counts as entering.
        List<String> out = run("Bob /home afk", "tick 25");
        assertHas(out, "[Bob teleported] world 110 64 110");
        assertHas(out, "You entered the AFK zone.");
        // Quitting ends the timer without a message, and after rejoining 100 ticks bring no
        // reward, so the balance stays 0.
        out = run("quit Bob", "join Bob", "tick 100", "Bob /bal");
        assertLacks(out, "You left the AFK zone");
        assertLacks(out, "AFK reward");
        assertHas(out, "Your balance: 0 coins");
    }
}
