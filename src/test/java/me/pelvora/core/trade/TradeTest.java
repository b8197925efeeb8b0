/*
 * Drives trading on the scripted test server: one player sends /trade, the other accepts, both
 * fill one shared window, and the items swap only when both are ready. Each script goes through
 * run, and the returned lines are checked with assertHas and assertLacks.
 */
package me.pelvora.core.trade;

import java.util.List;

import me.pelvora.core.ServerTest;

import org.junit.jupiter.api.Test;

class TradeTest extends ServerTest {

    /**
     * Each player clicks slot 54 and then an offer slot, 0 for Alice and 6 for Bob. The view lines
     * in the first test show the offered stacks in those slots.
     */
    private List<String> openTrade() {
        start();
        return run("join Alice", "join Bob", "give Alice DIAMOND 5", "give Bob EMERALD 3",
                "Alice /trade Bob", "Bob /trade accept",
                "click Alice 54 left", "click Alice 0 left", "click Bob 54 left", "click Bob 6 left");
    }

    @Test
    void bothOffersInOneWindowChangeHandsWhenBothReady() {
        List<String> out = openTrade();
        assertHas(out, "[Bob] Alice wants to trade with you.");
        assertHas(out, "[Alice opened] Trade: Alice ⇄ Bob");
        assertHas(out, "[Bob opened] Trade: Alice ⇄ Bob");
        out = run("view Bob", "view Alice");
        assertHas(out, "[Bob view] 0: DIAMOND x5");
        assertHas(out, "[Alice view] 6: EMERALD x3");
        // Slots 47 and 51 are clicked as the two ready actions, and each swapped stack lands in
        // the receiver's inventory slot 0.
        out = run("click Alice 47 left", "click Bob 51 left", "inv Alice", "inv Bob");
        assertHas(out, "[Alice] Trade with Bob complete!");
        assertHas(out, "[Alice inv] 0: EMERALD x3");
        assertHas(out, "[Bob inv] 0: DIAMOND x5");
        assertLacks(out, "[Alice inv] 0: DIAMOND");
    }

    @Test
    void changedOfferResetsReadyForeignSlotsAreLockedAndCloseReturnsOwnItems() {
        openTrade();
        // Alice readies first, then Bob moves his emeralds from slot 6 to 7, which clears her
        // ready state. His own ready at 51 therefore completes nothing, and Alice's click on his
        // slot 7 leaves his stack there.
        List<String> out = run("click Alice 47 left", "click Bob 6 left", "click Bob 7 left",
                "click Bob 51 left", "click Alice 7 left", "view Bob", "close Bob",
                "inv Alice", "inv Bob");
        assertLacks(out, "complete!");
        assertHas(out, "[Bob view] 7: EMERALD x3");
        assertHas(out, "[Alice] The trade was cancelled. Your items were returned.");
        assertHas(out, "[Alice inv] 0: DIAMOND x5");
        assertHas(out, "[Bob inv] 0: EMERALD x3");
        assertLacks(out, "[Alice inv] 0: EMERALD");
    }

    @Test
    void requestErrorsAndSuggestions() {
        start();
        List<String> out = run("join Alice", "join Bob", "Alice /trade", "Alice /trade Alice", "Alice /trade Zed",
                "Bob /trade accept", "tab Alice /trade ", "Alice /trade Bob", "quit Alice", "Bob /trade accept");
        assertHas(out, "Usage: /trade <player> or /trade accept");
        assertHas(out, "You can't trade with yourself.");
        assertHas(out, "Player Zed is not online.");
        assertHas(out, "[Bob] You have no pending trade request.");
        assertHas(out, "[tab] accept, Alice, Bob");
        assertLacks(out, "[Bob opened]");
        // Alice accepts Carol's request first, so when Bob later accepts Alice's request he gets
        // the already-trading message.
        out = run("join Alice", "join Carol", "Alice /trade Bob", "Carol /trade Alice", "Alice /trade accept", "Bob /trade accept");
        assertHas(out, "[Bob] Alice is already trading.");
        assertLacks(out, "[Bob opened]");
    }
}
