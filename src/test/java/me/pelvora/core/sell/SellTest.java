/*
 * Tests the /sell menu. Items placed in it are priced, and a sale pays coins, returns what has no
 * price and is logged on a history page. Closing the menu without selling gives the items back,
 * and quitting with it open drops them at the player's spot.
 */
package me.pelvora.core.sell;

import java.util.List;

import me.pelvora.core.ServerTest;

import org.junit.jupiter.api.Test;

class SellTest extends ServerTest {

    /** Alice has 3 diamonds (100 each) in hotbar slot 0 and 2 bedrock (never sold) in slot 1, and puts both in /sell. */
    private void fillSellGui() {
        // Each pair of clicks takes a stack from slot 54 or 55, below the 54-slot menu, and puts
        // it in menu slot 0 or 1.
        run("join Alice", "give Alice DIAMOND 3", "give Alice BEDROCK 2", "Alice /sell",
                "click Alice 54", "click Alice 0", "click Alice 55", "click Alice 1", "tick 1");
    }

    @Test
    void paysForPricedItemsReturnsTheRestAndKeepsHistory() {
        start();
        fillSellGui();
        // Worth counts only the diamonds: 3 × 100 = 300.
        assertHas(run("view Alice"), "49: LIME_STAINED_GLASS_PANE x1 \"Sell\" |  | Worth: 300 coins");
        List<String> out = run("click Alice 49", "tick 1");
        assertHas(out, "[Alice] Sold items for 300 coins.");
        assertHas(out, "[Alice] Items that can't be sold were returned to your inventory.");
        List<String> inv = run("inv Alice");
        assertHas(inv, "BEDROCK x2");
        assertLacks(inv, "DIAMOND");
        assertHas(run("Alice /bal"), "Your balance: 300 coins");
        List<String> history = run("Alice /sell", "click Alice 53", "tick 1", "view Alice");
        assertHas(history, "[Alice opened] Sell History");
        assertHas(history, "\"Sale #1\" |  | Date: ");
        // Items: 5 counts all five items put in, bedrock included, while the earnings stay at 300.
        assertHas(history, "Items: 5 | Earned: 300 coins");
    }

    @Test
    void closingOrNothingSellableKeepsTheItems() {
        start();
        run("join Alice", "give Alice BEDROCK 2", "Alice /sell", "click Alice 54", "click Alice 0", "tick 1");
        List<String> out = run("click Alice 49");
        // With nothing sellable the menu stays open and only an action-bar note appears.
        assertHas(out, "[Alice actionbar] Nothing here can be sold.");
        assertLacks(out, "[Alice closed]");
        run("close Alice", "tick 1");
        assertHas(run("inv Alice"), "BEDROCK x2");
        fillSellGui();
        run("close Alice", "tick 1");
        List<String> inv = run("inv Alice");
        assertHas(inv, "DIAMOND x3");
        assertHas(run("Alice /bal"), "Your balance: 0 coins");
        assertHas(run("Alice /sell", "click Alice 53", "tick 1", "view Alice"), "\"No sales yet\"");
    }

    @Test
    void leavingWithTheGuiOpenDropsTheItemsWhereThePlayerStood() {
        start();
        fillSellGui();
        List<String> left = run("quit Alice", "entities world");
        // Both stacks land at 0.5 65 0.5, the join spot where Alice stood.
        assertHas(left, "ITEM world 0.5 65 0.5 DIAMOND x3");
        assertHas(left, "ITEM world 0.5 65 0.5 BEDROCK x2");
    }
}
