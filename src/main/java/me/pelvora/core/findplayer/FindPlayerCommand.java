/*
 * Turns an online player's current location into one upper-cased region label and sends it to the
 * sender through the message service. execute checks the argument and target, then resolveRegion
 * tries the AFK zone, then sections under findplayer.regions, then the world environment, and
 * upper normalises the label. suggest offers online names for the first argument, and permission
 * gates the whole command.
 */
package me.pelvora.core.findplayer;

import io.papermc.paper.command.brigadier.BasicCommand;
import io.papermc.paper.command.brigadier.CommandSourceStack;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Locale;

import me.pelvora.core.MessageService;
import me.pelvora.core.VerseCore;
import me.pelvora.core.afk.AfkManager;
import me.pelvora.core.util.RegionUtil;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.command.CommandSender;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.entity.Player;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * {@code /findplayer <player>} &mdash; tells the sender the region name where the target player is right now.
 *
 * <p>Region resolution: the AFK zone is checked first, then custom sections defined under
 * {@code findplayer.regions.*} (first-match wins); the world environment
 * (Overworld / Nether / End) is used as the fallback.
 */
public final class FindPlayerCommand implements BasicCommand {

    private final VerseCore    plugin;
    private final MessageService msgs;
    private final AfkManager    afk;

    public FindPlayerCommand(VerseCore plugin, MessageService msgs, AfkManager afk) {
        this.plugin = plugin;
        this.msgs = msgs;
        this.afk = afk;
    }

    @Override
    public void execute(@NotNull CommandSourceStack stack, @NotNull String[] args) {
        CommandSender sender = stack.getSender();
        // Only the first argument is read; extra arguments are ignored.
        if (args.length < 1) {
            msgs.send(sender, "findplayer.usage");
            return;
        }
        // The full name is needed, so a partial name is reported as not online, echoing what was
        // typed.
        Player target = Bukkit.getPlayerExact(args[0]);
        if (target == null || !target.isOnline()) {
            msgs.send(sender, "findplayer.not-online", "player", args[0]);
            return;
        }
        // Asking for oneself gets a dedicated message instead of a region.
        if (sender.equals(target)) {
            msgs.send(sender, "findplayer.self");
            return;
        }
        var loc = target.getLocation();
        String regionName = resolveRegion(target, loc);
        msgs.send(sender, "findplayer.found", "player", target.getName(), "region", regionName);
    }

    @Override
    @NotNull
    public Collection<String> suggest(@NotNull CommandSourceStack stack, @NotNull String[] args) {
        if (args.length == 1) {
            // Both sides are lower-cased with Locale.ROOT, so typing "st" suggests "Steve" in its
            // original casing.
            String prefix = args[0].toLowerCase(Locale.ROOT);
            List<String> out = new ArrayList<>();
            for (Player p : Bukkit.getOnlinePlayers()) {
                if (p.getName().toLowerCase(Locale.ROOT).startsWith(prefix)) {
                    out.add(p.getName());
                }
            }
            return out;
        }
        // Later positions get no suggestions because execute reads only the first argument.
        return List.of();
    }

    @Override
    @Nullable
    public String permission() {
        return "versecore.findplayer";
    }

    private String resolveRegion(Player target, Location loc) {
        // A null AFK manager skips this check; otherwise the AFK zone takes priority over every
        // configured region.
        if (afk != null && afk.isInZone(loc)) {
            return upper(msgs.raw("findplayer.region-afk").trim());
        }
        ConfigurationSection regions = plugin.getConfig().getConfigurationSection("findplayer.regions");
        if (regions != null && loc.getWorld() != null) {
            // Sections are tried in the order getKeys returns them and the first one containing
            // the location wins, so overlapping sections resolve to whichever comes first.
            for (String key : regions.getKeys(false)) {
                ConfigurationSection r = regions.getConfigurationSection(key);
                if (r == null) {
                    continue;
                }
                if (RegionUtil.inSection(loc, r)) {
                    // The section's name value is used if set, otherwise its key, so key "spawn"
                    // with no name yields "SPAWN".
                    return upper(r.getString("name", key));
                }
            }
        }
        if (loc.getWorld() == null) {
            return "UNKNOWN";
        }
        // CUSTOM worlds get the same Overworld label as NORMAL ones.
        return switch (loc.getWorld().getEnvironment()) {
            case NETHER -> upper(msgs.raw("findplayer.world-nether").trim());
            case THE_END -> upper(msgs.raw("findplayer.world-end").trim());
            case NORMAL, CUSTOM -> upper(msgs.raw("findplayer.world-overworld").trim());
        };
    }

    private static String upper(String s) {
        return s == null ? "UNKNOWN" : s.toUpperCase(Locale.ROOT);
    }
}
