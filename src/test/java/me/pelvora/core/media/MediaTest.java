/*
 * Opens the /media menu and checks its three link items. A shift-click on the Discord item leaves
 * it in the menu and keeps it out of the player's inventory.
 */
package me.pelvora.core.media;

import java.util.List;

import me.pelvora.core.ServerTest;

import org.junit.jupiter.api.Test;

class MediaTest extends ServerTest {

    @Test
    void mediaOpensItsItemsAndKeepsThem() {
        start();
        run("join Alice");
        List<String> out = run("Alice /media", "view Alice");
        assertHas(out, "[Alice opened] Media");
        assertHas(out, "20: LIGHT_BLUE_DYE x1 \"Discord\" | Join our Discord community. | discord.gg/example");
        assertHas(out, "22: RED_DYE x1 \"YouTube\"");
        assertHas(out, "24: EMERALD x1 \"Store\"");
        // Clicks are cancelled: the item stays in the menu and never reaches the player.
        out = run("click Alice 20 shift_left", "inv Alice");
        // The cancelled shift-click put no dye into Alice's inventory.
        assertLacks(out, "DYE");
        assertHas(run("view Alice"), "20: LIGHT_BLUE_DYE");
    }
}
