package me.pelvora.core.scoreboard;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;

import me.pelvora.core.VerseCore;
import me.pelvora.core.economy.EconomyManager;
import me.pelvora.core.settings.Setting;
import me.pelvora.core.settings.SettingsManager;
import me.pelvora.core.shards.ShardsManager;
import me.pelvora.core.stats.StatsManager;
import me.pelvora.core.util.Formatters;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.minimessage.MiniMessage;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.scoreboard.Criteria;
import org.bukkit.scoreboard.DisplaySlot;
import org.bukkit.scoreboard.Objective;
import org.bukkit.scoreboard.Score;
import org.bukkit.scoreboard.Scoreboard;
import org.bukkit.scoreboard.Team;

/**
 * Folia-safe scoreboard manager.
 */
public final class VerseBoardManager implements Listener {

    private static final MiniMessage MM = MiniMessage.miniMessage();

    /** Pre-computed invisible color-code entries — up to 15 unique lines. */
    private static final String[] ENTRIES = new String[15];
    static {
        // Entries are §0–§9 followed by §a–§e: fifteen distinct colour codes that render as
        // nothing, so each sidebar line shows only its team prefix. The array length caps the
        // board at 15 lines.
        for (int i = 0; i < 10; i++) ENTRIES[i] = "§" + i;
        char[] ext = { 'a', 'b', 'c', 'd', 'e' };
        for (int i = 0; i < 5; i++) ENTRIES[10 + i] = "§" + ext[i];
    }

    /** Stores everything we need to update a board without rebuilding it. */
    private record BoardData(Scoreboard board, Objective obj, List<Team> teams) {}

    private final VerseCore        plugin;
    private final EconomyManager   economy;
    private final ShardsManager    shards;
    private final StatsManager     stats;
    private final KeyallManager    keyall;
    private final Map<UUID, BoardData> boards = new ConcurrentHashMap<>();

    // Cached config values (updated via cacheConfig())
    private volatile boolean    sbEnabled;
    private volatile String     sbTitle;
    private volatile List<String> sbLines = List.of();

    public VerseBoardManager(VerseCore plugin, EconomyManager economy,
                             ShardsManager shards, StatsManager stats,
                             KeyallManager keyall) {
        this.plugin  = plugin;
        this.economy = economy;
        this.shards  = shards;
        this.stats   = stats;
        this.keyall  = keyall;
        cacheConfig();

        // Single async task drives updates for every player.
        long intervalMs = plugin.getConfig().getInt("scoreboard.update-interval-ticks", 20) * 50L;
        Bukkit.getAsyncScheduler().runAtFixedRate(plugin, t -> tick(), intervalMs, intervalMs, TimeUnit.MILLISECONDS);
    }

    private void cacheConfig() {
        sbEnabled = plugin.getConfig().getBoolean("scoreboard.enabled", true);
        sbTitle   = plugin.getConfig().getString("scoreboard.title",
                "<gradient:#00aa22:#00ff66><bold>PelvoRa</bold></gradient>");
        // The list is copied so the volatile field always points at an immutable snapshot that
        // region threads can read without locking.
        sbLines   = List.copyOf(plugin.getConfig().getStringList("scoreboard.lines"));
    }

    // ── Events ───────────────────────────────────────────────────────────────────

    @EventHandler
    public void onJoin(PlayerJoinEvent e) {
        Player p = e.getPlayer();
        // setupBoard must run on the player's own region thread. With a null retired callback the
        // task is simply dropped if the player is gone.
        p.getScheduler().run(plugin, t -> setupBoard(p), null);
    }

    @EventHandler
    public void onQuit(PlayerQuitEvent e) {
        // Drop the cached board of the departing player.
        boards.remove(e.getPlayer().getUniqueId());
    }

    // ── Board lifecycle ──────────────────────────────────────────────────────────
    // MUST run on the player's own region thread (they're all called from the player's entity
    // scheduler).

    private void setupBoard(Player player) {
        if (!sbEnabled) return;

        // Respect the SCOREBOARD setting toggle
        SettingsManager sm = plugin.getSettingsManager();
        if (sm != null && !sm.get(player.getUniqueId(), Setting.SCOREBOARD)) return;

        // The volatile field is read once so a concurrent reload cannot swap the list while the
        // board is being built.
        List<String> lines = sbLines;
        if (lines.isEmpty()) return;

        Scoreboard board = Bukkit.getScoreboardManager().getNewScoreboard();
        Objective  obj   = board.registerNewObjective("vs", Criteria.DUMMY, MM.deserialize(sbTitle));
        obj.setDisplaySlot(DisplaySlot.SIDEBAR);

        // Register a team for every line
        int count = Math.min(lines.size(), ENTRIES.length);
        List<Team> teams = new ArrayList<>(count);

        for (int i = 0; i < count; i++) {
            Team team = board.registerNewTeam("l" + i);
            team.addEntry(ENTRIES[i]);
            // Prefixes start empty; the text first appears on the next update tick.
            team.prefix(Component.empty());
            team.suffix(Component.empty());

            // Higher score = higher in the sidebar
            Score score = obj.getScore(ENTRIES[i]);
            // For example, with count 5 line 0 gets score 5 and line 4 gets score 1, so the
            // configured order reads top to bottom.
            score.setScore(count - i);

            teams.add(team);
        }

        boards.put(player.getUniqueId(), new BoardData(board, obj, teams));
        player.setScoreboard(board);
    }

    /** Called every update-interval; dispatches per-player work to each player's own region thread. */
    private void tick() {
        for (Player player : Bukkit.getOnlinePlayers()) {
            // Each update is queued on that player's own scheduler, never run on the async thread.
            player.getScheduler().run(plugin, t -> updateBoard(player), null);
        }
    }

    private void updateBoard(Player player) {
        if (!sbEnabled) {
            // Scoreboard globally disabled — give back the main scoreboard once and stop tracking,
            // so a scoreboard set elsewhere is left alone.
            if (boards.remove(player.getUniqueId()) != null)
                player.setScoreboard(Bukkit.getScoreboardManager().getMainScoreboard());
            return;
        }

        // Player has toggled off the setting
        SettingsManager sm = plugin.getSettingsManager();
        if (sm != null && !sm.get(player.getUniqueId(), Setting.SCOREBOARD)) {
            // The main scoreboard is only reassigned when a board was being tracked, so it is not
            // set again on every tick.
            if (boards.remove(player.getUniqueId()) != null)
                player.setScoreboard(Bukkit.getScoreboardManager().getMainScoreboard());
            return;
        }

        BoardData data = boards.get(player.getUniqueId());
        if (data == null) {
            // Board not yet set up (e.g. they just toggled it back on) — create it now.
            setupBoard(player);
            return;
        }

        List<String> lines = sbLines;
        // Title is refreshed on every tick
        data.obj().displayName(MM.deserialize(replace(sbTitle, player)));

        // Update each line's team prefix
        for (int i = 0; i < Math.min(lines.size(), data.teams().size()); i++) {
            data.teams().get(i).prefix(MM.deserialize(replace(lines.get(i), player)));
        }
    }

    // ── Admin helpers ────────────────────────────────────────────────────────────

    public void reload() {
        cacheConfig();
        // Old boards are dropped so no update writes to a board built from the previous line
        // count. If a tick arrives before the rebuild, updateBoard finds no entry and builds the
        // board itself. When the reload disables the board they are kept, so the next update
        // takes each one down.
        if (sbEnabled) boards.clear();
        // Rebuild everyone's board on their correct region thread.
        for (Player p : Bukkit.getOnlinePlayers())
            p.getScheduler().run(plugin, t -> setupBoard(p), null);
    }

    public void removeAll() {
        Scoreboard main = Bukkit.getScoreboardManager().getMainScoreboard();
        boards.clear();
        // Assigning the main scoreboard removes our custom one.
        for (Player p : Bukkit.getOnlinePlayers())
            p.getScheduler().run(plugin, t -> p.setScoreboard(main), null);
    }

    // ── Placeholder resolution ───────────────────────────────────────────────────

    private String replace(String template, Player player) {
        UUID uuid = player.getUniqueId();
        // Placeholders not listed here are left as literal text, and all values are resolved again
        // on every tick.
        return template
                .replace("{money}",    Formatters.formatMoney(economy.getBalance(uuid)))
                .replace("{shards}",   String.valueOf(shards.getShards(uuid)))
                .replace("{kills}",    String.valueOf(stats.getKills(uuid)))
                .replace("{deaths}",   String.valueOf(stats.getDeaths(uuid)))
                .replace("{playtime}", Formatters.formatPlaytime(stats.getPlaytimeMinutes(uuid)))
                .replace("{keyall}",   keyall.getFormatted())
                .replace("{ping}",     String.valueOf(player.getPing()))
                .replace("{player}",   player.getName())
                .replace("{online}",   String.valueOf(Bukkit.getOnlinePlayers().size()))
                .replace("{max}",      String.valueOf(Bukkit.getMaxPlayers()));
    }
}
