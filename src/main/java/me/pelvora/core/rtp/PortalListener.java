package me.pelvora.core.rtp;

import java.util.ArrayList;
import java.util.List;

import me.pelvora.core.VerseCore;
import me.pelvora.core.util.RegionUtil;

import org.bukkit.Location;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerMoveEvent;

/**
 * Portal regions under {@code portals.<key>} (world, pos1, pos2, target-world). A player who walks
 * into one is sent on a random teleport in its target world.
 */
public final class PortalListener implements Listener {

    private final VerseCore  plugin;
    private final RtpManager rtp;
    /** Replaced whole on reload, so the move handler never sees a half-built list. */
    private volatile List<ConfigurationSection> portals = List.of();

    public PortalListener(VerseCore plugin, RtpManager rtp) {
        this.plugin = plugin;
        this.rtp    = rtp;
        reload();
    }

    /** Re-reads the portal regions from config. */
    public void reload() {
        List<ConfigurationSection> list = new ArrayList<>();
        ConfigurationSection sec = plugin.getConfig().getConfigurationSection("portals");
        if (sec != null) {
            for (String key : sec.getKeys(false)) {
                ConfigurationSection p = sec.getConfigurationSection(key);
                if (p != null) list.add(p);
            }
        }
        portals = list;
    }

    @EventHandler(ignoreCancelled = true)
    public void onMove(PlayerMoveEvent event) {
        Location to = event.getTo();
        for (ConfigurationSection p : portals) {
            // Only the step that enters the region fires, not every step inside it.
            if (RegionUtil.inSection(to, p) && !RegionUtil.inSection(event.getFrom(), p)) {
                rtp.randomTeleport(event.getPlayer(), p.getString("target-world", "world"));
                return;
            }
        }
    }
}
