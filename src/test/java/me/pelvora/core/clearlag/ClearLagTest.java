/*
 * Checks the periodic clear: a warning before the sweep, which entity kinds are removed, and the
 * config options that narrow the sweep. dueIn reaches into the plugin's clearLagManager field and
 * sets its nextClearAt to a wall-clock time, so a few ticks bring the warning or the sweep;
 * renaming either field breaks the test. spawnAll places one case of each kind: a dropped item, an
 * unnamed and a named zombie, a villager, an armor stand and a cow in the nether.
 */
package me.pelvora.core.clearlag;

import java.lang.reflect.Field;
import java.util.List;

import me.pelvora.core.ServerTest;

import org.junit.jupiter.api.Test;

/** ClearLagManager counts real milliseconds, so the test moves its private nextClearAt instead of waiting minutes. */
class ClearLagTest extends ServerTest {

    private void dueIn(long millis) throws Exception {
        // getDeclaredField looks only at fields declared on the plugin's own class, not inherited
        // ones.
        Field f = server.plugin().getClass().getDeclaredField("clearLagManager");
        f.setAccessible(true);
        Object manager = f.get(server.plugin());
        Field next = ClearLagManager.class.getDeclaredField("nextClearAt");
        next.setAccessible(true);
        // A negative millis makes the sweep already overdue.
        next.setLong(manager, System.currentTimeMillis() + millis);
    }

    private void spawnAll() {
        run("join Alice", "spawn world ITEM:STONE 1 64 1", "spawn world ZOMBIE 2 64 2", "spawn world ZOMBIE 3 64 3 Fred",
                "spawn world VILLAGER 4 64 4", "spawn world ARMOR_STAND 5 64 5", "spawn world_nether COW 1 64 1");
    }

    @Test
    void warnsThenRemovesItemsAndUnnamedMobsOnly() throws Exception {
        start();
        spawnAll();
        // Nothing is due yet with the default 20 minutes.
        assertLacks(run("tick 40"), "cleared");
        // 5.5 seconds ahead falls in the 5-second warning window at the next check.
        dueIn(5_500);
        assertHas(run("tick 20"), "[Alice] Ground items and mobs will be cleared in 5 seconds!");
        dueIn(-1);
        List<String> out = run("tick 20");
        // The stone item, the unnamed zombie and the nether cow make 3; the named zombie, the
        // villager and the armor stand stay.
        assertHas(out, "[Alice] Cleared 3 entities.");
        List<String> left = run("entities");
        assertHas(left, "PLAYER world");
        assertHas(left, "\"Fred\"");
        assertHas(left, "VILLAGER");
        assertHas(left, "ARMOR_STAND");
        assertLacks(left, "ITEM world");
        assertLacks(left, "ZOMBIE world 2 64 2");
        assertLacks(left, "COW");
        // The timer starts over after a sweep.
        assertLacks(run("tick 40"), "Cleared");
    }

    @Test
    void itemsOnlyAndWorldListNarrowTheSweep() throws Exception {
        // items-only spares mobs and the world list leaves out the nether; the empty exempt list
        // shows the item frame survives through items-only alone.
        start("settings:\n  update-checker: false\nclearlag:\n  items-only: true\n  worlds: [world]\n  exempt-entity-types: []\n");
        spawnAll();
        run("spawn world_nether ITEM:DIRT 1 64 1", "spawn world ITEM_FRAME 6 64 6");
        dueIn(-1);
        // Only the stone in world is removed; the nether dirt lies outside the world list.
        assertHas(run("tick 20"), "Cleared 1 entities.");
        List<String> left = run("entities");
        assertLacks(left, "STONE");
        assertHas(left, "ZOMBIE world 2 64 2");
        assertHas(left, "DIRT");
        assertHas(left, "ITEM_FRAME");
    }
}
