/*
 * Renders named inventory menus from the menus.<type> config section and turns clicks on their
 * items into teleports or player commands. open builds the inventory with a MenuHolder marker, and
 * buildItem stamps each item's configured action string into its persistent data under
 * versecore:menu-action. onClick reads that string back and dispatches on its prefix. Destinations
 * come from resolveSpawnPoint or menus.regions, are raised by adjustToSurface where applicable,
 * and reach TeleportManager.initiateTeleport on the player's scheduler.
 */
package me.pelvora.core.menu;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CompletableFuture;

import me.pelvora.core.MessageService;
import me.pelvora.core.VerseCore;
import me.pelvora.core.home.TeleportManager;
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
import org.bukkit.inventory.InventoryHolder;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.persistence.PersistentDataType;
import org.bukkit.plugin.Plugin;

/**
 * Generic, config-driven GUI engine. Each named menu (spawn / afk / info / rules) is
 * declared under {@code menus.<name>} in the config as size, title, filler
 * material, and an items map whose entries each carry a slot. Clicking an item runs its action.
 */
public final class ConfigMenuGUI implements Listener {

    private static final MiniMessage MM = MiniMessage.miniMessage();

    public enum MenuType { SPAWN, AFK, INFO, RULES }

    public ConfigMenuGUI(VerseCore plugin, MessageService msgs, TeleportManager teleport) {
        this.plugin   = plugin;
        this.msgs     = msgs;
        this.teleport = teleport;
    }

    private final VerseCore       plugin;
    private final MessageService  msgs;
    private final TeleportManager teleport;

    /** Open the named menu for the given player on their own region thread. */
    public void open(Player player, MenuType type) {
        // Inventory work runs on the player's own scheduler; with a null retired callback, nothing
        // happens if the player is removed before it runs.
        player.getScheduler().run(plugin, t -> {
            // The config root is the lower-cased enum name, so SPAWN reads menus.spawn.size,
            // menus.spawn.title and so on.
            String cfgRoot = "menus." + type.name().toLowerCase();
            // Bukkit only accepts chest sizes that are multiples of 9 up to 54; the default of 27
            // gives three rows.
            int size = plugin.getConfig().getInt(cfgRoot + ".size", 27);
            String titleRaw = plugin.getConfig().getString(cfgRoot + ".title", "<gray>" + type.name() + "</gray>");
            Component title = MM.deserialize(titleRaw);

            Inventory inv = Bukkit.createInventory(new MenuHolder(type), size, title);

            // Filler — material sourced from config, defaults to gray stained pane.
            Material fillerMat = GuiUtils.parseMaterial(
                    plugin.getConfig().getString(cfgRoot + ".filler-material", "GRAY_STAINED_GLASS_PANE"),
                    Material.GRAY_STAINED_GLASS_PANE
            );
            ItemStack filler = GuiUtils.buildFiller(fillerMat);
            // The filler is placed before the items, so unconfigured slots stay filled and item
            // slots simply replace it.
            for (int i = 0; i < size; i++) inv.setItem(i, filler);

            // Populate configured items.
            ConfigurationSection items = plugin.getConfig().getConfigurationSection(cfgRoot + ".items");
            if (items != null) {
                for (String key : items.getKeys(false)) {
                    ConfigurationSection itemSec = items.getConfigurationSection(key);
                    if (itemSec == null) continue;
                    int slot = itemSec.getInt("slot", 0);
                    inv.setItem(slot, buildItem(key, itemSec));
                }
            }

            player.openInventory(inv);
        }, null);
    }

    @EventHandler
    public void onClick(InventoryClickEvent event) {
        // getInventory returns the view's top inventory, so while one of these menus is open, even
        // clicks in the player's own inventory are cancelled.
        if (!(event.getInventory().getHolder() instanceof MenuHolder holder)) return;
        event.setCancelled(true);

        if (!(event.getWhoClicked() instanceof Player player)) return;
        ItemStack clicked = event.getCurrentItem();
        if (clicked == null || !clicked.hasItemMeta()) return;

        String action = clicked.getItemMeta().getPersistentDataContainer().get(
                NamespacedKey.fromString("versecore:menu-action"),
                PersistentDataType.STRING
        );
        // Items without an action string stop here, so the click is only cancelled.
        if (action == null) return;

        // The text after "world-spawn:" names the target world; for example, "world-spawn:
        // world_nether" yields world_nether after trim, and an empty name means the first loaded
        // world.
        if (action.startsWith("world-spawn:")) {
            String worldName = action.substring("world-spawn:".length()).trim();
            player.closeInventory();
            // Prefer the configured spawn point; fall back to the target world's spawn.
            if (plugin.getConfig().contains("spawn.point.world")) {
                Location exact = resolveSpawnPoint(worldName);
                if (exact == null) { msgs.send(player, "home.world-not-loaded"); return; }
                player.getScheduler().run(plugin, t -> teleport.initiateTeleport(player, exact, "spawn"), null);
            } else {
                Location fallback = resolveSpawnPoint(worldName);
                if (fallback == null) { msgs.send(player, "home.world-not-loaded"); return; }
                // Without a saved point, the world spawn is first raised to the highest block. The
                // teleport is handed back to the player's scheduler because the future completes
                // on the region thread.
                adjustToSurface(plugin, fallback).thenAccept(safe -> player.getScheduler()
                        .run(plugin, t -> teleport.initiateTeleport(player, safe, "spawn"), null));
            }
        } else if (action.startsWith("teleport:")) {
            // Named region — uses pos1 from config as a quick anchor point.
            String regionKey = action.substring("teleport:".length());
            ConfigurationSection region = plugin.getConfig().getConfigurationSection("menus.regions." + regionKey);
            if (region == null) return;
            // Missing pos1 coordinates read as 0 and a missing world as "world"; y matters little
            // because adjustToSurface replaces it.
            double x = region.getDouble("pos1.x");
            double y = region.getDouble("pos1.y");
            double z = region.getDouble("pos1.z");
            String worldName = region.getString("world", "world");
            World world = Bukkit.getWorld(worldName);
            if (world == null) { msgs.send(player, "home.world-not-loaded"); return; }
            Location dest = new Location(world, x, y, z);
            // The menu closes only after the world check, so an unloaded world leaves it open
            // alongside the error message.
            player.closeInventory();
            adjustToSurface(plugin, dest).thenAccept(safe -> player.getScheduler()
                    .run(plugin, t -> teleport.initiateTeleport(player, safe, regionKey), null));
        } else if (action.startsWith("command:")) {
            // {player} is replaced with the clicker's name, so "spawn {player}" becomes "spawn "
            // plus that name. The command runs as the player, with their own permissions.
            String cmd = action.substring("command:".length()).replace("{player}", player.getName());
            player.closeInventory();
            player.performCommand(cmd);
        }
    }

    private ItemStack buildItem(String key, ConfigurationSection sec) {
        Material mat = GuiUtils.parseMaterial(sec.getString("material"), Material.PAPER);
        ItemStack item = new ItemStack(mat);
        ItemMeta meta = item.getItemMeta();
        // The item name falls back to the config key, and lore is set only when the lore key
        // exists.
        meta.displayName(MM.deserialize(sec.getString("name", key)));
        if (sec.contains("lore")) {
            List<Component> lore = new ArrayList<>();
            for (String line : sec.getStringList("lore")) {
                lore.add(MM.deserialize(line));
            }
            meta.lore(lore);
        }
        String action = sec.getString("action");
        if (action != null) {
            meta.getPersistentDataContainer().set(
                    NamespacedKey.fromString("versecore:menu-action"),
                    PersistentDataType.STRING,
                    action
            );
        }
        item.setItemMeta(meta);
        return item;
    }

    /**
     * Returns the saved spawn.point location when its world is loaded. Otherwise it returns the
     * spawn of worldName, or of the first loaded world when worldName is empty, and null when a
     * named world is not loaded.
     */
    private Location resolveSpawnPoint(String worldName) {
        // Prefer the configured spawn point if set (see SetSpawnCommand).
        if (plugin.getConfig().contains("spawn.point.world")) {
            String savedWorld = plugin.getConfig().getString("spawn.point.world", "world");
            World world = Bukkit.getWorld(savedWorld);
            if (world != null) {
                double sx = plugin.getConfig().getDouble("spawn.point.x");
                double sy = plugin.getConfig().getDouble("spawn.point.y");
                double sz = plugin.getConfig().getDouble("spawn.point.z");
                float yaw   = (float) plugin.getConfig().getDouble("spawn.point.yaw");
                float pitch = (float) plugin.getConfig().getDouble("spawn.point.pitch");
                return new Location(world, sx, sy, sz, yaw, pitch);
            }
        }
        // Fallback to the target world's own spawn.
        World world = worldName.isEmpty()
                ? Bukkit.getWorlds().get(0)
                : Bukkit.getWorld(worldName);
        return world == null ? null : world.getSpawnLocation();
    }

    /**
     * Completes with a copy of loc whose y is one above the highest block at its x and z, keeping
     * x, z, yaw and pitch. On a failed chunk load or an exception while reading the height, it
     * completes with loc unchanged.
     */
    public static CompletableFuture<Location> adjustToSurface(Plugin plugin, Location loc) {
        CompletableFuture<Location> out = new CompletableFuture<>();
        World world = loc.getWorld();
        int bx = loc.getBlockX();
        int bz = loc.getBlockZ();
        // Block coordinates become chunk coordinates by an arithmetic shift, which floors: x 35
        // gives chunk 2, and x -1 gives chunk -1.
        int cx = bx >> 4;
        int cz = bz >> 4;
        world.getChunkAtAsync(cx, cz).thenRun(() ->
                Bukkit.getRegionScheduler().execute(plugin, world, cx, cz, () -> {
                    try {
                        int surfaceY = world.getHighestBlockYAt(bx, bz) + 1;
                        out.complete(new Location(world, loc.getX(), surfaceY, loc.getZ(), loc.getYaw(), loc.getPitch()));
                    } catch (Exception e) {
                        out.complete(loc);
                    }
                })
        ).exceptionally(ex -> { out.complete(loc); return null; });
        return out;
    }

    /** Marker holder identifying these menus and the menu type that was opened. */
    static final class MenuHolder implements InventoryHolder {
        private final MenuType type;
        MenuHolder(MenuType type) { this.type = type; }
        MenuType type() { return type; }
        @Override public Inventory getInventory() { throw new UnsupportedOperationException(); }
    }
}
