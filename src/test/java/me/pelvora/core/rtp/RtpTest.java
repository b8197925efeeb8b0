/*
 * Tests random teleport through its menu, through a configured world that isn't loaded, and
 * through a region that triggers it when entered. lastTeleport pulls the coordinates of Alice's
 * most recent teleport. The tests use them to check the world, the surface height, and that x and
 * z lie within the 100-block radius.
 */
package me.pelvora.core.rtp;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import me.pelvora.core.ServerTest;

import org.junit.jupiter.api.Test;

class RtpTest extends ServerTest {

    private static final String CONFIG = NO_UPDATE_CHECK + "teleport:\n  warmup-seconds: 1\n"
            + "rtp:\n  radius: 100\n";

    /** The "[Alice teleported] WORLD X Y Z" parts of the last teleport line. */
    private static String[] lastTeleport(List<String> out) {
        // reduce((a, b) -> b) keeps the last matching line. When there is none, the test fails and
        // prints the whole output.
        String line = out.stream().filter(l -> l.startsWith("[Alice teleported]")).reduce((a, b) -> b)
                .orElseThrow(() -> new AssertionError("no teleport in:\n" + String.join("\n", out)));
        // Strips the prefix and splits on spaces, giving world, x, y and z at indexes 0 to 3.
        return line.substring("[Alice teleported] ".length()).split(" ");
    }

    @Test
    void menuClickTeleportsToRandomSurfaceSpotWithinRadius() {
        start(CONFIG);
        // A spawn high above the ground: the spot must still land on the surface.
        server.server().getWorld("world").setSpawnLocation(0, 200, 0);
        run("join Alice op");
        List<String> view = run("Alice /rtp", "view Alice");
        assertHas(view, "[Alice opened] Random Teleport");
        assertHas(view, "11: GRASS_BLOCK x1 \"Overworld\"");
        String[] first = lastTeleport(run("click Alice 11", "tick 25"));
        String[] second = lastTeleport(run("Alice /rtp", "click Alice 11", "tick 25"));
        for (String[] t : List.of(first, second)) {
            assertEquals("world", t[0]);
            assertEquals("65", t[2]);   // one above the grass surface at y 64
            // Both x and z must lie within 100 of 0.5, the centre of spawn block 0, 0.
            assertTrue(Math.abs(Double.parseDouble(t[1]) - 0.5) <= 100 && Math.abs(Double.parseDouble(t[3]) - 0.5) <= 100,
                    String.join(" ", t));
        }
        // Two spots with the same x and z fail the test, so each click must pick a fresh spot.
        assertNotEquals(first[1] + " " + first[3], second[1] + " " + second[3]);
    }

    @Test
    void fillerClickDoesNothingAndUnknownWorldIsReported() {
        // Adds a menu entry in slot 22 for a world named nowhere, which the server doesn't have.
        start(CONFIG + "  worlds:\n    lost:\n      world: nowhere\n      slot: 22\n");
        run("join Alice op", "Alice /rtp");
        List<String> out = run("click Alice 0", "tick 25", "inv Alice");
        assertLacks(out, "teleported");
        assertLacks(out, "GRAY_STAINED_GLASS_PANE");
        out = run("click Alice 22", "tick 25");
        assertHas(out, "not loaded");
        assertLacks(out, "teleported");
        assertHas(run("console /rtp"), "only be used by a player");
    }

    @Test
    void walkingIntoPortalSendsPlayerOnRandomTeleport() {
        start(CONFIG);
        run("join Alice op", "move Alice 30 65 30");
        // Alice steps from 30 65 30 onto 11 65 11, inside the region. This starts the search and,
        // after the warm-up, a teleport.
        List<String> out = run("move Alice 11 65 11", "tick 25");
        assertHas(out, "Finding a safe spot in world");
        String[] t = lastTeleport(out);
        assertTrue(Math.abs(Double.parseDouble(t[1]) - 0.5) <= 100, String.join(" ", t));
        // Outside the region, or in another world at the same coordinates, nothing happens.
        out = run("move Alice 20 65 20", "move Alice world_nether 11 65 11", "tick 25");
        assertLacks(out, "Finding a safe spot");
        // Only the step that enters fires, not each step inside.
        out = run("move Alice world 11 65 11", "move Alice 12 65 12");
        // Re-entering from world_nether fires once. The next step, to 12 65 12, stays inside and
        // fires nothing.
        assertEquals(1, out.stream().filter(l -> l.contains("Finding a safe spot")).count(), String.join("\n", out));
    }
}
