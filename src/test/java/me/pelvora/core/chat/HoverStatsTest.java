/*
 * Checks that a chat line carries a hover with the sender's money, shards, kills, deaths and K/D
 * and a click that runs /profile, and that hover-stats.enabled false leaves chat plain.
 */
package me.pelvora.core.chat;

import me.pelvora.core.ServerTest;

import org.junit.jupiter.api.Test;

class HoverStatsTest extends ServerTest {

    @Test
    void chatNameCarriesStatsAndProfileClick() {
        start();
        // Bob kills Alice, which gives him the one kill shown in his hover.
        run("join Alice", "join Bob", "console /eco add Bob 1234", "kill Alice Bob");
        var out = run("chat Bob hello world");
        assertHas(out, "[Alice] <Bob> hello world {hover: Bob | Money: 1,234 | Shards: 0 | Kills: 1 | Deaths: 0 | K/D: 1");
        assertHas(out, "{click: run_command /profile Bob}");
    }

    @Test
    void turnedOffInConfigLeavesChatPlain() {
        start("settings:\n  update-checker: false\nhover-stats:\n  enabled: false\n");
        run("join Bob");
        var out = run("chat Bob hello");
        assertHas(out, "hello");
        assertLacks(out, "{hover:");
        assertLacks(out, "/profile Bob");
    }
}
