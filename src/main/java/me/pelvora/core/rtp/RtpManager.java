/*
 * Builds the random-teleport menu and turns a click on one of its world icons, or a direct call
 * such as a portal entry, into a teleport. open fills the menu on the player's scheduler.
 * buildWorldIcon tags each icon with its target world in the item's persistent data, and onClick
 * reads that tag back and calls randomTeleport. randomTeleport picks a column near the world's
 * spawn and waits for ConfigMenuGUI.adjustToSurface to settle the height. It then passes the spot
 * to TeleportManager, which applies the warm-up.
 */
package me.pelvora.core.rtp;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ThreadLocalRandom;

import me.pelvora.core.MessageService;
import me.pelvora.core.VerseCore;
import me.pelvora.core.home.TeleportManager;
import me.pelvora.core.menu.ConfigMenuGUI;
import me.pelvora.core.util.GuiUtils;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.minimessage.MiniMessage;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.NamespacedKey;
import org.bukkit.World;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.persistence.PersistentDataType;

/**
 * Random teleport: the {@code /rtp} world menu (one icon per {@code rtp.worlds.<key>} entry) and
 * the teleport itself — a random spot within {@code rtp.radius} blocks of the world's spawn,
 * raised onto the surface once its chunk is loaded, handed to {@link TeleportManager}.
 */
public final class RtpManager implements Listener {

    private static final MiniMessage MM = MiniMessage.miniMessage();

    private final VerseCore       plugin;
    private final MessageService  msgs;
    private final TeleportManager teleport;

    public RtpManager(VerseCore plugin, MessageService msgs, TeleportManager teleport) {
        this.plugin   = plugin;
        this.msgs     = msgs;
        this.teleport = teleport;
    }

    // ── Opening ───────────────────────────────────────────────────────────────

    public void open(Player player) {
        // The menu is built inside the player's own scheduler task. The retired callback is null,
        // so nothing runs if the player is gone before the task fires.
        player.getScheduler().run(plugin, t -> {
            int size = plugin.getConfig().getInt("rtp.gui-size", 27);
            Inventory inv = Bukkit.createInventory(new RtpInventoryHolder(), size,
                    MM.deserialize(msgs.raw("rtp.gui-title")));

            Material fillerMat = GuiUtils.parseMaterial(msgs.raw("rtp.filler-material"),
                    Material.GRAY_STAINED_GLASS_PANE);
            ItemStack filler = GuiUtils.buildFiller(fillerMat);
            // Every slot gets the filler first, so the world icons placed below overwrite it. An
            // entry without a slot lands in slot 0, and when two entries share a slot only the
            // later one stays.
            for (int i = 0; i < size; i++) inv.setItem(i, filler);

            ConfigurationSection worlds = plugin.getConfig().getConfigurationSection("rtp.worlds");
            if (worlds != null) {
                for (String key : worlds.getKeys(false)) {
                    ConfigurationSection sec = worlds.getConfigurationSection(key);
                    if (sec == null) continue;
                    inv.setItem(sec.getInt("slot", 0), buildWorldIcon(key, sec));
                }
            }

            player.openInventory(inv);
        }, null);
    }

    // ── Click handling ────────────────────────────────────────────────────────

    @EventHandler
    public void onClick(InventoryClickEvent event) {
        if (!(event.getInventory().getHolder() instanceof RtpInventoryHolder)) return;
        // Every click is cancelled while this menu is the open top inventory, before any other
        // check, so no item can be taken out, filler included.
        event.setCancelled(true);
        if (!(event.getWhoClicked() instanceof Player player)) return;

        ItemStack clicked = event.getCurrentItem();
        if (clicked == null || !clicked.hasItemMeta()) return;

        // Filler items carry no world key and are ignored.
        String worldName = clicked.getItemMeta().getPersistentDataContainer()
                .get(NamespacedKey.fromString("versecore:rtp-world"), PersistentDataType.STRING);
        // Items without the world tag, such as the filler panes, end the click here and the menu
        // stays open.
        if (worldName == null) return;

        player.closeInventory();
        randomTeleport(player, worldName);
    }

    // ── Random teleport ───────────────────────────────────────────────────────

    /** Sends the player to a random surface spot within {@code rtp.radius} of the world's spawn. */
    public void randomTeleport(Player player, String worldName) {
        World world = Bukkit.getWorld(worldName);
        if (world == null) { msgs.send(player, "home.world-not-loaded"); return; }

        // The radius is read on every call, so a reloaded config takes effect on the next
        // teleport.
        int radius = plugin.getConfig().getInt("rtp.radius", 5000);
        Location center = world.getSpawnLocation();
        ThreadLocalRandom rnd = ThreadLocalRandom.current();
        // Block centre of a random column in the square [-radius, radius] around the spawn.
        double x = center.getBlockX() + rnd.nextInt(-radius, radius + 1) + 0.5;
        double z = center.getBlockZ() + rnd.nextInt(-radius, radius + 1) + 0.5;

        msgs.send(player, "rtp.searching", "world", world.getName());
        // The spawn's Y only seeds the height. The result is rescheduled onto the player's
        // scheduler, because the future's callback runs on whatever thread completes it.
        ConfigMenuGUI.adjustToSurface(plugin, new Location(world, x, center.getY(), z)).thenAccept(safe -> player.getScheduler()
                .run(plugin, t -> teleport.initiateTeleport(player, safe, world.getName()), null));
    }

    // ── Builders ──────────────────────────────────────────────────────────────

    private ItemStack buildWorldIcon(String key, ConfigurationSection sec) {
        // Unknown or missing material names fall back to grass, and a missing display name shows
        // the raw entry key.
        Material mat = GuiUtils.parseMaterial(sec.getString("material"), Material.GRASS_BLOCK);
        ItemStack item = new ItemStack(mat);
        ItemMeta meta = item.getItemMeta();
        meta.displayName(MM.deserialize(sec.getString("name", key)));
        List<Component> lore = new ArrayList<>();
        for (String line : sec.getStringList("lore")) lore.add(MM.deserialize(line));
        meta.lore(lore);
        // onClick reads the target world from this key; the world defaults to the entry key.
        meta.getPersistentDataContainer().set(
                NamespacedKey.fromString("versecore:rtp-world"),
                PersistentDataType.STRING, sec.getString("world", key));
        item.setItemMeta(meta);
        return item;
    }
}
