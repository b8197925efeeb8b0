/*
 * Tests the shop menus. A left click buys 1, a right click buys 64, and a shift-left click buys as
 * many as the money allows. Payment is in coins or shards depending on the category. A full
 * inventory is refused without charge. Admin subcommands edit the shop, save it to shop.yml and
 * reload it.
 */
package me.pelvora.core.shop;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import me.pelvora.core.ServerTest;

import org.junit.jupiter.api.Test;

class ShopTest extends ServerTest {

    @Test
    void categoryPageBuysOneSixtyFourAndMaxWithCoins() {
        start();
        List<String> out = run("join Alice", "Alice /shop", "view Alice", "click Alice 10 left", "view Alice");
        assertHas(out, "16: AMETHYST_SHARD x1 \"Shard Shop\"");
        assertHas(out, "[Alice opened] Shop » Blocks");
        // Slot 10 of the main menu opens the blocks page, where dirt costs 2 coins each.
        assertHas(out, "0: DIRT x1 \"Dirt\" |  | Buy: 2 coins");
        out = run("console /eco set Alice 200", "click Alice 0 left", "click Alice 0 right",
                "click Alice 0 shift_left", "inv Alice", "Alice /bal", "click Alice 0 left");
        assertHas(out, "You bought 1x Dirt for 2 coins.");
        assertHas(out, "You bought 64x Dirt for 128 coins.");
        // From 200 coins, 1 dirt costs 2 and 64 cost 128. The 70 left buy 35 more at 2 each,
        // leaving 0.
        assertHas(out, "You bought 35x Dirt for 70 coins.");
        assertHas(out, "[Alice inv] 0: DIRT x64");
        // The 100 dirt fill slot 0 to 64 and spill the other 36 into slot 1.
        assertHas(out, "[Alice inv] 1: DIRT x36");
        assertHas(out, "Your balance: 0 coins");
        // At 0 coins even a single dirt, costing 2, is refused.
        assertHas(out, "You need 2 coins but have only 0.");
    }

    @Test
    void shardsCategoryPaysWithShardsAndRefusesTooFew() {
        start();
        List<String> out = run("join Alice", "console /eco set Alice 500", "console /shards set Alice 10",
                "Alice /shop shards", "click Alice 1 left", "click Alice 1 right", "click Alice 1 shift_left",
                "Alice /shards", "Alice /bal", "inv Alice", "Alice /shop nope");
        assertHas(out, "You bought 1x Ender Pearl for 2 shards.");
        // The right click asks for 64 shards, more than the 8 left, and buys nothing. Shift-left
        // then spends all 8 on 4 pearls at 2 each.
        assertHas(out, "You need 64 shards but have only 8.");
        assertHas(out, "You bought 4x Ender Pearl for 8 shards.");
        assertHas(out, "Your shards: 0");
        // Coins stay at 500, because the shards category never touches the balance.
        assertHas(out, "Your balance: 500 coins");
        assertHas(out, "[Alice inv] 0: ENDER_PEARL x5");
        assertHas(out, "No shop category named nope.");
    }

    @Test
    void fullInventoryIsRefusedWithoutCharge() {
        start();
        // 2304 stone is 36 stacks of 64, filling every main inventory slot.
        List<String> out = run("join Alice", "console /eco set Alice 1000", "give Alice STONE 2304",
                "Alice /shop blocks", "click Alice 0 left", "click Alice 0 shift_left", "Alice /bal");
        assertHas(out, "You don't have enough inventory space.");
        assertLacks(out, "You bought");
        // The balance is still 1,000 after both refused buys.
        assertHas(out, "Your balance: 1,000 coins");
    }

    @Test
    void adminAddPriceRemoveSaveReloadChangeTheShop() throws Exception {
        start();
        List<String> out = run("join Alice op", "join Bob", "Bob /shop admin reload",
                "Alice /shop admin add blocks DIAMOND_BLOCK 50 10", "Alice /shop admin price blocks DIRT buy 7",
                "Alice /shop admin price blocks DIRT foo 7", "Alice /shop admin remove blocks SAND",
                "Alice /shop admin remove blocks SAND", "Alice /shop admin add nocat DIRT 5",
                "Alice /shop admin save", "Alice /shop blocks", "view Alice");
        assertHas(out, "[Bob] You don't have permission to use shop admin commands.");
        // foo is refused as a price type.
        assertHas(out, "Price type must be 'buy' or 'sell'.");
        // The second removal of SAND finds it already gone.
        assertHas(out, "SAND is not in category blocks.");
        assertHas(out, "No shop category named nocat.");
        assertHas(out, "Shop saved to shop.yml.");
        assertHas(out, "0: DIRT x1 \"Dirt\" |  | Buy: 7 coins");
        assertHas(out, "5: DIAMOND_BLOCK x1 \"Diamond Block\" |  | Buy: 50 coins | Sell: 10 coins");
        assertLacks(out, "SAND x1");

        Path shop = dir.resolve("plugins/VerseCore/shop.yml");
        String yml = Files.readString(shop);
        assertTrue(yml.contains("DIAMOND_BLOCK") && !yml.contains("SAND"), yml);
        // Editing the file by hand changes the dirt price from 7 to 9, and only the reload picks
        // that up.
        Files.writeString(shop, yml.replace("buy-price: 7", "buy-price: 9"));
        out = run("close Alice", "Alice /shop admin reload", "Alice /shop blocks", "view Alice");
        assertHas(out, "Shop reloaded from shop.yml.");
        assertHas(out, "0: DIRT x1 \"Dirt\" |  | Buy: 9 coins");
    }
}
