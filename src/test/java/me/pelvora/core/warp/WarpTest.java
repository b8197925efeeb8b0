/*
 * Checks warps end to end: ops create and delete named warps with /warpmanager, and /warp or a
 * click in the /warps menu teleports after the configured warm-up. Every test starts with a
 * one-second warm-up and the update check turned off.
 */
package me.pelvora.core.warp;

import java.util.List;

import me.pelvora.core.ServerTest;

import org.junit.jupiter.api.Test;

class WarpTest extends ServerTest {

    private static final String CONFIG = NO_UPDATE_CHECK + "teleport:\n  warmup-seconds: 1\n";

    @Test
    void createListWarpAndDelete() {
        start(CONFIG);
        run("join Alice op", "move Alice 50 65 50");
        assertHas(run("Alice /warpmanager create market"), "Warp market created");
        assertHas(run("Alice /warpmanager list"), "Warps: market");
        run("move Alice 0 65 0");
        // A one-second warm-up is 20 ticks at 50 ms each, so 25 ticks carry the teleport past it
        // and back to the spot where market was created.
        List<String> out = run("Alice /warp market", "tick 25");
        assertHas(out, "[Alice teleported] world 50 65 50");
        assertHas(out, "Teleported to market.");
        assertHas(run("Alice /warpmanager delete market"), "Warp market deleted.");
        assertHas(run("Alice /warpmanager list"), "There are no warps yet.");
        assertHas(run("Alice /warp market"), "No warp named market exists.");
    }

    @Test
    void warpsMenuClickTeleports() {
        start(CONFIG);
        run("join Alice op", "move Alice 50 65 50", "Alice /warpmanager create market", "move Alice 0 65 0");
        assertHas(run("Alice /warps", "view Alice"), "10: BEACON x1 \"market\"");
        List<String> out = run("click Alice 10", "tick 25");
        assertHas(out, "[Alice closed]");
        assertHas(out, "[Alice teleported] world 50 65 50");
        // A filler click neither teleports nor takes the pane.
        out = run("move Alice 0 65 0", "Alice /warps", "click Alice 0", "tick 25", "inv Alice");
        assertLacks(out, "teleported");
        assertLacks(out, "GRAY_STAINED_GLASS_PANE");
    }

    @Test
    void errorPaths() {
        start(CONFIG);
        run("join Alice op", "join Bob");
        assertHas(run("Alice /warp nowhere"), "No warp named nowhere exists.");
        assertHas(run("Alice /warp"), "Usage");
        assertHas(run("console /warp market"), "only be used by a player");
        assertHas(run("Alice /warpmanager create"), "Usage: /warpmanager");
        run("Alice /warpmanager create market");
        // Names are matched without regard to case, so MARKET clashes with market and the reply
        // uses the stored name; the delete reply below echoes the name as typed.
        assertHas(run("Alice /warpmanager create MARKET"), "A warp named market already exists.");
        // Bob joined without op, so his create is refused.
        assertHas(run("Bob /warpmanager create shop"), "permission");
        assertHas(run("console /warpmanager delete nowhere"), "No warp named nowhere exists.");
        assertHas(run("console /warpmanager delete Market"), "Warp Market deleted.");
    }
}
