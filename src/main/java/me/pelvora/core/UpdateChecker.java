package me.pelvora.core;

import java.io.IOException;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.time.Duration;
import java.util.Collections;
import java.util.Set;
import java.util.UUID;
import java.util.WeakHashMap;
import java.util.logging.Level;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.event.ClickEvent;
import net.kyori.adventure.text.event.HoverEvent;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerQuitEvent;

/**
 * Checks {@code settings.update-checker-url} (the SpigotMC API by default) for a newer version of VerseCore.
 *
 * <ul>
 *   <li>Fetches the latest version string asynchronously on startup and then
 *       re-checks on a configurable interval.</li>
 *   <li>When an update is found, logs it to the console and informs all
 *       online players holding {@code versecore.admin}.</li>
 *   <li>Players with that permission who connect while an update is available
 *       are also notified via a delayed {@code EntityScheduler} dispatch.</li>
 *   <li>Exposes {@link #isUpdateAvailable()} and {@link #getLatestVersion()}.</li>
 * </ul>
 */
public final class UpdateChecker implements Listener {

    /** SpigotMC resource ID. */
    private static final int    RESOURCE_ID  = 135524;

    /**
     * Default for {@code settings.update-checker-url}. The response body is treated as a bare
     * version string and is trimmed before use.
     */
    private static final String API_URL      =
            "https://api.spigotmc.org/legacy/update.php?resource=" + RESOURCE_ID;

    private static final String DOWNLOAD_URL =
            "https://www.spigotmc.org/resources/" + RESOURCE_ID + "/";

    /** Permission that grants update-checker notifications. */
    private static final String ADMIN_PERM = "versecore.admin";

    private final VerseCore  plugin;
    private final MessageService msgs;
    private final String     currentVersion;
    /**
     * One client is reused for every check. The 8-second connect timeout sits alongside the
     * per-request timeout.
     */
    private final HttpClient http;

    /**
     * Players who have already received the in-game notification this session.
     * Cleared on quit so they receive it again if they rejoin.
     */
    private final Set<UUID> notified = Collections.synchronizedSet(
            Collections.newSetFromMap(new WeakHashMap<>()));

    /** Latest version from SpigotMC, {@code null} until the first fetch completes. */
    private volatile String  latestVersion  = null;
    /** {@code true} when {@link #latestVersion} is strictly newer than {@link #currentVersion}. */
    private volatile boolean updateAvailable = false;

    public UpdateChecker(VerseCore plugin, MessageService msgs) {
        this.plugin         = plugin;
        this.msgs           = msgs;
        // This is the version that every fetched string is compared against.
        this.currentVersion = plugin.getPluginMeta().getVersion();
        this.http           = HttpClient.newBuilder()
                .connectTimeout(Duration.ofSeconds(8))
                .build();
    }

    /**
     * Initialises the checker: performs the first version check asynchronously,
     * reads the interval from config and schedules repeating checks at it.
     */
    public void start() {
        // The first check runs immediately. Repeats start only after one full interval.
        fetchAsync();
        long intervalHours = plugin.getConfig()
                .getLong("settings.update-checker-interval-hours", 6L);
        // This converts hours to ticks at 20 ticks per second. The default of 6 h gives 6 × 60 ×
        // 60 × 20 = 432,000 ticks.
        long intervalTicks = intervalHours * 60L * 60L * 20L;
        Bukkit.getGlobalRegionScheduler().runAtFixedRate(
                plugin, t -> fetchAsync(), intervalTicks, intervalTicks);
    }

    // ── Public state ──────────────────────────────────────────────────────────

    public boolean isUpdateAvailable() { return updateAvailable; }
    public String  getLatestVersion()  { return latestVersion;   }

    // ── Player join listener ──────────────────────────────────────────────────

    @EventHandler(priority = EventPriority.MONITOR)
    public void onPlayerJoin(PlayerJoinEvent event) {
        // Nothing happens until a fetch has found an update. Admins who join before that are
        // reached by notifyOnlineAdmins().
        if (!updateAvailable) return;
        Player p = event.getPlayer();
        if (!p.hasPermission(ADMIN_PERM)) return;
        // A player is added to this set only when the message is actually sent. The set is emptied
        // for that player on quit, so a rejoin notifies again.
        if (notified.contains(p.getUniqueId())) return;
        // 40 ticks = 2 seconds delay so the join message settles first
        p.getScheduler().runDelayed(plugin, t -> sendNotification(p), null, 40L);
    }

    @EventHandler(priority = EventPriority.MONITOR)
    public void onPlayerQuit(PlayerQuitEvent event) {
        // Removing the player here lets the next join trigger the notification again.
        notified.remove(event.getPlayer().getUniqueId());
    }

    // ── Internal fetch ────────────────────────────────────────────────────────

    private void fetchAsync() {
        // The blocking HTTP call runs on the async scheduler, off the region and entity threads.
        Bukkit.getAsyncScheduler().runNow(plugin, t -> {
            HttpRequest request = HttpRequest.newBuilder()
                    .uri(URI.create(plugin.getConfig().getString("settings.update-checker-url", API_URL)))
                    .timeout(Duration.ofSeconds(8))
                    .header("User-Agent", "VerseCore-UpdateChecker/" + currentVersion)
                    .GET()
                    .build();
            try {
                HttpResponse<String> response =
                        http.send(request, HttpResponse.BodyHandlers.ofString());
                // On a non-200 response, latestVersion and updateAvailable keep the values from
                // the previous successful check.
                if (response.statusCode() != 200) {
                    plugin.getLogger().warning(
                            "[UpdateChecker] Unexpected HTTP " + response.statusCode()
                            + " from SpigotMC API.");
                    return;
                }
                String latest = response.body().trim();
                // A blank body or one longer than 32 characters is dropped silently, and the
                // previous state is kept.
                if (latest.isBlank() || latest.length() > 32) return;

                latestVersion   = latest;
                // latestVersion is written before updateAvailable, so a reader that sees true also
                // sees the version it refers to.
                updateAvailable = isNewerVersion(latest, currentVersion);

                if (updateAvailable) {
                    plugin.getLogger().info(
                            "[UpdateChecker] Update available: v" + latest
                            + "  (running: v" + currentVersion + ")  →  " + DOWNLOAD_URL);
                    // Every successful check that finds an update notifies the admins who are
                    // online and not yet notified.
                    notifyOnlineAdmins();
                } else {
                    plugin.getLogger().info(
                            "[UpdateChecker] Up to date (v" + currentVersion + ").");
                }
            } catch (InterruptedException e) {
                plugin.getLogger().log(Level.WARNING,
                        "[UpdateChecker] Check interrupted: " + e.getMessage());
                // This restores the interrupt flag that catching InterruptedException cleared.
                Thread.currentThread().interrupt();
            } catch (IOException e) {
                plugin.getLogger().log(Level.WARNING,
                        "[UpdateChecker] Check failed: " + e.getMessage());
            }
        });
    }

    // ── Notification helpers ──────────────────────────────────────────────────

    /** Called from the async thread after a successful fetch that found an update. */
    private void notifyOnlineAdmins() {
        // This runs on the async thread. It only reads the player list and hands the actual send
        // to each player's scheduler.
        for (Player p : Bukkit.getOnlinePlayers()) {
            if (!p.hasPermission(ADMIN_PERM)) continue;
            if (notified.contains(p.getUniqueId())) continue;
            // Dispatch to the player's entity thread (safe on both Paper and Folia)
            p.getScheduler().run(plugin, t -> sendNotification(p), null);
        }
    }

    /** Sends the formatted chat block to a single player (must be called on their entity thread). */
    private void sendNotification(Player p) {
        // The player is marked at send time, on the player's thread, rather than when scheduled.
        notified.add(p.getUniqueId());

        // RESOURCE_ID and DOWNLOAD_URL fill the {id} and {url} placeholders. The click opens
        // DOWNLOAD_URL whatever the message text says.
        Component downloadBtn = msgs.get("update-checker.download",
                        "id", RESOURCE_ID, "url", DOWNLOAD_URL)
                .clickEvent(ClickEvent.openUrl(DOWNLOAD_URL))
                .hoverEvent(HoverEvent.showText(
                        msgs.get("update-checker.download-hover", "url", DOWNLOAD_URL)));

        Component sep = msgs.get("update-checker.separator");

        // Blank lines frame the block so it stands out in chat.
        p.sendMessage(Component.empty());
        p.sendMessage(sep);
        p.sendMessage(msgs.get("update-checker.header"));
        p.sendMessage(msgs.get("update-checker.current", "current", currentVersion));
        p.sendMessage(msgs.get("update-checker.latest",  "latest",  latestVersion));
        p.sendMessage(sep);
        p.sendMessage(Component.text(" ").append(downloadBtn));
        p.sendMessage(sep);
        p.sendMessage(Component.empty());
    }

    // ── Version comparison ────────────────────────────────────────────────────

    /**
     * Returns {@code true} if {@code candidate} is a strictly newer semantic
     * version than {@code current}.  Non-numeric suffixes of a segment are
     * stripped (e.g. {@code "1-SNAPSHOT"} is read as 1), and segments without
     * leading digits count as 0.
     */
    static boolean isNewerVersion(String candidate, String current) {
        // Segments are compared numerically from left to right. "1.10.0" beats "1.9" because 10 >
        // 9. A missing segment counts as 0, so "1.2" equals "1.2.0" and the result is false.
        String[] cParts = candidate.split("\\.");
        String[] rParts = current.split("\\.");
        int len = Math.max(cParts.length, rParts.length);
        for (int i = 0; i < len; i++) {
            int c = parseSegment(i < cParts.length ? cParts[i] : "0");
            int r = parseSegment(i < rParts.length ? rParts[i] : "0");
            if (c != r) return c > r;
        }
        return false; // equal versions => not newer
    }

    /** Parses the leading integer digits from a version segment, stripping any suffix. */
    private static int parseSegment(String s) {
        try {
            // Everything from the first non-digit onward is removed. "3-SNAPSHOT" becomes 3.
            // "beta" becomes "", which throws and yields 0. A digit run too large for an int also
            // yields 0.
            return Integer.parseInt(s.replaceAll("[^0-9].*", ""));
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
