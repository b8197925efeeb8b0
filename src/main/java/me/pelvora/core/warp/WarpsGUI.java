/*
 * Builds and handles a 54-slot chest menu of warps. open runs on the player's scheduler, fills
 * every slot with a filler item, lays warp icons over the inner slots and shows the inventory.
 * Each icon carries its warp key in persistent data under versecore:warp. onClick recognises the
 * menu by its WarpsInventoryHolder and cancels every click in it. It then reads the key back,
 * fetches the warp again from WarpManager and teleports through TeleportManager the same way
 * WarpCommand does.
 */
package me.pelvora.core.warp;

import java.util.ArrayList;
import java.util.List;

import me.pelvora.core.MessageService;
import me.pelvora.core.VerseCore;
import me.pelvora.core.home.TeleportManager;
import me.pelvora.core.util.GuiUtils;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.minimessage.MiniMessage;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.NamespacedKey;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.persistence.PersistentDataType;

/**
 * 6-row warp browser GUI.
 * <p>
 * Title: {@code warp.gui-title} (MiniMessage).<br>
 * All slots start as filler blocks.<br>
 * Warp items: Any material (configured per warp), placed in the inner slots of rows 1–4.<br>
 * Click: teleports to the warp (via {@link TeleportManager}).
 */
public final class WarpsGUI implements Listener {

    private static final MiniMessage MM = MiniMessage.miniMessage();

    private final VerseCore plugin;
    private final WarpManager    manager;
    private final TeleportManager teleport;
    private final MessageService  msgs;

    public WarpsGUI(VerseCore plugin, WarpManager manager, TeleportManager teleport,
                    MessageService msgs) {
        this.plugin   = plugin;
        this.manager  = manager;
        this.teleport = teleport;
        this.msgs     = msgs;
    }

    // ── Opening ───────────────────────────────────────────────────────────────

    public void open(Player player) {
        player.getScheduler().run(plugin, t -> {
            Component title = MM.deserialize(msgs.raw("warp.gui-title"));
            // A fresh holder instance marks this inventory so onClick can tell it apart from every
            // other inventory.
            Inventory inv   = Bukkit.createInventory(new WarpsInventoryHolder(), 54, title);

            // Filler
            var fillerMat = GuiUtils.parseMaterial(msgs.raw("warp.filler-material"), Material.GRAY_STAINED_GLASS_PANE);
            // filler-material is read from the message file, and an unknown value falls back to
            // gray stained glass panes.
            ItemStack filler = GuiUtils.buildFiller(fillerMat);
            for (int i = 0; i < 54; i++) inv.setItem(i, filler);

            // Warp icons in rows 1–4 (slots 10–43, excluding columns 0 and 8)
            int slot = 10;
            // Slots run 10–16, 19–25, 28–34 and 37–43. After filling column 7 the slot lands on
            // column 8 (e.g. 17) and jumps two to column 1 of the next row (19). That leaves room
            // for 28 warps in getWarps order, and any further warps are not shown.
            for (Warp warp : manager.getWarps()) {
                if (slot > 43) break;
                inv.setItem(slot, buildWarpIcon(warp));
                slot++;
                if (slot % 9 == 8) slot += 2; // skip filler columns
            }

            player.openInventory(inv);
        }, null);
    }

    // ── Click handling ────────────────────────────────────────────────────────

    @EventHandler
    public void onClick(InventoryClickEvent event) {
        if (!(event.getInventory().getHolder() instanceof WarpsInventoryHolder)) return;
        // Cancelling before any other check stops items from being moved, even when the click
        // lands on filler or in the player's own inventory.
        event.setCancelled(true);
        if (!(event.getWhoClicked() instanceof Player player)) return;

        ItemStack clicked = event.getCurrentItem();
        // Empty slots and items without the warp key, such as filler, stop here or at the null
        // check below.
        if (clicked == null || !clicked.hasItemMeta()) return;

        String warpName = clicked.getItemMeta().getPersistentDataContainer()
                .get(NamespacedKey.fromString("versecore:warp"), PersistentDataType.STRING);
        if (warpName == null) return;

        // The warp is looked up again because it may have been deleted after the menu was opened.
        Warp warp = manager.get(warpName);
        if (warp == null) { msgs.send(player, "warp.not-found", "name", warpName); return; }

        // The menu is closed before the teleport task is scheduled.
        player.closeInventory();
        player.getScheduler().run(plugin, t -> {
            var world = Bukkit.getWorld(warp.worldName());
            if (world == null) { msgs.send(player, "home.world-not-loaded"); return; }
            var dest = new org.bukkit.Location(world, warp.x(), warp.y(), warp.z(), warp.yaw(), warp.pitch());
            teleport.initiateTeleport(player, dest, warp.displayName());
        }, null);
    }

    // ── Builders ──────────────────────────────────────────────────────────────

    private ItemStack buildWarpIcon(Warp warp) {
        Material mat  = GuiUtils.parseMaterial(warp.material(), Material.BEACON);
        ItemStack item = new ItemStack(mat);
        ItemMeta  meta = item.getItemMeta();
        // The display name is parsed as MiniMessage, so a warp created as "<yellow>spawn</yellow>"
        // shows yellow text.
        meta.displayName(MM.deserialize(warp.displayName()));
        List<Component> lore = new ArrayList<>();
        // A blank first lore line separates the name from the configured hint text.
        lore.add(Component.empty());
        lore.add(MM.deserialize(msgs.raw("warp.icon-lore")));
        meta.lore(lore);
        // Storing the lowercase key here is what lets onClick map the clicked item back to its
        // warp.
        meta.getPersistentDataContainer().set(
                NamespacedKey.fromString("versecore:warp"),
                PersistentDataType.STRING, warp.name());
        item.setItemMeta(meta);
        return item;
    }
}
