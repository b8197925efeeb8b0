/*
 * Checks kill, death and playtime stats as the profile menu, the sidebar and the kills leaderboard
 * show them. Playtime is tested by writing a stats.yml before start. The test then shifts entries
 * in StatsManager's login-time map back three minutes by reflection, and reads the saved total
 * after restart().
 */
package me.pelvora.core.stats;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import me.pelvora.core.ServerTest;

import org.junit.jupiter.api.Test;

class StatsTest extends ServerTest {

    private static final String CONFIG = "settings:\n  update-checker: false\n";
    /**
     * This name-based UUID of "OfflinePlayer:" plus the name is the ID an offline-mode server
     * gives Bob, so the pre-written stats belong to him.
     */
    private static final UUID BOB = UUID.nameUUIDFromBytes("OfflinePlayer:Bob".getBytes(StandardCharsets.UTF_8));

    @Test
    void killCountsForKillerAndDeathForVictim() {
        start(CONFIG);
        run("join Alice op", "join Bob", "tick 10", "kill Bob Alice", "tick 20");
        assertHas(run("Alice /profile Bob", "view Alice"), "Kills: 0 | Deaths: 1");
        assertHas(run("close Alice", "Alice /profile", "view Alice"), "Kills: 1 | Deaths: 0");
        List<String> board = run("board Bob");
        assertHas(board, "[Bob board] Kills: 0");
        assertHas(board, "[Bob board] Deaths: 1");
        assertHas(run("board Alice"), "[Alice board] Kills: 1");
        // The 6000 ticks let the leaderboard refresh before slot 14, the kills page, is opened.
        run("close Alice", "tick 6000");
        assertHas(run("Bob /top", "click Bob 14", "view Bob"), "10: PLAYER_HEAD x1 \"#1 Alice\" |  | Kills: 1");
    }

    @Test
    void deathWithoutOtherKillerCountsNoKill() {
        start(CONFIG);
        // A death with no killer and one where Bob killed himself each count a death and no kill.
        run("join Alice op", "join Bob", "kill Bob", "kill Bob Bob");
        assertHas(run("Alice /p Bob", "view Alice"), "Kills: 0 | Deaths: 2");
    }

    /** StatsManager counts wall-clock minutes; the test moves Bob's login back three minutes instead of waiting. */
    @Test
    void playtimeCountsFromJoinToQuitOnTopOfSavedTime() throws Exception {
        Path data = Files.createDirectories(dir.resolve("plugins/VerseCore"));
        // Bob starts with 125 minutes of saved playtime.
        Files.writeString(data.resolve("stats.yml"), BOB + ":\n  kills: 4\n  deaths: 1\n  playtime: 125\n");
        start(CONFIG);
        run("join Alice op", "join Bob");
        // 180,000 milliseconds is three minutes, so every current session looks three minutes
        // longer.
        loginTimes().replaceAll((id, t) -> t - 180_000L);
        // 125 saved minutes plus 3 shifted minutes = 128, shown as 2h 8m.
        assertHas(run("tick 20", "board Bob"), "[Bob board] Playtime: 2h 8m");
        // After the quit, time no longer counts.
        run("quit Bob");
        // Shifting again after the quit adds nothing, so the total stays at 128.
        loginTimes().replaceAll((id, t) -> t - 180_000L);
        assertHas(run("Alice /p Bob", "view Alice"), "Kills: 4 | Deaths: 1 | Playtime: 2h 8m");
        restart();
        String saved = Files.readString(data.resolve("stats.yml"));
        // The restart wrote the 128 minutes to stats.yml.
        assertTrue(saved.contains("playtime: 128"), saved);
        assertHas(run("join Alice op", "Alice /p Bob", "view Alice"), "Playtime: 2h 8m");
    }

    @SuppressWarnings("unchecked")
    private Map<UUID, Long> loginTimes() throws Exception {
        // Reads the plugin's private statsManager field, then its loginTimes map from player ID to
        // login time in milliseconds. The returned map is the live one, so changes move those
        // logins.
        Field sm = server.plugin().getClass().getDeclaredField("statsManager");
        sm.setAccessible(true);
        Field lt = StatsManager.class.getDeclaredField("loginTimes");
        lt.setAccessible(true);
        return (Map<UUID, Long>) lt.get(sm.get(server.plugin()));
    }
}
