/*
 * Checks that a player who registers a client-mod channel receives waypoint plugin messages for
 * teammates: an upsert with position after joining, and a remove when the teammate quits. Carol
 * registers a channel but shares no team with Alice, so she gets nothing, and Alice never receives
 * her own waypoint. Messages are compared as hex text starting with the UPSERT or REMOVE header.
 */
package me.pelvora.core.client;

import java.util.List;

import me.pelvora.core.ServerTest;

import org.junit.jupiter.api.Test;

class WaypointTest extends ServerTest {

    /** "VERS", version 1, then the opcode (00 upsert, 01 remove), then owner "Alice". */
    private static final String UPSERT = "564552530100" + "0005416c696365";
    /**
     * Matches UPSERT except for the opcode byte.
     */
    private static final String REMOVE = "564552530101" + "0005416c696365";

    @Test
    void teammateOnLunarOrFeatherGetsWaypointsAndTheRemoveOnQuit() {
        start();
        run("join Alice", "join Bob", "join Carol", "Alice /team create Red", "Alice /team invite Bob",
                "Bob /team accept", "move Alice 10 64 20");
        // 25 ticks pass before the check, so the sends that follow the channel registrations have
        // happened.
        List<String> out = run("channel Bob lunar:custom_channels", "channel Bob feather:waypoints",
                "channel Carol lunar:custom_channels", "tick 25");
        // Alice at block 10 64 20 in "world".
        assertHas(out, "[Bob plugin-message lunar:custom_channels] " + UPSERT
                + "0005416c6963650005776f726c640000000a0000004000000014");
        // Only the lunar line checks the full payload; the feather channel is checked for the same
        // header.
        assertHas(out, "[Bob plugin-message feather:waypoints] " + UPSERT);
        assertLacks(out, "[Carol plugin-message");
        assertLacks(out, "[Alice plugin-message");
        out = run("quit Alice");
        assertHas(out, "[Bob plugin-message lunar:custom_channels] " + REMOVE);
        assertHas(out, "[Bob plugin-message feather:waypoints] " + REMOVE);
        assertLacks(out, "[Carol plugin-message");
    }
}
