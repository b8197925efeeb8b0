/*
 * Drives a scripted server through home commands and the homes menu, checking the chat lines each
 * step prints. The first test uses a two-home limit and no warm-up, so teleports appear in the
 * same run as the command. The second uses a one-second warm-up and advances ticks to see when a
 * menu teleport fires or is cancelled.
 */
package me.pelvora.core.home;

import java.util.List;

import me.pelvora.core.ServerTest;

import org.junit.jupiter.api.Test;

class HomeTest extends ServerTest {

    /**
     * A limit of 2 makes the third /sethome hit the cap. Warm-up 0 makes /home teleport at once,
     * without any ticks.
     */
    private static final String NO_WARMUP =
            "settings:\n  update-checker: false\nhomes:\n  limit: 2\nteleport:\n  warmup-seconds: 0\n";

    @Test
    void setGoAndDeleteTwoHomesWithLimitAndUnknownName() {
        start(NO_WARMUP);
        List<String> out = run("join Alice", "Alice /sethome", "move Alice 30 64 40", "Alice /sethome base",
                "move Alice 50 64 50", "Alice /sethome third");
        assertHas(out, "[Alice] Home home set.");
        assertHas(out, "[Alice] Home base set.");
        assertHas(out, "[Alice] You have reached your limit of 2 homes.");
        // Moving an existing home at the limit is allowed.
        out = run("Alice /sethome base", "Alice /home home", "Alice /home base");
        assertHas(out, "[Alice] Home base set.");
        // The unnamed /sethome was made at the join spot, which is printed as world 0.5 65 0.5, so
        // /home home returns there.
        assertHas(out, "[Alice teleported] world 0.5 65 0.5");
        // Base now points at 50 64 50, where the second /sethome base moved it, and no longer at
        // 30 64 40.
        assertHas(out, "[Alice teleported] world 50 64 50");
        assertHas(out, "[Alice] Teleported to base.");
        out = run("Alice /home nope", "Alice /delhome nope", "Alice /delhome", "Alice /delhome base",
                "Alice /home base", "Alice /sethome again");
        assertHas(out, "[Alice] You have no home named nope.");
        assertHas(out, "[Alice] Usage: /delhome <name>");
        assertHas(out, "[Alice] Home base deleted.");
        assertHas(out, "[Alice] You have no home named base.");
        assertHas(out, "[Alice] Home again set.");
        // None of these commands teleports. An unknown name or a deleted home is refused before
        // any move.
        assertLacks(out, "teleported");
    }

    @Test
    void homesGuiClickTeleportsAfterWarmupAndMovingCancels() {
        start("settings:\n  update-checker: false\nteleport:\n  warmup-seconds: 1\n");
        run("join Alice", "move Alice 30 64 40", "Alice /sethome a", "move Alice 50 64 50", "Alice /sethome b");
        List<String> out = run("Alice /homes", "view Alice");
        // Homes fill the menu from slot 0 in the order they were set.
        assertHas(out, "0: WHITE_BED x1 \"a\"");
        assertHas(out, "1: LIGHT_BLUE_BED x1 \"b\"");
        // Nineteen ticks stop one tick short of the 20-tick (one-second) warm-up, so no teleport
        // happens yet.
        out = run("click Alice 0", "tick 19");
        assertHas(out, "[Alice] Teleporting to a in 1s.");
        assertLacks(out, "teleported");
        // A move inside the same block keeps the warm-up.
        out = run("move Alice 50.6 64 50.3", "tick 1");
        // The teleport goes to home a at 30 64 40, the item in slot 0.
        assertHas(out, "[Alice teleported] world 30 64 40");
        // Moving a full block from 30 to 31 stops the pending teleport to b, even after 25 ticks.
        out = run("Alice /homes", "click Alice 1", "move Alice 31 64 40", "tick 25");
        assertHas(out, "[Alice] Teleport cancelled because you moved.");
        assertLacks(out, "teleported");
    }
}
