/*
 * Checks the /echest view and its /enderchest alias: items moved in stay across closing, reopening
 * and a restart, and each player has a separate chest. Clicks at 54 and above land in the player's
 * own inventory below the 54 chest slots.
 */
package me.pelvora.core.enderchest;

import java.util.List;

import me.pelvora.core.ServerTest;

import org.junit.jupiter.api.Test;

class EnderChestTest extends ServerTest {

    @Test
    void itemsStayAcrossCloseReopenAndRestart() {
        start();
        // Picks up the diamonds at inventory slot 0 (view 54) into chest slot 0, then the dirt at
        // view 55 into slot 53; inv shows inventory slot 0 is empty.
        List<String> out = run("join Alice", "give Alice DIAMOND 5", "give Alice DIRT 64", "Alice /echest",
                "click Alice 54 left", "click Alice 0 left", "click Alice 55 left", "click Alice 53 left",
                "close Alice", "inv Alice", "Alice /enderchest", "view Alice", "close Alice");
        assertHas(out, "[Alice opened] Ender Chest");
        assertLacks(out, "[Alice inv] 0:");
        assertHas(out, "[Alice view] 0: DIAMOND x5");
        assertHas(out, "[Alice view] 53: DIRT x64");
        restart();
        // After the restart the diamonds move back to inventory slot 0 while the dirt stays in
        // slot 53, and Bob's chest has nothing there.
        out = run("join Alice", "join Bob", "Alice /echest", "view Alice", "click Alice 0 left",
                "click Alice 54 left", "close Alice", "inv Alice", "Bob /echest", "view Bob");
        assertHas(out, "[Alice view] 53: DIRT x64");
        assertHas(out, "[Alice inv] 0: DIAMOND x5");
        assertLacks(out, "[Bob view] 53:");
    }
}
