package me.pelvora.core;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.util.List;

import org.junit.jupiter.api.Test;

class CoreTest extends ServerTest {

    @Test
    void enablesWithConfigAndEveryCommand() throws Exception {
        start();
        List<String> out = server.output();
        assertHas(out, "Plugin enabled successfully!");
        String config = Files.readString(dir.resolve("plugins/VerseCore/config.yml"));
        assertTrue(config.contains("update-checker: false") && config.contains("afk-zone"), config);
        List<String> cmds = run("commands");
        for (String label : List.of("balance", "bal", "eco", "shards", "sethome", "home", "team", "warp", "rtp",
                "shop", "sell", "trade", "echest", "bounty", "top", "profile", "settings", "msg", "findplayer", "keyall")) {
            assertHas(cmds, " " + label + ",");
        }
    }
}
