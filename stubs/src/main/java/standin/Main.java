// Stand-in for the Paper server (not the real project): the console start.
// java -jar standin-server-1.0.0-all.jar [--with Vault,PlaceholderAPI] plugin.jar
package standin;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

public final class Main {
    private Main() {}

    public static void main(String[] args) throws Exception {
        List<String> with = new ArrayList<>();
        String jar = null;
        // A real Paper server loads every plugin jar in its plugins folder; this start loads only
        // one, the last argument that is not a --with option.
        for (int i = 0; i < args.length; i++) {
            if (args[i].equals("--with") && i + 1 < args.length) with.addAll(StandInServer.splitWith(args[++i]));
            else if (args[i].startsWith("--with=")) with.addAll(StandInServer.splitWith(args[i].substring(7)));
            else jar = args[i];
        }
        if (jar == null || !new File(jar).isFile()) {
            System.err.println("usage: java -jar standin-server-all.jar [--with Vault,PlaceholderAPI] <plugin jar>");
            System.exit(2);
        }
        StandInServer server = StandInServer.boot(Path.of("").toAbsolutePath(), line -> { System.out.println(line); System.out.flush(); }, with);
        URLClassLoader loader = new URLClassLoader(new URL[] {new File(jar).toURI().toURL()}, Main.class.getClassLoader());
        server.load(loader, loader::findResource);
        server.enable();
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        String line;
        while ((line = in.readLine()) != null) {
            if (!server.handle(line)) break;
        }
        server.shutdown();
        System.out.flush();
        System.exit(0);
    }
}
