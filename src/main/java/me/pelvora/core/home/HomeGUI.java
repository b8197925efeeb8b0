package me.pelvora.core.home;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import me.pelvora.core.MessageService;
import me.pelvora.core.VerseCore;
import me.pelvora.core.util.GuiUtils;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.minimessage.MiniMessage;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.World;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;

/**
 * 36-slot inventory showing the player's personal homes on rows 0-1 and the
 * team homes on row 3.
 *
 * <p>Row layout (slot → {@code row*9+col}):
 * <pre>
 *   Row 0  (slots  0-8):   personal home items
 *   Row 1  (slots  9-17):  personal home items (overflow)
 *   Row 2  (slots 18-26):  filler, team separator at slot 22
 *   Row 3  (slots 27-35):  team home items
 * </pre>
 *
 * <p>Clicking a home resolves the target world, closes the inventory and hands
 * off to {@link TeleportManager#initiateTeleport}. Team homes use the same
 * teleport path as personal homes.
 */
public final class HomeGUI implements Listener {

    private static final MiniMessage MM       = MiniMessage.miniMessage();
    /**
     * Bed colours cycle by index, so the 17th and 18th personal homes reuse WHITE_BED and
     * LIGHT_BLUE_BED (16 % 16 = 0).
     */
    private static final Material[]  BED_COLORS = {
            Material.WHITE_BED,      Material.LIGHT_BLUE_BED, Material.BLUE_BED,
            Material.CYAN_BED,       Material.LIME_BED,       Material.GREEN_BED,
            Material.YELLOW_BED,     Material.ORANGE_BED,     Material.RED_BED,
            Material.PINK_BED,       Material.MAGENTA_BED,    Material.PURPLE_BED,
            Material.GRAY_BED,       Material.LIGHT_GRAY_BED, Material.BROWN_BED,
            Material.BLACK_BED,
    };
    /** Distinct dye-based icons cycled across team homes. */
    private static final Material[]  DYE_COLORS = {
            Material.LAPIS_LAZULI, Material.LIGHT_BLUE_DYE, Material.CYAN_DYE,
            Material.BLUE_DYE,     Material.PURPLE_DYE,     Material.MAGENTA_DYE,
            Material.PINK_DYE,     Material.LIME_DYE,       Material.LIGHT_GRAY_DYE,
            Material.GRAY_DYE,
    };

    private final VerseCore         plugin;
    private final HomeManager       homeManager;
    private final TeleportManager   teleportManager;
    private final MessageService    msgs;

    public HomeGUI(VerseCore plugin, HomeManager homeManager,
                   TeleportManager teleportManager) {
        this.plugin          = plugin;
        this.homeManager     = homeManager;
        this.teleportManager = teleportManager;
        this.msgs            = plugin.getMessages();
    }

    //<editor-fold desc="Open">

    public void openFor(Player player) {
        // The inventory is built and opened on the player's scheduler. With a null retired
        // callback, nothing opens if the player is gone first.
        player.getScheduler().run(plugin, t -> {
            Inventory inv = Bukkit.createInventory(
                    new HomeInventoryHolder(), 36,
                    MM.deserialize(msgs.raw("home.gui-title")));

            // Fill every slot with the configured filler item.
            Material fillerMat = cfgMaterial("home.gui-filler-material",
                    Material.GRAY_STAINED_GLASS_PANE);
            ItemStack filler = buildFiller(fillerMat);
            // Filler goes in first so every slot not overwritten by a home item stays filled.
            for (int i = 0; i < 36; i++) inv.setItem(i, filler);

            // Personal homes: rows 0-1 (slots 0-17), up to 18 entries.
            Collection<HomeEntry> pHomes = homeManager.getPlayerHomes(player.getUniqueId());
            int slot = 0;
            int idx  = 0;
            for (HomeEntry e : pHomes) {
                // Homes past the 18th are not shown in the GUI.
                if (slot >= 18) break;
                Material mat = BED_COLORS[idx % BED_COLORS.length];
                inv.setItem(slot, buildHomeItem(mat, e, false));
                slot++;
                idx++;
            }

            if (pHomes.isEmpty()) {
                // Slot 4 is only used when there are no personal homes, so it never covers a home
                // item.
                inv.setItem(4, buildNoHomesItem());
            }

            // Separator at slot 22, always rendered; when the player has no team
            // it shows the "no team" line and the team row stays filler.
            String team = homeManager.getTeamOf(player.getUniqueId());
            inv.setItem(22, buildTeamSeparator(team));

            // Team homes: row 3 (slots 27-35), up to 9 entries — only when on a team.
            if (team != null) {
                Collection<HomeEntry> tHomes = homeManager.getTeamHomes(team);
                int tSlot = 27;
                int tIdx  = 0;
                for (HomeEntry e : tHomes) {
                    // Row 3 holds at most 9 team homes. With 10 dye colours, no icon repeats.
                    if (tSlot >= 36) break;
                    Material mat = DYE_COLORS[tIdx % DYE_COLORS.length];
                    inv.setItem(tSlot, buildHomeItem(mat, e, true));
                    tSlot++;
                    tIdx++;
                }
            }

            player.openInventory(inv);
        }, null);
    }

    //</editor-fold>

    //<editor-fold desc="Click">

    @EventHandler(priority = EventPriority.HIGH)
    public void onInventoryClick(InventoryClickEvent event) {
        // The holder type check runs before cancelling, so other inventories' clicks are left
        // untouched.
        if (!(event.getInventory().getHolder() instanceof HomeInventoryHolder)) return;
        // Cancel the click — the inventory is read-only.
        event.setCancelled(true);

        if (!(event.getWhoClicked() instanceof Player player)) return;

        int raw = event.getRawSlot();
        // Negative slots lie outside the window, and 36 or above are the player's own inventory.
        // Clicks there are still cancelled but do nothing.
        if (raw < 0 || raw >= 36) return;

        ItemStack clicked = event.getCurrentItem();
        // Filler panes are not air and pass this check. The slot mapping below discards them.
        if (clicked == null || clicked.getType().isAir()) return;

        // Resolve which HomeEntry corresponds to this slot.
        HomeEntry entry = null;
        // Slot index maps to list position by iteration order. This matches openFor only if the
        // homes are returned in the same order and are unchanged since the GUI opened.
        if (raw < 18) {
            // Personal home row.
            List<HomeEntry> list = new ArrayList<>(homeManager.getPlayerHomes(player.getUniqueId()));
            // Slots past the list size, including the no-homes barrier at slot 4, resolve to no
            // entry. Row 2 (18-26) never resolves.
            if (raw < list.size()) entry = list.get(raw);
        } else if (raw >= 27) {
            // Team home row.
            String team = homeManager.getTeamOf(player.getUniqueId());
            if (team != null) {
                List<HomeEntry> list = new ArrayList<>(homeManager.getTeamHomes(team));
                // Raw slot 29 maps to team home index 2.
                int tIdx = raw - 27;
                if (tIdx < list.size()) entry = list.get(tIdx);
            }
        }

        if (entry == null) return;

        World world = Bukkit.getWorld(entry.world());
        if (world == null) {
            msgs.send(player, "home.world-not-loaded");
            return;
        }
        Location dest = new Location(world, entry.x(), entry.y(), entry.z(),
                entry.yaw(), entry.pitch());
        // The inventory closes before the teleport is handed off, so the GUI is not left open
        // during it.
        player.closeInventory();
        teleportManager.initiateTeleport(player, dest, entry.name());
    }

    //</editor-fold>

    //<editor-fold desc="Item builders">

    private ItemStack buildHomeItem(Material mat, HomeEntry e, boolean isTeam) {
        ItemStack item = new ItemStack(mat);
        ItemMeta meta = item.getItemMeta();
        meta.displayName(MM.deserialize("<bold><white>" + e.name() + "</white></bold>"));
        List<Component> lore = new ArrayList<>();
        lore.add(Component.empty());
        lore.add(MM.deserialize(msgs.raw("home.home-lore-world", "world", e.world())));
        lore.add(MM.deserialize(msgs.raw("home.home-lore-location",
                "x", (int) e.x(), "y", (int) e.y(), "z", (int) e.z())));
        lore.add(Component.empty());
        // Team and personal homes share the same teleport path — just swap the hint line.
        lore.add(MM.deserialize(isTeam
                ? msgs.raw("home.team-home-lore-click")
                : msgs.raw("home.home-lore-click")));
        lore.add(Component.empty());
        meta.lore(lore);
        item.setItemMeta(meta);
        return item;
    }

    private ItemStack buildNoHomesItem() {
        ItemStack item = new ItemStack(Material.BARRIER);
        ItemMeta meta = item.getItemMeta();
        meta.displayName(MM.deserialize(msgs.raw("home.no-homes")));
        item.setItemMeta(meta);
        return item;
    }

    private ItemStack buildTeamSeparator(String teamName) {
        // Lapis lazuli header for the team row; shows the "no team" line when teamName is null.
        ItemStack item = new ItemStack(Material.LAPIS_LAZULI);
        ItemMeta meta = item.getItemMeta();
        if (teamName != null) {
            meta.displayName(MM.deserialize(msgs.raw("home.gui-team-header-name", "team", teamName)));
        } else {
            meta.displayName(MM.deserialize(msgs.raw("home.gui-team-none")));
        }
        item.setItemMeta(meta);
        return item;
    }

    private ItemStack buildFiller(Material mat) {
        return GuiUtils.buildFiller(mat);
    }

    private Material cfgMaterial(String cfgKey, Material fallback) {
        return GuiUtils.parseMaterial(msgs.raw(cfgKey), fallback);
    }

    //</editor-fold>
}
