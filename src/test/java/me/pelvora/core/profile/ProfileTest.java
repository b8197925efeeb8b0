/*
 * Opens the /p and /profile views for the player and for another player and checks the stats line.
 * It also covers lookups of unknown names and the console refusal. Only an operator gets the
 * slot-49 wipe button, which clears stats, money and shards.
 */
package me.pelvora.core.profile;

import java.util.List;

import me.pelvora.core.ServerTest;

import org.junit.jupiter.api.Test;

class ProfileTest extends ServerTest {

    @Test
    void profileShowsStatsOfSelfAndOthers() {
        start();
        // Bob gets 300 coins, 4 shards and a death to Alice, then quits, so his profile is read
        // while he is offline.
        run("join Alice op", "join Bob", "console /eco add Bob 300", "console /shards add Bob 4", "kill Bob Alice", "quit Bob");
        List<String> out = run("Alice /p Bob", "view Alice");
        assertHas(out, "[Alice opened] Profile » Bob");
        assertHas(out, "20: PAPER x1 \"Bob's Stats\" | Money: 300 | Shards: 4 | Kills: 0 | Deaths: 1 | Playtime: 0m");
        // Alice's own profile shows the kill she made on Bob.
        assertHas(run("close Alice", "Alice /profile", "view Alice"), "Alice's Stats\" | Money: 0 | Shards: 0 | Kills: 1 | Deaths: 0");
        assertHas(run("close Alice", "Alice /p Nobody"), "Player Nobody was not found.");
        assertHas(run("console /profile"), "only be used by a player");
    }

    @Test
    void adminWipeResetsStatsAndOthersCannotWipe() {
        start();
        run("join Alice op", "join Bob", "console /eco add Bob 300", "console /shards add Bob 4", "kill Bob Alice");
        List<String> out = run("Bob /p Alice", "view Bob");
        assertLacks(out, "TNT");
        // Without the TNT item, Bob's click on slot 49 wipes nothing, so Alice keeps her kill.
        run("click Bob 49", "close Bob");
        assertHas(run("Bob /p Alice", "view Bob"), "Kills: 1");
        run("close Bob");
        assertHas(run("Alice /p Bob", "view Alice"), "49: TNT x1 \"Wipe Bob\"");
        assertHas(run("click Alice 49"), "Wiped the stats, money and shards of Bob.");
        assertHas(run("Alice /p Bob", "view Alice"), "Money: 0 | Shards: 0 | Kills: 0 | Deaths: 0");
        // The wipe also cleared Bob's balance, as /bal shows.
        assertHas(run("Bob /bal"), "Your balance: 0 coins");
    }
}
