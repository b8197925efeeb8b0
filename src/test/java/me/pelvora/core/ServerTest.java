package me.pelvora.core;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.io.TempDir;

import standin.StandIn;

/**
 * Base for tests that start the plugin on the stand-in server and type console lines as a server owner and
 * players would. The config written before the start turns the update checker off (it would ask the
 * internet); the plugin merges the bundled defaults into it.
 */
public abstract class ServerTest {

    @TempDir
    protected Path dir;

    protected StandIn server;

    /** Starts the server with the given YAML as the data folder's config.yml (merged with the bundled one). */
    protected StandIn start(String configYaml, String... withPlugins) {
        try {
            Path data = dir.resolve("plugins/VerseCore");
            Files.createDirectories(data);
            if (configYaml != null) Files.writeString(data.resolve("config.yml"), configYaml);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        server = StandIn.start(dir, withPlugins);
        return server;
    }

    /** The config a plain start() writes. */
    protected static final String NO_UPDATE_CHECK = "settings:\n  update-checker: false\n";

    protected StandIn start() {
        return start(NO_UPDATE_CHECK);
    }

    /** Stops the server (onDisable) and starts it again on the same data folder. */
    protected StandIn restart(String... withPlugins) {
        server.stop();
        return start(null, withPlugins);
    }

    protected List<String> run(String... lines) {
        return server.run(lines);
    }

    @AfterEach
    void stopServer() {
        if (server != null) server.stop();
    }

    protected static void assertHas(List<String> out, String fragment) {
        assertTrue(out.stream().anyMatch(l -> l.contains(fragment)),
                () -> "no line with '" + fragment + "' in:\n" + String.join("\n", out));
    }

    protected static void assertLacks(List<String> out, String fragment) {
        assertFalse(out.stream().anyMatch(l -> l.contains(fragment)),
                () -> "a line with '" + fragment + "' in:\n" + String.join("\n", out));
    }
}
