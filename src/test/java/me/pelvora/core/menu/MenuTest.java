/*
 * Exercises the configured menus (spawn, rules, AFK and info) through their click actions. A saved
 * spawn point must outlive restart(). Without a saved point, the world's own spawn is used, raised
 * to the surface. Teleport, command and empty click actions are covered as well.
 */
package me.pelvora.core.menu;

import java.util.List;

import me.pelvora.core.ServerTest;

import org.junit.jupiter.api.Test;

class MenuTest extends ServerTest {

    /**
     * NO_UPDATE_CHECK comes from ServerTest. The one-second warm-up is why each teleporting click
     * is followed by 25 ticks.
     */
    private static final String CONFIG = NO_UPDATE_CHECK + "teleport:\n  warmup-seconds: 1\n";

    @Test
    void setSpawnThenSpawnMenuBringsPlayerBack() {
        start(CONFIG);
        run("join Alice op", "move Alice 20 65 -30");
        assertHas(run("Alice /setspawn"), "Spawn point set to world 20, 65, -30");
        run("move Alice 200 65 200");
        assertHas(run("Alice /spawn", "view Alice"), "11: COMPASS x1 \"Spawn\"");
        // Twenty-five ticks pass the 20-tick warm-up, so the teleport to the saved point fires.
        assertHas(run("click Alice 11", "tick 25"), "[Alice teleported] world 20 65 -30");
        // The rules menu's back item is a world-spawn action too; the point survives a restart.
        restart();
        run("join Alice op", "move Alice 200 65 200", "Alice /rules");
        assertHas(run("click Alice 16", "tick 25"), "[Alice teleported] world 20 65 -30");
    }

    @Test
    void worldSpawnWithoutSavedPointUsesWorldSpawnOnSurface() {
        start(CONFIG);
        // Sets the world spawn at y 200 while no point is saved. The teleport then lands at y 65,
        // on the ground.
        server.server().getWorld("world").setSpawnLocation(5, 200, 5);
        run("join Alice op", "move Alice 200 65 200", "Alice /spawn");
        assertHas(run("click Alice 11", "tick 25"), "[Alice teleported] world 5 65 5");
    }

    @Test
    void afkMenuTeleportAndCommandItems() {
        start(CONFIG);
        run("join Alice op", "Alice /afk");
        // teleport:afk goes to menus.regions.afk.pos1 (100 64 100), raised onto the surface.
        List<String> out = run("click Alice 11", "tick 25");
        assertHas(out, "[Alice closed]");
        assertHas(out, "[Alice teleported] world 100 65 100");
        // command:spawn runs /spawn as the player.
        out = run("Alice /afk", "click Alice 15");
        assertHas(out, "[Alice opened] Spawn");
        // A click with no action does nothing and takes nothing.
        out = run("Alice /afk", "click Alice 0", "inv Alice");
        assertLacks(out, "closed");
        assertLacks(out, "GRAY_STAINED_GLASS_PANE");
    }

    @Test
    void infoAndRulesOpen() {
        start(CONFIG);
        run("join Alice op", "join Bob");
        List<String> out = run("Alice /info", "view Alice");
        assertHas(out, "[Alice opened] Server Info");
        assertHas(out, "11: BOOK x1 \"About\"");
        assertHas(run("click Alice 13"), "[Alice opened] Rules");
        assertHas(run("view Alice"), "10: PAPER x1 \"1. Be respectful\"");
        // The console is refused /spawn, and non-op Bob is refused /setspawn.
        assertHas(run("console /spawn"), "only be used by a player");
        assertHas(run("Bob /setspawn"), "permission");
    }
}
