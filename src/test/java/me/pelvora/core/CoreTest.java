/*
 * Runs the plugin end to end on the test server: startup with a merged config, the full command
 * list, reload, the timed save, state kept across a restart, and the update checker against a
 * local HTTP server. Each test calls start with a YAML config (or the default one that turns
 * update checks off), then drives players and the console through run and checks output fragments
 * with assertHas and assertLacks. The http field is shared so stopHttp can shut it after each
 * test. serveVersion also starts the plugin, so a test that uses it must not call start again.
 */
package me.pelvora.core;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import com.sun.net.httpserver.HttpServer;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

class CoreTest extends ServerTest {

    /**
     * Only serveVersion sets this; the other tests leave it null, which stopHttp checks.
     */
    private HttpServer http;

    @AfterEach
    void stopHttp() {
        // A delay of 0 closes at once without waiting for open exchanges, so the port is released
        // before the next test.
        if (http != null) http.stop(0);
    }

    /**
     * The plugin's data folder inside the JUnit temp dir, the same path ServerTest.start writes
     * config.yml into.
     */
    private Path data(String file) {
        return dir.resolve("plugins/VerseCore").resolve(file);
    }

    @Test
    void enablesWithConfigAndEveryCommand() throws Exception {
        // The starting-balance of 250 set here is what the last line expects a new player to have.
        start("settings:\n  update-checker: false\neconomy:\n  starting-balance: 250\n");
        List<String> out = server.output();
        assertHas(out, "Plugin enabled successfully!");
        String config = Files.readString(data("config.yml"));
        // the user's values are kept, the keys it lacks are added from the bundled file
        assertTrue(config.contains("update-checker: false") && config.contains("starting-balance: 250")
                && config.contains("afk-zone") && config.contains("reload-success"), config);
        // The list is alphabetical and comma-joined, so adding, removing or renaming any command
        // or alias changes this exact string and fails the test.
        assertHas(run("commands"), "[commands] afk, bal, balance, bounties, bounty, delhome, echest, eco, enderchest, "
                + "findplayer, home, homes, info, itemprices, keyall, leaderboard, media, msg, options, p, prices, profile, "
                + "reply, rtp, rules, sell, sethome, setspawn, settings, shards, shop, spawn, team, tell, top, trade, "
                + "versecore, warp, warpmanager, warps, whereis, worth");
        assertHas(run("join Alice", "Alice /bal"), "[Alice] Your balance: 250 coins");
    }

    @Test
    void reloadPicksUpChangedMessage() throws Exception {
        start();
        run("join Alice op", "join Bob");
        Path cfg = data("config.yml");
        // The regex .* stops at the line end, so only the value of the first reload-success line
        // changes and the rest of the file is kept.
        Files.writeString(cfg, Files.readString(cfg).replaceFirst("reload-success: .*", "reload-success: <green>Fresh text</green>"));
        assertHas(run("Alice /versecore reload"), "[Alice] Fresh text");
        // Bob joined without op, so his reload is refused and the new text must not reach him.
        List<String> out = run("Bob /versecore reload");
        assertHas(out, "[Bob] You do not have permission");
        assertLacks(out, "Fresh text");
    }

    @Test
    void savesEveryFiveMinutes() throws Exception {
        start();
        // 5990 ticks is ten short of 6000, five minutes at 20 ticks a second, so the autosave
        // should not yet have written the 77.
        run("join Alice", "console /eco add Alice 77", "console /shards add Alice 4", "tick 5990");
        // Passes when the file doesn't exist yet, and also when it exists without the 77 balance.
        assertFalse(Files.exists(data("economy.yml")) && Files.readString(data("economy.yml")).contains(": 77"));
        // The 10 extra ticks reach 6000, the five-minute mark, so both files must now hold the new
        // values.
        run("tick 10");
        assertTrue(Files.readString(data("economy.yml")).contains(": 77"));
        assertTrue(Files.readString(data("shards.yml")).contains(": 4"));
    }

    @Test
    void everythingSurvivesRestart() {
        start();
        // Puts state into every store: a kill, a home, a team with a home and a changed setting,
        // two warps with one deleted, coins, shards, a bounty, a personal setting, ender chest
        // items and a sell listing. Clicks at 54 and above land in the player's own inventory
        // below the 54-slot top view.
        run("join Alice op", "join Bob", "kill Bob Alice",
                "move Alice 30 64 40", "Alice /sethome base", "Alice /team create Reds", "Alice /team invite Bob",
                "Bob /team accept", "Alice /team sethome hq", "Alice /team settings", "click Alice 13", "close Alice",
                "move Alice 50 65 50", "Alice /warpmanager create hub", "Alice /warpmanager create gone",
                "Alice /warpmanager delete gone",
                "console /eco add Alice 1000", "console /shards add Alice 9", "Alice /bounty Bob 100",
                "Alice /settings", "click Alice 11", "close Alice",
                "give Alice DIAMOND 3", "Alice /echest", "click Alice 54 shift_left", "close Alice",
                "give Alice WHEAT 10", "Alice /sell", "click Alice 54 shift_left", "click Alice 49");
        // Stops the server, which runs onDisable, and starts it on the same folder with
        // PlaceholderAPI so the papi lines work; the null config keeps the saved config.yml.
        restart("PlaceholderAPI");
        run("join Alice op", "join Bob");
        // 1000 added, minus the 100 bounty placed on Bob, gives 910.
        assertHas(run("Alice /bal"), "Your balance: 910 coins");
        assertHas(run("Alice /shards"), "Your shards: 9");
        // Alice killed Bob once before the restart, so her kills and his deaths both read 1.
        assertHas(run("papi Alice %versecore_kills%", "papi Bob %versecore_deaths%"), "[papi] 1");
        assertHas(run("Alice /homes", "view Alice"), "WHITE_BED x1 \"base\"");
        assertHas(run("close Alice", "Alice /team settings"), "[Alice opened] Team Settings » reds");
        List<String> warps = run("close Alice", "Alice /warpmanager list");
        assertHas(warps, "Warps: hub");
        assertLacks(warps, "gone");
        assertHas(run("Alice /bounties", "view Alice"), "Bob");
        assertHas(run("close Alice", "Alice /settings", "view Alice"), "\"Private Messages\" |  | Receive private messages |  | Status: Disabled");
        assertHas(run("close Alice", "Alice /echest", "view Alice"), "0: DIAMOND x3");
        assertHas(run("close Alice", "Alice /sell", "click Alice 53", "view Alice"), "\"Sale #1\"");
        // The 65 ticks give both teleport warmups time to finish before the teleports are checked.
        List<String> out = run("close Alice", "Bob /homes", "view Bob", "close Bob",
                "Alice /home base", "Bob /team home hq", "tick 65", "attack Bob Alice");
        assertHas(out, "[Bob view] 27: LAPIS_LAZULI x1 \"hq\"");
        assertHas(out, "[Alice teleported] world 30 64 40");
        assertHas(out, "[Bob teleported] world 30 64 40");
        assertHas(out, "[attack] Bob -> Alice: hit");
        assertHas(run("Alice /warp hub", "tick 65"), "[Alice teleported] world 50 65 50");
    }

    /** Serves the given version on loopback and points the update checker at it (checks once an hour). */
    private AtomicReference<String> serveVersion(String version) throws Exception {
        // The handler reads this on every request, so a test can change the served version after
        // startup.
        AtomicReference<String> answer = new AtomicReference<>(version);
        // Port 0 lets the OS pick a free port; getAddress().getPort() reads it back for the config
        // URL.
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        http.createContext("/v", ex -> {
            byte[] body = answer.get().getBytes(StandardCharsets.UTF_8);
            ex.sendResponseHeaders(200, body.length);
            ex.getResponseBody().write(body);
            ex.close();
        });
        http.start();
        // An interval of one hour is 72000 ticks at 20 a second, the wait
        // updateCheckerTellsConsoleAndOperators uses.
        start("settings:\n  update-checker: true\n  update-checker-interval-hours: 1\n"
                + "  update-checker-url: http://127.0.0.1:" + http.getAddress().getPort() + "/v\n");
        return answer;
    }

    @Test
    void updateCheckerTellsConsoleAndOperators() throws Exception {
        AtomicReference<String> answer = serveVersion("1.0.0");
        run("join Alice op", "join Bob");
        answer.set("1.0.1");
        // After one hour of ticks the second check fetches 1.0.1 and reports it as an update.
        List<String> out = run("tick 72000");
        assertHas(out, "[UpdateChecker] Update available: v1.0.1");
        assertHas(out, "[Alice] Latest version: v1.0.1");
        // Bob isn't an operator, so only Alice is told.
        assertLacks(out, "[Bob] Latest version");
        // An operator who joins after the update was found is told only after a delay: nothing
        // within 39 ticks, then the message on the 40th.
        assertLacks(run("join Carol op", "tick 39"), "[Carol] Latest version");
        assertHas(run("tick 1"), "[Carol] Latest version: v1.0.1");
    }

    @Test
    void updateCheckerEqualVersionTellsNobody() throws Exception {
        serveVersion("1.0.0");
        // The first check happens during start, so its result is already in the output.
        assertHas(server.output(), "[UpdateChecker] Up to date (v1.0.0)");
        List<String> out = run("join Alice op", "tick 100");
        assertLacks(out, "A new version is available");
        assertLacks(server.output(), "Update available");
    }
}
