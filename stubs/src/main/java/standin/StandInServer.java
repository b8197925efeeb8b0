// Stand-in for the Paper server (not the real project): the server engine. Loads one plugin through its
// plugin.yml, keeps players, worlds, commands, permissions and the tick loop, and interprets console lines.
package standin;

import com.destroystokyo.paper.profile.PlayerProfile;
import io.papermc.paper.command.brigadier.BasicCommand;
import io.papermc.paper.command.brigadier.CommandSourceStack;
import io.papermc.paper.command.brigadier.Commands;
import io.papermc.paper.event.player.AsyncChatEvent;
import io.papermc.paper.plugin.configuration.PluginMeta;
import io.papermc.paper.plugin.lifecycle.event.registrar.ReloadableRegistrarEvent;
import io.papermc.paper.plugin.lifecycle.event.types.LifecycleEvents;
import io.papermc.paper.threadedregions.scheduler.AsyncScheduler;
import io.papermc.paper.threadedregions.scheduler.GlobalRegionScheduler;
import io.papermc.paper.threadedregions.scheduler.RegionScheduler;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.UUID;
import java.util.function.Consumer;
import java.util.function.Function;
import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.LogRecord;
import java.util.logging.Logger;
import java.util.logging.SimpleFormatter;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import me.clip.placeholderapi.expansion.PlaceholderExpansion;
import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.serializer.plain.PlainTextComponentSerializer;
import net.milkbowl.vault.economy.Economy;
import net.milkbowl.vault.economy.EconomyResponse;
import org.bukkit.Bukkit;
import org.bukkit.OfflinePlayer;
import org.bukkit.Server;
import org.bukkit.World;
import org.bukkit.command.CommandSender;
import org.bukkit.command.ConsoleCommandSender;
import org.bukkit.entity.Entity;
import org.bukkit.entity.Player;
import org.bukkit.event.Event;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.ServicesManager;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.plugin.messaging.Messenger;
import org.bukkit.scoreboard.ScoreboardManager;
import org.yaml.snakeyaml.Yaml;

public final class StandInServer implements Server {

    private static volatile StandInServer instance;

    public static StandInServer get() { return instance; }

    private final Path workDir;
    private final Consumer<String> out;
    private final Scheduling scheduling = new Scheduling();
    private final StandInPluginManager pluginManager = new StandInPluginManager();
    private final StandInServices services = new StandInServices();
    private final StandInMessenger messenger = new StandInMessenger();
    private final StandInScoreboard.Manager scoreboards = new StandInScoreboard.Manager();
    private final StandInConsole console = new StandInConsole();
    private final Logger logger = logger("Minecraft");
    private final Map<String, StandInWorld> worlds = new LinkedHashMap<>();
    private final Map<String, StandInPlayer> online = Collections.synchronizedMap(new LinkedHashMap<>());
    private final Map<UUID, String> knownNames = Collections.synchronizedMap(new LinkedHashMap<>());
    private final Map<String, Registered> commands = Collections.synchronizedMap(new TreeMap<>());
    private final Map<String, Boolean> permissionDefaults = new HashMap<>();
    private JavaPlugin plugin;
    private boolean stopped;

    private record Registered(Plugin plugin, String label, String description, BasicCommand command) {}

    private record Source(CommandSender getSender) implements CommandSourceStack {}

    private record Meta(String getName, String getVersion, String getMainClass) implements PluginMeta {}

    /** A plugin named by --with: present and enabled, nothing else. */
    private record Present(String getName) implements Plugin {
        @Override public PluginMeta getPluginMeta() { return new Meta(getName, "1.0", null); }
        @Override public File getDataFolder() { return get().workDir.resolve("plugins").resolve(getName).toFile(); }
        @Override public Logger getLogger() { return get().logger; }
        @Override public Server getServer() { return get(); }
        @Override public boolean isEnabled() { return true; }
    }

    private record Offline(UUID getUniqueId, String getName) implements OfflinePlayer {
        @Override public boolean isOnline() { return getPlayer() != null; }
        @Override public Player getPlayer() { return get().getPlayer(getUniqueId); }
        @Override public boolean hasPlayedBefore() { return get().knownNames.containsKey(getUniqueId); }
    }

    private StandInServer(Path workDir, Consumer<String> out) {
        this.workDir = workDir.toAbsolutePath();
        this.out = out;
    }

    /** Starts a fresh server (worlds made, --with plugins present); the plugin is loaded next. */
    public static StandInServer boot(Path workDir, Consumer<String> out, Collection<String> present) {
        StandInServer s = new StandInServer(workDir, out);
        instance = s;
        // Bukkit.setServer in the Bukkit API refuses to replace a server once one is set. Here it
        // is set on every boot and cleared again in shutdown.
        Bukkit.setServer(s);
        PlaceholderExpansion.registered().clear();
        // The world names are fixed. Paper takes the main world's name from level-name in
        // server.properties and derives the nether and end names from it.
        s.worlds.put("world", new StandInWorld("world", World.Environment.NORMAL));
        s.worlds.put("world_nether", new StandInWorld("world_nether", World.Environment.NETHER));
        s.worlds.put("world_the_end", new StandInWorld("world_the_end", World.Environment.THE_END));
        for (String p : present) if (!p.isBlank()) s.pluginManager.add(new Present(p.trim()));
        s.loadUserCache();
        return s;
    }

    // ── output ───────────────────────────────────────────────────────────────

    /** Every output line goes through here. */
    public synchronized void print(String line) { out.accept(line); }

    static Logger logger(String name) {
        Logger l = new Logger(name, null) {};
        l.setUseParentHandlers(false);
        l.setLevel(Level.INFO);
        l.addHandler(new Handler() {
            private final SimpleFormatter f = new SimpleFormatter();
            @Override public void publish(LogRecord r) {
                if (!isLoggable(r)) return;
                String msg = f.formatMessage(r);
                if (r.getThrown() != null) {
                    msg += ": " + r.getThrown();
                    r.getThrown().printStackTrace();
                }
                for (String line : msg.split("\n", -1)) get().print("[log " + r.getLevel().getName() + "] " + line);
            }
            @Override public void flush() {}
            @Override public void close() {}
        });
        return l;
    }

    // ── plugin loading ───────────────────────────────────────────────────────

    /** Loads the plugin whose plugin.yml and classes the loader serves; resources come from `resources`. */
    @SuppressWarnings("unchecked")
    public JavaPlugin load(ClassLoader loader, Function<String, URL> resources) throws Exception {
        URL yml = resources.apply("plugin.yml");
        if (yml == null) throw new IllegalStateException("plugin.yml not found");
        Map<String, Object> desc;
        try (InputStream in = yml.openStream()) { desc = new Yaml().load(in); }
        String name = String.valueOf(desc.get("name"));
        Meta meta = new Meta(name, String.valueOf(desc.get("version")), String.valueOf(desc.get("main")));
        readPermissions(desc.get("permissions"));
        Class<?> main = Class.forName(meta.getMainClass(), true, loader);
        plugin = (JavaPlugin) main.getDeclaredConstructor().newInstance();
        File dataFolder = workDir.resolve("plugins").resolve(name).toFile();
        plugin.standInInit(meta, dataFolder, logger(name), resources);
        pluginManager.add(plugin);
        return plugin;
    }

    @SuppressWarnings("unchecked")
    private void readPermissions(Object node) {
        if (!(node instanceof Map<?, ?> perms)) return;
        Map<String, Map<String, Boolean>> children = new HashMap<>();
        for (Map.Entry<?, ?> e : perms.entrySet()) {
            String perm = String.valueOf(e.getKey()).toLowerCase();
            String def = "op";
            if (e.getValue() instanceof Map<?, ?> body) {
                if (body.get("default") != null) def = String.valueOf(body.get("default")).toLowerCase();
                if (body.get("children") instanceof Map<?, ?> ch) {
                    Map<String, Boolean> m = new HashMap<>();
                    // A child marked false is skipped when its parent is granted below, so it
                    // keeps its own default. In Bukkit, holders of the parent are denied that
                    // child.
                    ch.forEach((k, v) -> m.put(String.valueOf(k).toLowerCase(), !Boolean.FALSE.equals(v)));
                    children.put(perm, m);
                }
            }
            permissionDefaults.put(perm, def.equals("true") || def.equals("not op") || def.equals("!op"));
        }
        // a node non-ops hold also grants its children
        for (int round = 0; round < 8; round++)
            for (var e : children.entrySet())
                if (permissionDefaults.getOrDefault(e.getKey(), false))
                    e.getValue().forEach((child, grant) -> { if (grant) permissionDefaults.put(child, true); });
    }

    /** Whether a player who is not an operator holds this node (plugin.yml defaults; undeclared = op only). */
    public boolean permissionDefault(String node) {
        return permissionDefaults.getOrDefault(node.toLowerCase(), false);
    }

    /** Enables the plugin, then fires the COMMANDS lifecycle event. */
    public void enable() {
        try {
            plugin.standInSetEnabled(true);
        } catch (Throwable t) {
            print("[log SEVERE] Error occurred while enabling " + plugin.getName() + ": " + t);
            t.printStackTrace();
            try { plugin.standInSetEnabled(false); } catch (Throwable ignored) { }
            return;
        }
        Commands registrar = (label, description, command) ->
                commands.put(label.toLowerCase(), new Registered(plugin, label, description, command));
        ReloadableRegistrarEvent<Commands> event = () -> registrar;
        plugin.getLifecycleManager().fire(LifecycleEvents.COMMANDS, event);
        scheduling.drain();
    }

    /** Disables the plugin and forgets this server (another may start in the same JVM). */
    public void shutdown() {
        if (stopped) return;
        stopped = true;
        if (plugin != null && plugin.isEnabled()) {
            try {
                plugin.standInSetEnabled(false);
            } catch (Throwable t) {
                print("[log SEVERE] Error occurred while disabling " + plugin.getName() + ": " + t);
                t.printStackTrace();
            }
        }
        scheduling.drain();
        scheduling.cancelAll();
        if (plugin != null) pluginManager.unregisterAll(plugin);
        PlaceholderExpansion.registered().clear();
        if (instance == this) { instance = null; Bukkit.setServer(null); }
    }

    public JavaPlugin plugin() { return plugin; }
    public Scheduling scheduling() { return scheduling; }
    public void tick(int n) { scheduling.tick(n); }
    public void callEvent(Event e) { pluginManager.callEvent(e); }
    public StandInWorld world(String name) { return worlds.get(name); }
    public List<String> commandLabels() { return new ArrayList<>(commands.keySet()); }

    // ── players ──────────────────────────────────────────────────────────────

    public void addOnline(StandInPlayer p) {
        online.put(p.getName().toLowerCase(), p);
        if (!p.getName().equals(knownNames.put(p.getUniqueId(), p.getName()))) saveUserCache();
    }

    public void removeOnline(StandInPlayer p) { online.remove(p.getName().toLowerCase(), p); }

    /** Whether an entity's scheduler is retired: a player who left, an entity no longer valid. */
    public boolean isRetired(Entity e) {
        if (e instanceof Player p) return getPlayer(p.getUniqueId()) != p;
        return !e.isValid();
    }

    private Path userCache() { return workDir.resolve("usercache.json"); }

    @SuppressWarnings("unchecked")
    private void loadUserCache() {
        if (!Files.exists(userCache())) return;
        try {
            List<Map<String, Object>> list = new Yaml().load(Files.readString(userCache()));
            if (list != null) for (var m : list) knownNames.put(UUID.fromString(String.valueOf(m.get("uuid"))), String.valueOf(m.get("name")));
        } catch (Exception e) {
            logger.warning("Could not read usercache.json: " + e);
        }
    }

    private void saveUserCache() {
        List<String> rows = new ArrayList<>();
        synchronized (knownNames) { knownNames.forEach((id, n) -> rows.add("{\"name\":\"" + n + "\",\"uuid\":\"" + id + "\"}")); }
        try {
            Files.createDirectories(workDir);
            Files.writeString(userCache(), "[" + String.join(",", rows) + "]", StandardCharsets.UTF_8);
        } catch (IOException e) {
            logger.warning("Could not save usercache.json: " + e);
        }
    }

    @Override public Collection<? extends Player> getOnlinePlayers() {
        // This returns a snapshot taken at call time. Paper's collection is a live unmodifiable
        // view that follows joins and quits.
        synchronized (online) { return List.copyOf(online.values()); }
    }
    @Override public Player getPlayer(UUID id) {
        for (Player p : getOnlinePlayers()) if (p.getUniqueId().equals(id)) return p;
        return null;
    }
    @Override public Player getPlayerExact(String name) { return name == null ? null : online.get(name.toLowerCase()); }
    @Override public OfflinePlayer getOfflinePlayer(UUID id) {
        Player p = getPlayer(id);
        return p != null ? p : new Offline(id, knownNames.get(id));
    }
    @Override public OfflinePlayer getOfflinePlayer(String name) {
        OfflinePlayer known = getOfflinePlayerIfCached(name);
        // An unknown name gets the offline-mode UUID at once. Paper in online mode looks the
        // account up online, which may block.
        return known != null ? known
                : new Offline(UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8)), name);
    }
    @Override public OfflinePlayer getOfflinePlayerIfCached(String name) {
        Player p = getPlayerExact(name);
        if (p != null) return p;
        synchronized (knownNames) {
            for (var e : knownNames.entrySet()) if (e.getValue().equalsIgnoreCase(name)) return new Offline(e.getKey(), e.getValue());
        }
        return null;
    }
    /**
     * The value is fixed at 20, Paper's default. Paper reads the real value from max-players in
     * server.properties.
     */
    @Override public int getMaxPlayers() { return 20; }

    // ── worlds and services ──────────────────────────────────────────────────

    @Override public World getWorld(String name) { return worlds.get(name); }
    @Override public List<World> getWorlds() { return new ArrayList<>(worlds.values()); }
    @Override public PluginManager getPluginManager() { return pluginManager; }
    @Override public ServicesManager getServicesManager() { return services; }
    @Override public Messenger getMessenger() { return messenger; }
    @Override public ScoreboardManager getScoreboardManager() { return scoreboards; }
    @Override public GlobalRegionScheduler getGlobalRegionScheduler() { return scheduling; }
    @Override public RegionScheduler getRegionScheduler() { return scheduling; }
    @Override public AsyncScheduler getAsyncScheduler() { return scheduling; }
    @Override public ConsoleCommandSender getConsoleSender() { return console; }
    @Override public Inventory createInventory(InventoryHolder holder, int size, Component title) { return new StandInInventory(holder, size, title); }
    @Override public PlayerProfile createProfile(UUID id, String name) { return new StandInProfile(id, name); }

    @Override public int broadcast(Component message) {
        Collection<? extends Player> players = getOnlinePlayers();
        for (Player p : players) p.sendMessage(message);
        console.sendMessage(message);
        return players.size();
    }

    // ── commands ─────────────────────────────────────────────────────────────

    /** A plugin (or player) dispatching a command line; `[dispatch] CMD` when no plugin command matches. */
    @Override public boolean dispatchCommand(CommandSender sender, String commandLine) {
        String line = commandLine.startsWith("/") ? commandLine.substring(1) : commandLine;
        // Only plugin commands registered here can run. Paper would also run vanilla commands such
        // as give or tp.
        if (!commands.containsKey(label(line))) {
            print("[dispatch] " + line);
            return false;
        }
        return runCommand(sender, line);
    }

    private static String label(String line) {
        String t = line.trim();
        int sp = t.indexOf(' ');
        return (sp < 0 ? t : t.substring(0, sp)).toLowerCase();
    }

    private static String[] args(String line) {
        String t = line.trim();
        int sp = t.indexOf(' ');
        return sp < 0 ? new String[0] : t.substring(sp + 1).trim().split("\\s+");
    }

    /** Runs a typed command: permission() first, then execute(). */
    public boolean runCommand(CommandSender sender, String line) {
        String label = label(line);
        Registered r = commands.get(label);
        if (r == null) {
            sender.sendMessage(Component.text("Unknown command: /" + label));
            return false;
        }
        String perm = r.command.permission();
        if (perm != null && !sender.hasPermission(perm)) {
            sender.sendMessage(Component.text("You do not have permission to run /" + label + "."));
            return true;
        }
        try {
            r.command.execute(new Source(sender), args(line));
        } catch (Throwable t) {
            print("[log SEVERE] Unhandled exception executing command '" + label + "' in plugin " + r.plugin.getName() + ": " + t);
            t.printStackTrace();
            sender.sendMessage(Component.text("An internal error occurred while attempting to perform this command"));
        }
        return true;
    }

    /** Suggestions for the last argument of a typed command line (empty when not allowed). */
    public Collection<String> suggest(CommandSender sender, String line) {
        Registered r = commands.get(label(line));
        if (r == null) return List.of();
        String perm = r.command.permission();
        if (perm != null && !sender.hasPermission(perm)) return List.of();
        String t = line.stripLeading();
        int sp = t.indexOf(' ');
        String[] a = sp < 0 ? new String[] {""} : t.substring(sp + 1).stripLeading().split(" +", -1);
        return r.command.suggest(new Source(sender), a);
    }

    // ── console lines ────────────────────────────────────────────────────────

    private static final Pattern PLACEHOLDER = Pattern.compile("%([^%_]+)_([^%]+)%");

    /** Handles one console line (STANDIN.md); false once the server has stopped. */
    public boolean handle(String raw) {
        if (stopped) return false;
        String line = raw.strip();
        if (line.isEmpty() || line.startsWith("#")) return true;
        String[] w = line.split("\\s+");
        String verb = w[0].toLowerCase();
        try {
            if (w.length >= 2 && w[1].startsWith("/") && !verb.equals("tab")) {
                CommandSender sender = senderNamed(w[0]);
                if (sender != null) runCommand(sender, line.substring(line.indexOf('/') + 1));
            } else switch (verb) {
                case "tab" -> {
                    CommandSender sender = w.length > 2 ? senderNamed(w[1]) : null;
                    if (sender != null) {
                        String rest = raw.stripLeading().substring(raw.stripLeading().indexOf('/') + 1);
                        print("[tab] " + String.join(", ", suggest(sender, rest)));
                    }
                }
                case "chat" -> chat(w, line);
                case "tick" -> tick(w.length > 1 ? Integer.parseInt(w[1]) : 1);
                case "board" -> board(w);
                case "tablist" -> tablist(w);
                case "papi" -> papi(w, line);
                case "vault" -> vault(w);
                case "commands" -> print("[commands] " + String.join(", ", commandLabels()));
                case "stop" -> { shutdown(); return false; }
                default -> {
                    if (!WorldConsole.handle(line)) print("[standin] unknown line: " + line);
                }
            }
        } catch (RuntimeException e) {
            print("[standin] error in line '" + line + "': " + e);
            e.printStackTrace();
        }
        scheduling.drain();
        return true;
    }

    private CommandSender senderNamed(String name) {
        if (name.equalsIgnoreCase("console")) return console;
        Player p = getPlayerExact(name);
        if (p == null) print("[standin] " + name + " is not online");
        return p;
    }

    private Player online(String[] w, int i) {
        if (w.length <= i) { print("[standin] missing player name"); return null; }
        Player p = getPlayerExact(w[i]);
        if (p == null) print("[standin] " + w[i] + " is not online");
        return p;
    }

    private static String rest(String line, int words) {
        String t = line;
        for (int i = 0; i < words; i++) {
            t = t.stripLeading();
            int sp = t.indexOf(' ');
            t = sp < 0 ? "" : t.substring(sp + 1);
        }
        return t.strip();
    }

    private void chat(String[] w, String line) {
        Player p = online(w, 1);
        if (p == null) return;
        // The event is fired on the calling thread, whereas Paper fires AsyncChatEvent for player
        // chat off the main thread.
        AsyncChatEvent e = new AsyncChatEvent(p, Component.text(rest(line, 2)));
        callEvent(e);
        if (e.isCancelled()) return;
        // The message goes to every online player whatever the event's viewers() hold, and not to
        // the console. Paper delivers only to viewers(), which include the console by default.
        for (Player viewer : getOnlinePlayers()) viewer.sendMessage(e.renderer().render(p, p.displayName(), e.message(), viewer));
    }

    private void board(String[] w) {
        Player p = online(w, 1);
        if (p == null) return;
        List<String> lines = p.getScoreboard() instanceof StandInScoreboard s ? s.sidebar() : List.of();
        if (lines.isEmpty()) print("[" + p.getName() + " board] (no sidebar)");
        for (String l : lines) print("[" + p.getName() + " board] " + l);
    }

    private void tablist(String[] w) {
        Player p = online(w, 1);
        if (!(p instanceof StandInPlayer sp)) return;
        tabPart(p.getName() + " tablist header", sp.tabHeader());
        tabPart(p.getName() + " tablist footer", sp.tabFooter());
    }

    private void tabPart(String tag, Component c) {
        if (c == null) { print("[" + tag + "] (none)"); return; }
        for (String l : PlainTextComponentSerializer.plainText().serialize(c).split("\n", -1)) print("[" + tag + "] " + l);
    }

    private void papi(String[] w, String line) {
        if (w.length < 2) { print("[standin] papi NAME TEXT"); return; }
        OfflinePlayer who = getOfflinePlayer(w[1]);
        Matcher m = PLACEHOLDER.matcher(rest(line, 2));
        StringBuilder sb = new StringBuilder();
        while (m.find()) {
            String value = null;
            for (PlaceholderExpansion x : PlaceholderExpansion.registered())
                if (x.getIdentifier().equalsIgnoreCase(m.group(1))) value = x.onRequest(who, m.group(2));
            m.appendReplacement(sb, Matcher.quoteReplacement(value != null ? value : m.group()));
        }
        m.appendTail(sb);
        print("[papi] " + sb);
    }

    private void vault(String[] w) {
        if (w.length < 3) { print("[standin] vault balance|has|deposit|withdraw NAME [AMOUNT]"); return; }
        Economy eco = services.load(Economy.class);
        if (eco == null) { print("[vault] no economy provider registered"); return; }
        OfflinePlayer who = getOfflinePlayer(w[2]);
        double amount = w.length > 3 ? Double.parseDouble(w[3]) : 0;
        switch (w[1].toLowerCase()) {
            case "balance" -> print("[vault] balance " + w[2] + " = " + eco.getBalance(who) + " (" + eco.format(eco.getBalance(who)) + ")");
            case "has" -> print("[vault] has " + w[2] + " " + amount + " = " + eco.has(who, amount));
            case "deposit", "withdraw" -> {
                EconomyResponse r = w[1].equalsIgnoreCase("deposit") ? eco.depositPlayer(who, amount) : eco.withdrawPlayer(who, amount);
                print("[vault] " + w[1].toLowerCase() + " " + w[2] + " " + amount + ": " + r.type + " balance " + r.balance
                        + (r.errorMessage == null || r.errorMessage.isEmpty() ? "" : " (" + r.errorMessage + ")"));
            }
            default -> print("[standin] vault balance|has|deposit|withdraw NAME [AMOUNT]");
        }
    }

    static List<String> splitWith(String arg) { return Arrays.asList(arg.split(",")); }
}
