package me.pelvora.core;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.minimessage.MiniMessage;

import org.bukkit.command.CommandSender;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Player;

/**
 * Central message service: loads all strings from config.yml (messages section),
 * deserialises them as MiniMessage, and substitutes named placeholders.
 *
 * Supports multiple nesting levels matching the config.yml structure:
 *   get("prefix")                                      → reads messages.prefix
 *   get("afk-zone.entered")                            → reads messages.afk-zone.entered
 *   get("trade.complete", "player", "Name")            → with placeholder substitution
 *
 * On reload: call {@link #reload()} to clear the warn-once cache.
 */
public final class MessageService {

    /**
     * One shared MiniMessage instance parses every message this service returns.
     */
    private static final MiniMessage MM = MiniMessage.miniMessage();

    private final VerseCore plugin;

    /**
     * Keeps a reference to the compiled-in bundled config.yml defaults.
     * Used as a last-resort fallback before emitting "Missing:" warnings.
     */
    private final YamlConfiguration bundledDefaults;

    /** Paths for which a "missing key" warning has already been emitted – warn only once. */
    private final Set<String> warnedKeys = ConcurrentHashMap.newKeySet();

    public MessageService(VerseCore plugin) {
        this.plugin = plugin;
        // Bundled defaults are read once here; reload() leaves them as they are and only clears
        // the warn-once cache.
        this.bundledDefaults = loadBundled();
    }

    /** Loads the JAR-bundled config.yml to use as the last-resort fallback. */
    private YamlConfiguration loadBundled() {
        try (InputStream is = plugin.getResource("config.yml")) {
            // If the JAR has no config.yml, an empty configuration is used, so every key absent
            // from the user config resolves to the "Missing:" text.
            if (is == null) return new YamlConfiguration();
            try (InputStreamReader reader =
                         new InputStreamReader(is, StandardCharsets.UTF_8)) {
                return YamlConfiguration.loadConfiguration(reader);
            }
        } catch (Exception e) {
            plugin.getLogger().warning("[VerseCore] Could not load bundled config.yml: " + e.getMessage());
            return new YamlConfiguration();
        }
    }

    /**
     * Returns the deserialised MiniMessage Component for {@code path},
     * with {@code {key}} tokens replaced by the supplied pair arguments.
     *
     * <pre>
     *   get("prefix")
     *   get("bounty.set-confirm", "target", "Steve", "amount", "500")
     * </pre>
     */
    public Component get(String path, Object... pairs) {
        return MM.deserialize(raw(path, pairs));
    }

    /**
     * Returns the raw (unformatted) string for {@code path} with placeholders replaced.
     *
     * Lookup priority:
     *   1. User's config.yml messages section
     *   2. Bundled (JAR) config.yml – fills in keys added in new versions
     *   3. Warn once + "Missing:" placeholder (key genuinely absent)
     */
    public String raw(String path, Object... pairs) {
        String fullPath = "messages." + path;

        // The explicit null default means only an absent key moves on to the bundled fallback.
        String msg = plugin.getConfig().getString(fullPath, null);

        if (msg == null) {
            // Check bundled defaults before declaring the key truly missing
            msg = bundledDefaults.getString(fullPath);
            // The ":bundled" suffix keeps this info notice separate from the missing-key warning
            // in the same set, so each is logged at most once per path until reload().
            if (msg != null && warnedKeys.add(fullPath + ":bundled")) {
                plugin.getLogger().info("[VerseCore] Using bundled default for '"
                        + fullPath + "' – run /versecore reload to persist it on disk.");
            }
        }

        if (msg == null) {
            if (warnedKeys.add(fullPath)) {
                plugin.getLogger().warning("[VerseCore] Missing config key '"
                        + fullPath + "' – not present in user config.yml or bundled defaults.");
            }
            // The short path is shown here. This text still goes through placeholder substitution
            // and MiniMessage, so players see it in red.
            msg = "<red>[VerseCore] Missing: " + path + "</red>";
        }

        // Substitution runs after the fallback chain, so bundled defaults and the "Missing:" text
        // get placeholders too.
        return applyPlaceholders(msg, pairs);
    }

    /** Sends the MiniMessage component to {@code sender}. */
    public void send(CommandSender sender, String path, Object... pairs) {
        sender.sendMessage(get(path, pairs));
    }

    /** Sends the MiniMessage component to {@code player} as an action bar. */
    public void sendActionBar(Player player, String path, Object... pairs) {
        player.sendActionBar(get(path, pairs));
    }

    /**
     * Clears the "already warned" cache so keys that were missing before
     * are checked again and can re-warn.
     */
    public void reload() {
        // Only clears warning state. Message values are read from plugin config on every call, so
        // nothing else needs resetting.
        warnedKeys.clear();
    }

    // ── Internal ──────────────────────────────────────────────────────────────

    private String applyPlaceholders(String msg, Object[] pairs) {
        // Pairs are read as key, value. A trailing key with no value is ignored. For example
        // ("target", "Steve", "amount", 500) replaces {target} and {amount}. A null value becomes
        // "null". Pairs apply in order, so text inserted by an earlier pair can be matched by a
        // later key.
        for (int i = 0; i + 1 < pairs.length; i += 2) {
            msg = msg.replace("{" + pairs[i] + "}", String.valueOf(pairs[i + 1]));
        }
        return msg;
    }
}
