/*
 * Checks /findplayer and its /whereis alias, which name the region the target stands in: spawn and
 * the AFK zone in the overworld, otherwise the target's world. It also covers asking about
 * oneself, a name that isn't online, and a missing argument.
 */
package me.pelvora.core.findplayer;

import me.pelvora.core.ServerTest;

import org.junit.jupiter.api.Test;

class FindPlayerTest extends ServerTest {

    @Test
    void namesTheRegionTheTargetIsIn() {
        start();
        run("join Alice", "join Bob");
        // A fresh join puts Bob at spawn, inside the spawn region.
        assertHas(run("Alice /findplayer Bob"), "[Alice] Bob is in SPAWN.");
        assertHas(run("move Bob 110 64 110", "Alice /whereis Bob"), "[Alice] Bob is in AFK ZONE.");
        // 300 64 300 is outside both named regions, so the overworld name is given.
        assertHas(run("move Bob 300 64 300", "Alice /findplayer Bob"), "[Alice] Bob is in OVERWORLD.");
        assertHas(run("move Bob world_nether 0 64 0", "Alice /findplayer Bob"), "[Alice] Bob is in NETHER.");
        assertHas(run("move Bob world_the_end 0 64 0", "Alice /findplayer Bob"), "[Alice] Bob is in THE END.");
    }

    @Test
    void selfUnknownAndUsage() {
        start();
        run("join Alice");
        assertHas(run("Alice /findplayer Alice"), "[Alice] That's you!");
        assertHas(run("Alice /findplayer Zed"), "[Alice] Player Zed is not online.");
        assertHas(run("Alice /findplayer"), "[Alice] Usage: /findplayer <player>");
    }
}
