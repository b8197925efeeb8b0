/*
 * Checks item pricing: /worth for the held stack, /worth for a shulker box and its contents, and
 * the paged /prices menu. The prices seen here are 100 per diamond and 150 per emerald.
 */
package me.pelvora.core.worth;

import java.util.List;

import me.pelvora.core.ServerTest;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.block.ShulkerBox;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.BlockStateMeta;
import org.junit.jupiter.api.Test;

class WorthTest extends ServerTest {

    @Test
    void pricesHeldStackAndUnsellableOrEmptyHand() {
        start();
        run("join Alice", "give Alice DIAMOND 5", "give Alice BEDROCK");
        assertHas(run("Alice /worth"), "[Alice] 5x Diamond is worth 500 coins (100 each)");
        // Slot 1 holds the bedrock, which has no price, and slot 2 is empty.
        assertHas(run("hold Alice 1", "Alice /worth"), "[Alice] That item can't be sold.");
        assertHas(run("hold Alice 2", "Alice /worth"), "[Alice] Hold an item to check its worth.");
    }

    @Test
    void pricesShulkerBoxWithContents() {
        start();
        run("join Alice");
        // getItemMeta and getBlockState hand out copies, so the filled state must be set back on
        // the meta, and the meta on the box, before the box holds anything.
        ItemStack box = new ItemStack(Material.SHULKER_BOX);
        BlockStateMeta meta = (BlockStateMeta) box.getItemMeta();
        ShulkerBox state = (ShulkerBox) meta.getBlockState();
        state.getInventory().addItem(new ItemStack(Material.DIAMOND, 2), new ItemStack(Material.EMERALD, 1));
        meta.setBlockState(state);
        box.setItemMeta(meta);
        Bukkit.getPlayerExact("Alice").getInventory().addItem(box);
        List<String> out = run("Alice /worth");
        assertHas(out, "[Alice] Shulker box contents:");
        assertHas(out, "[Alice] Diamond x2");
        assertHas(out, "[Alice] Emerald x1");
        // The contents are 2 diamonds at 100 plus 1 emerald at 150, which gives 350; adding the
        // box's own price of 1 gives 351.
        assertHas(out, "[Alice] Contents worth: 350 coins");
        assertHas(out, "[Alice] Box price: 1 coins");
        assertHas(out, "[Alice] Total worth: 351 coins");
    }

    @Test
    void pricesGuiPages() {
        start();
        run("join Alice");
        List<String> first = run("Alice /prices", "view Alice");
        assertHas(first, "[Alice opened] Item Prices (1/");
        assertHas(first, "0: DEEPSLATE_EMERALD_ORE x1 \"Deepslate Emerald Ore\" |  | Sell price: 150 coins each");
        assertLacks(first, "Previous page");
        // Slot 53 moves to the next page, and there slot 45 holds the way back, which page one
        // lacks.
        List<String> second = run("click Alice 53", "view Alice");
        assertHas(second, "[Alice opened] Item Prices (2/");
        assertHas(second, "45: ARROW x1 \"« Previous page\"");
        assertHas(run("click Alice 45"), "[Alice opened] Item Prices (1/");
        assertHas(run("Alice /itemprices"), "[Alice opened] Item Prices (1/");
    }
}
