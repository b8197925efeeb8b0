// Stand-in for the Paper server (not the real project): the test API. Loads the plugin from the test
// classpath and drives the same console lines as standin.Main.
package standin;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import org.bukkit.plugin.Plugin;

public final class StandIn {
    private final StandInServer server;
    private final List<String> output = Collections.synchronizedList(new ArrayList<>());

    private StandIn(Path workDir, String... withPlugins) throws Exception {
        server = StandInServer.boot(workDir, output::add, Arrays.asList(withPlugins));
        ClassLoader cl = Thread.currentThread().getContextClassLoader();
        server.load(cl, cl::getResource);
        server.enable();
    }

    /** Starts a server in workDir (data folder workDir/plugins/VerseCore) with the plugin enabled and its commands registered. */
    public static StandIn start(Path workDir, String... withPlugins) {
        StandInServer old = StandInServer.get();
        if (old != null) old.shutdown();
        try {
            return new StandIn(workDir, withPlugins);
        } catch (RuntimeException e) {
            throw e;
        } catch (Exception e) {
            throw new IllegalStateException("stand-in server failed to start: " + e, e);
        }
    }

    /** Runs console lines; returns the lines printed meanwhile. */
    public List<String> run(String... lines) {
        int from = output.size();
        for (String l : lines) {
            for (String one : l.split("\n")) server.handle(one);
        }
        synchronized (output) { return new ArrayList<>(output.subList(from, output.size())); }
    }

    /** Every line printed since the start (enable messages included). */
    public List<String> output() { synchronized (output) { return new ArrayList<>(output); } }

    public Plugin plugin() { return server.plugin(); }

    public StandInServer server() { return server; }

    /** Disables the plugin (onDisable) and resets the singletons. */
    public void stop() { server.shutdown(); }
}
