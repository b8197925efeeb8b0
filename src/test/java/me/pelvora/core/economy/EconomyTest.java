/*
 * Covers coins and shards: /bal and /balance for oneself and others, /eco and /shards admin
 * changes with each error message, the Vault Economy provider, and the PlaceholderAPI
 * placeholders. Tests for Vault and PlaceholderAPI pass those plugin names to start so the plugin
 * can register its provider or expansion. Amounts print with thousands separators.
 */
package me.pelvora.core.economy;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.UUID;

import me.pelvora.core.ServerTest;

import net.milkbowl.vault.economy.Economy;
import net.milkbowl.vault.economy.EconomyResponse;

import org.junit.jupiter.api.Test;

class EconomyTest extends ServerTest {

    @Test
    void balanceShowsOwnAndOtherPlayersCoins() {
        start();
        run("join Alice op", "join Bob", "console /eco set Alice 1000");
        // /balance and /bal give the same output.
        assertHas(run("Alice /balance"), "[Alice] Your balance: 1,000 coins");
        assertHas(run("Alice /bal"), "[Alice] Your balance: 1,000 coins");
        assertHas(run("console /bal Alice"), "[console] Alice's balance: 1,000 coins");
        assertHas(run("Alice /bal Bob"), "[Alice] Bob's balance: 0 coins");
        // The console has no balance of its own, so /bal without a name is refused.
        assertHas(run("console /bal"), "[console] This command can only be used by a player.");
        // Looking up another player's balance needs a permission that op Alice has and Bob lacks.
        assertHas(run("Bob /bal Alice"), "[Bob] You don't have permission to do that.");
        assertHas(run("console /bal Nobody"), "[console] Player Nobody was not found.");
    }

    @Test
    void ecoChangesCoinsWithItsErrorPaths() {
        start();
        run("join Alice op", "join Bob");
        assertHas(run("console /eco add Alice 500"), "[console] Added 500 coins to Alice. New balance: 500");
        assertHas(run("console /eco remove Alice 200"), "[console] Removed 200 coins from Alice. New balance: 300");
        assertHas(run("Alice /bal"), "[Alice] Your balance: 300 coins");
        // The comma-grouped input is read as 1000.
        assertHas(run("console /eco set Alice 1,000"), "[console] Set Alice's balance to 1,000 coins.");
        assertHas(run("Bob /eco add Bob 5"), "[Bob] You don't have permission to do that.");
        assertHas(run("Bob /bal"), "[Bob] Your balance: 0 coins");
        assertHas(run("console /eco add Nobody 5"), "[console] Player Nobody was not found.");
        assertHas(run("console /eco add Alice abc"), "[console] 'abc' is not a valid amount.");
        assertHas(run("console /eco remove Alice 0"), "[console] The amount must be greater than zero.");
        // Removing more than the balance is refused, and the later /bal still shows 1,000.
        assertHas(run("console /eco remove Alice 5000"), "[console] Alice has only 1,000 coins.");
        assertHas(run("console /eco add Alice"), "[console] Usage: /eco add|remove|set");
        // Completion keeps only subcommands that start with the typed "r".
        assertHas(run("tab Alice /eco r"), "[tab] remove");
        assertHas(run("Alice /bal"), "[Alice] Your balance: 1,000 coins");
    }

    @Test
    void vaultProviderMovesTheSameCoins() {
        start(NO_UPDATE_CHECK, "Vault");
        run("join Alice", "console /eco add Alice 100");
        // Vault reports doubles: 100 plus 25 is 125.0.
        assertHas(run("vault deposit Alice 25"), "[vault] deposit Alice 25.0: SUCCESS balance 125.0");
        assertHas(run("Alice /bal"), "[Alice] Your balance: 125 coins");
        // A withdrawal above the balance fails and leaves 125.0.
        assertHas(run("vault withdraw Alice 500"), "FAILURE balance 125.0");
        assertHas(run("console /eco set Alice 2000"), "Set Alice's balance");
        assertHas(run("vault balance Alice"), "[vault] balance Alice = 2000.0");
        // Loads the Economy provider the plugin registered with Bukkit's services manager and
        // calls it directly.
        Economy vault = server.server().getServicesManager().load(Economy.class);
        // A deposit under world_nether and a read under world share one balance: 2000 plus 10
        // reads back as 2010.0.
        assertEquals(EconomyResponse.ResponseType.SUCCESS, vault.depositPlayer("Alice", "world_nether", 10).type);
        assertEquals(2010.0, vault.getBalance(server.server().getPlayerExact("Alice"), "world"));
    }

    @Test
    void placeholdersResolveThroughTheExpansion() throws Exception {
        // Alice has 90 minutes of playtime on record
        Path data = dir.resolve("plugins/VerseCore");
        Files.createDirectories(data);
        // Bukkit offline-mode ids are name-based UUIDs of "OfflinePlayer:" plus the name, so this
        // is the id Alice gets on join.
        UUID alice = UUID.nameUUIDFromBytes("OfflinePlayer:Alice".getBytes(StandardCharsets.UTF_8));
        // 90 minutes of playtime is shown by the placeholder as 1h 30m.
        Files.writeString(data.resolve("stats.yml"), alice + ":\n  kills: 0\n  deaths: 0\n  playtime: 90\n");
        start(NO_UPDATE_CHECK, "PlaceholderAPI");
        run("join Alice op", "join Bob", "kill Bob Alice", "console /eco add Alice 2000", "console /shards add Alice 7");
        assertHas(run("papi Alice %versecore_money% %versecore_shards% %versecore_kills% %versecore_deaths% %versecore_playtime%"),
                "[papi] 2,000 7 1 0 1h 30m");
        assertHas(run("papi Bob %versecore_deaths%"), "[papi] 1");
    }

    @Test
    void shardsCommand() {
        // A starting amount of 5 is what Bob has before any change.
        start("shards:\n  starting-amount: 5\nsettings:\n  update-checker: false\n");
        run("join Alice op", "join Bob");
        assertHas(run("Bob /shards"), "[Bob] Your shards: 5");
        assertHas(run("Bob /shards balance"), "[Bob] Your shards: 5");
        assertHas(run("console /shards add Alice 10"), "[console] Added 10 shards to Alice. New balance: 15");
        assertHas(run("console /shards remove Alice 4"), "[console] Removed 4 shards from Alice. New balance: 11");
        assertHas(run("console /shards remove Alice 40"), "[console] Alice has only 11 shards.");
        assertHas(run("console /shards set Alice 3"), "[console] Set Alice's shards to 3.");
        assertHas(run("console /shards balance Alice"), "[console] Alice's shards: 3");
        assertHas(run("Alice /shards balance Bob"), "[Alice] Bob's shards: 5");
        assertHas(run("console /shards"), "[console] This command can only be used by a player.");
        List<String> out = run("Bob /shards balance Alice", "Bob /shards add Bob 5");
        // Counting exact lines proves that both the lookup of another player's shards and the add
        // were refused.
        assertEquals(2, out.stream().filter(l -> l.equals("[Bob] You don't have permission to do that.")).count(), String.join("\n", out));
        assertHas(run("console /shards add Nobody 1"), "[console] Player Nobody was not found.");
        assertHas(run("console /shards add Alice x"), "[console] 'x' is not a valid amount.");
        // /shards set refuses zero, just as /eco remove does above.
        assertHas(run("console /shards set Alice 0"), "[console] The amount must be greater than zero.");
        // A missing amount and an unknown subcommand both end in the usage message.
        assertHas(run("console /shards add Alice"), "[console] Usage: /shards");
        assertHas(run("console /shards foo"), "[console] Usage: /shards");
        assertHas(run("Alice /shards"), "[Alice] Your shards: 3");
    }
}
