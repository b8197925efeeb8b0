/*
 * Covers bounties: placing one takes the coins from the placer, a kill by another player pays them
 * to the killer and clears the bounty, refused requests take nothing, and the GUI pages and sorts
 * a long list. The last test writes bounties.yml before start so the plugin loads 46 entries; the
 * other tests build their state only through commands.
 */
package me.pelvora.core.bounty;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.UUID;

import me.pelvora.core.ServerTest;

import org.junit.jupiter.api.Test;

class BountyTest extends ServerTest {

    @Test
    void killerCollectsBountyWhichIsThenCleared() {
        start();
        // The first kill has no killer and pays nothing; Alice's first kill claims the bounty, and
        // her second finds it already cleared.
        List<String> out = run("join Alice", "join Bob", "console /eco set Alice 1000", "Alice /bounty Bob 500",
                "Alice /bal", "kill Bob", "kill Bob Alice", "Alice /bal", "kill Bob Alice", "Alice /bal", "Alice /bounty list",
                "view Alice");
        assertHas(out, "[Bob] A bounty of 500 coins has been placed on Bob!");
        // 1000 minus the 500 placed.
        assertHas(out, "Your balance: 500 coins");
        assertHas(out, "[Bob] Alice killed Bob and claimed a bounty of 500 coins!");
        assertHas(out, "[Alice] You claimed a bounty of 500 coins.");
        // 500 plus the 500 claimed gives 1,000; no 1,500 appears, so the second kill paid nothing.
        assertHas(out, "Your balance: 1,000 coins");
        assertLacks(out, "Your balance: 1,500 coins");
        assertHas(out, "22: GRAY_STAINED_GLASS_PANE x1 \"No active bounties\"");
    }

    @Test
    void refusalsCostNothing() {
        start();
        // The last bid fails only for lack of money, and the following /bal shows that none of the
        // refusals took coins.
        List<String> out = run("join Alice", "join Bob", "console /eco set Alice 150", "Alice /bounty Bob 5",
                "Alice /bounty Alice 100", "Alice /bounty Bob", "Alice /bounty Zed 500", "Alice /bounty Bob abc",
                "Alice /bounty Bob 200", "Alice /bal", "Alice /bounties", "view Alice");
        // 5 is below the 100 minimum.
        assertHas(out, "The minimum bounty is 100 coins.");
        assertHas(out, "You can't place a bounty on yourself.");
        assertHas(out, "Usage: /bounty <player> <amount> or /bounty list");
        assertHas(out, "Player Zed is not online.");
        assertHas(out, "abc is not a valid amount.");
        assertHas(out, "You don't have enough money. Balance: 150 coins");
        assertHas(out, "Your balance: 150 coins");
        assertHas(out, "No active bounties");
    }

    @Test
    void bountiesGuiPagesAndSorts() throws Exception {
        StringBuilder yml = new StringBuilder();
        // Entry i gets a UUID with low bits i, amount i*100 and timestamp 1000-i, so P46 holds the
        // most and P1 is the newest; every entry shares placer Q.
        for (int i = 1; i <= 46; i++)
            yml.append(new UUID(0, i)).append(":\n  targetName: P").append(i).append("\n  placerUuid: ")
               .append(new UUID(0, 999)).append("\n  placerName: Q\n  amount: ").append(i * 100)
               .append("\n  timestamp: ").append(1000 - i).append('\n');
        Path data = dir.resolve("plugins/VerseCore");
        Files.createDirectories(data);
        Files.writeString(data.resolve("bounties.yml"), yml);
        start();
        List<String> out = run("join Alice", "Alice /bounties", "view Alice");
        assertHas(out, "[Alice view] Bounties (1/2)");
        // The default order puts the largest amount first: P46 at 4,600 coins.
        assertHas(out, "0: PLAYER_HEAD x1 \"P46\" |  | Bounty: 4,600 coins | Placed by: Q");
        // Page 2 starts with P1, so page 1 holds 45 of the 46 entries and the last one spills onto
        // a second page.
        assertHas(out, "53: ARROW x1 \"Next page »\"");
        out = run("click Alice 53 left", "view Alice");
        assertHas(out, "[Alice view] Bounties (2/2)");
        assertHas(out, "0: PLAYER_HEAD x1 \"P1\"");
        assertHas(out, "45: ARROW x1 \"« Previous page\"");
        // Clicking 49 switches the sort to Newest, where P1 with the largest timestamp comes
        // first, and clicking 45 goes back to page 1.
        out = run("click Alice 49 left", "click Alice 45 left", "view Alice");
        assertHas(out, "49: COMPASS x1 \"Sort: Newest\"");
        assertHas(out, "0: PLAYER_HEAD x1 \"P1\"");
        assertHas(out, "1: PLAYER_HEAD x1 \"P2\"");
    }
}
