/*
 * Checks the /options and /settings toggles. Turning off private messages, AFK notices and
 * join/quit messages changes what Bob receives, while other players still see them. Turning them
 * back on restores them. Clicks on the locked menu never hand out items.
 */
package me.pelvora.core.settings;

import java.util.List;

import me.pelvora.core.ServerTest;

import org.junit.jupiter.api.Test;

class SettingsTest extends ServerTest {

    /**
     * A two-second AFK time lets 40 ticks complete a reward.
     */
    private static final String CONFIG = "settings:\n  update-checker: false\nafk-zone:\n  time-seconds: 2\n";

    @Test
    void togglesTakeEffect() {
        start(CONFIG);
        run("join Alice op", "join Bob", "Bob /options");
        // PMs, AFK notices, join/quit messages off.
        List<String> out = run("click Bob 11", "click Bob 12", "click Bob 14", "view Bob");
        assertHas(out, "11: PAPER x1 \"Private Messages\" |  | Receive private messages |  | Status: Disabled");
        assertHas(out, "12: EMERALD x1 \"AFK Notifications\" |  | Show the AFK reward countdown |  | Status: Disabled");
        run("close Bob");
        assertHas(run("Alice /msg Bob hi"), "That player has private messages turned off.");
        // Bob still earns the AFK coins, but with notices off no action-bar countdown reaches him.
        out = run("move Bob 110 64 110", "tick 40");
        assertLacks(out, "[Bob actionbar]");
        assertHas(out, "You received 100 coins for being AFK.");
        out = run("join Carol", "quit Carol");
        assertHas(out, "[Alice] Carol joined the game");
        assertHas(out, "[Alice] Carol left the game");
        assertLacks(out, "[Bob] Carol");
        // Back on.
        run("Bob /settings", "click Bob 11", "click Bob 14", "close Bob");
        assertHas(run("Alice /msg Bob hi"), "[Bob] [Alice → me] hi");
        assertHas(run("join Carol"), "[Bob] Carol joined the game");
    }

    @Test
    void guiIsLockedAndFillerDoesNothing() {
        start(CONFIG);
        run("join Bob", "Bob /settings", "click Bob 0", "click Bob 10");
        List<String> out = run("view Bob", "inv Bob");
        assertHas(out, "10: OAK_SIGN x1 \"Scoreboard\" |  | Show the sidebar scoreboard |  | Status: Disabled");
        assertHas(out, "11: PAPER x1 \"Private Messages\" |  | Receive private messages |  | Status: Enabled");
        // The filler click on slot 0 put nothing into Bob's inventory, and the click on slot 10
        // turned the scoreboard off.
        assertLacks(out, "[Bob inv] 0:");
        assertLacks(run("inv Bob"), "OAK_SIGN");
        assertHas(run("console /settings"), "only be used by a player");
    }
}
