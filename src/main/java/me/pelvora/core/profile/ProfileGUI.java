/*
 * Builds and opens a read-only 54-slot profile view of a target player for a viewer, and reacts to
 * clicks in it. open snapshots the target's worn gear and main-hand item on the target's own
 * scheduler when the target is online. It then calls openWithEquipment, which builds and shows the
 * inventory on the viewer's scheduler. The inventory's ProfileInventoryHolder carries the target
 * UUID, so onClick needs no other record of who is being viewed. onClick cancels every click in
 * these views and, for admins, resets the target's stats, balance and shards when the wipe slot is
 * clicked.
 */
package me.pelvora.core.profile;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import me.pelvora.core.MessageService;
import me.pelvora.core.VerseCore;
import me.pelvora.core.economy.EconomyManager;
import me.pelvora.core.home.HomeManager;
import me.pelvora.core.shards.ShardsManager;
import me.pelvora.core.stats.StatsManager;
import me.pelvora.core.util.Formatters;
import me.pelvora.core.util.GuiUtils;
import me.pelvora.core.util.PlayerLookup;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.minimessage.MiniMessage;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.OfflinePlayer;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.inventory.meta.SkullMeta;

/**
 * Profile / Stats GUI — 54 slots (6 rows).
 *
 * Layout
 * ──────
 *  Row 1: head (slot 4)
 *  Row 3: stats paper (slot 20) | homes (slot 24)
 *  Row 5: gear slots (38–42)
 *  Row 6: admin-only wipe (slot 49)
 *  All other slots: filler
 */
public final class ProfileGUI implements Listener {

    /**
     * A single shared MiniMessage parser turns every configured message into a Component.
     */
    private static final MiniMessage MM = MiniMessage.miniMessage();

    // Slots
    private static final int SLOT_HEAD  = 4;
    /**
     * Slots are 0-based raw indices in a 9-wide grid. For example, 20 is row 3, column 3 (20 / 9 =
     * 2 remainder 2), and 49 is row 6, column 5.
     */
    private static final int SLOT_STATS = 20;
    private static final int SLOT_HOMES = 24;
    private static final int SLOT_WIPE  = 49;

    // ── Dependencies ──────────────────────────────────────────────────────────
    private final VerseCore      plugin;
    private final MessageService msgs;
    private final EconomyManager economy;
    private final ShardsManager  shards;
    private final StatsManager   stats;
    private final HomeManager    homes;

    public ProfileGUI(VerseCore plugin, MessageService msgs, EconomyManager economy,
                      ShardsManager shards, StatsManager stats, HomeManager homes) {
        this.plugin  = plugin;
        this.msgs    = msgs;
        this.economy = economy;
        this.shards  = shards;
        this.stats   = stats;
        this.homes   = homes;
    }

    // ═════════════════════════════════════════════════════════════════════════
    //  Open
    // ═════════════════════════════════════════════════════════════════════════
    public void open(Player viewer, OfflinePlayer target) {
        // The name is worked out once and reused for the title, head, stats item and wipe button.
        String targetName = PlayerLookup.displayName(target, target.getUniqueId().toString());
        Player targetOnline = target.getPlayer();

        // getPlayer() returns non-null only for a player on this server, and isOnline guards
        // against a stale handle.
        if (targetOnline != null && targetOnline.isOnline()) {
            // Equipment is read on the target's own scheduler; if the target is gone, open without it
            targetOnline.getScheduler().run(plugin, t -> {
                // Empty gear slots come back as AIR items, not null. They therefore clear the
                // filler in slots 38–42, while the retired and offline paths pass null and leave
                // filler there.
                ItemStack helmet  = cloneOrAir(targetOnline.getInventory().getHelmet());
                ItemStack chest   = cloneOrAir(targetOnline.getInventory().getChestplate());
                ItemStack legs    = cloneOrAir(targetOnline.getInventory().getLeggings());
                ItemStack boots   = cloneOrAir(targetOnline.getInventory().getBoots());
                ItemStack weapon  = cloneOrAir(targetOnline.getInventory().getItemInMainHand());
                openWithEquipment(viewer, target, targetName, helmet, chest, legs, boots, weapon);
            }, () -> openWithEquipment(viewer, target, targetName, null, null, null, null, null));
        } else {
            openWithEquipment(viewer, target, targetName, null, null, null, null, null);
        }
    }

    private void openWithEquipment(Player viewer, OfflinePlayer target, String targetName,
                                   ItemStack helmet, ItemStack chest, ItemStack legs,
                                   ItemStack boots, ItemStack weapon) {
        // The GUI is built and opened on the viewer's scheduler. Its retired callback is null, so
        // nothing happens if the viewer is gone before it runs.
        viewer.getScheduler().run(plugin, t -> {
            // The holder marks this inventory for onClick and records whose data a wipe click
            // applies to.
            ProfileInventoryHolder holder = new ProfileInventoryHolder(target.getUniqueId());
            Inventory inv = Bukkit.createInventory(holder, 54,
                    MM.deserialize(msgs.raw("profile.gui-title", "player", targetName)));

            // The filler material comes from the message config, with gray stained glass panes
            // given as the default.
            Material fill = GuiUtils.parseMaterial(msgs.raw("profile.filler-material"),
                    Material.GRAY_STAINED_GLASS_PANE);
            ItemStack filler = GuiUtils.buildFiller(fill);
            // Every slot is filled first so that the item placements below overwrite the filler
            // only where they apply.
            for (int i = 0; i < 54; i++) inv.setItem(i, filler);

            // Head, stats and homes items
            inv.setItem(SLOT_HEAD, buildHead(target, targetName));
            inv.setItem(SLOT_STATS, buildStatsItem(target.getUniqueId(), targetName));
            inv.setItem(SLOT_HOMES, buildHomesItem(target.getUniqueId()));

            // Equipment row: slots 38–42 (row 5, offset)
            if (helmet  != null) inv.setItem(38, helmet);
            if (chest   != null) inv.setItem(39, chest);
            if (legs    != null) inv.setItem(40, legs);
            if (boots   != null) inv.setItem(41, boots);
            if (weapon  != null) inv.setItem(42, weapon);

            // Admin: wipe button
            if (viewer.hasPermission("versecore.admin")) {
                inv.setItem(SLOT_WIPE, buildWipeButton(targetName));
            }

            viewer.openInventory(inv);
        }, null);
    }

    // ═════════════════════════════════════════════════════════════════════════
    //  Click
    // ═════════════════════════════════════════════════════════════════════════
    @EventHandler
    public void onClick(InventoryClickEvent event) {
        // Only inventories created with a ProfileInventoryHolder are handled, and every other
        // inventory's clicks pass through untouched.
        if (!(event.getInventory().getHolder() instanceof ProfileInventoryHolder holder)) return;
        // Every click is cancelled before the slot check. This includes clicks in the viewer's own
        // inventory while the view is open, so no displayed item can be taken or moved.
        event.setCancelled(true);
        if (!(event.getWhoClicked() instanceof Player viewer)) return;
        // Raw slot 49 is the wipe slot of the top inventory, and raw slots in the viewer's own
        // inventory start at 54, so they never match.
        if (event.getRawSlot() != SLOT_WIPE) return;
        // The permission is checked at click time as well, not just when the button was placed.
        if (!viewer.hasPermission("versecore.admin")) return;

        // Reset stats, balance and shards for the target
        UUID targetId = holder.getTarget();
        // A wipe restores three values: stats are reset, the balance is set to the economy's
        // starting balance, and shards are set to "shards.starting-amount" from the config, or 0
        // when that key is missing.
        stats.reset(targetId);
        economy.setBalance(targetId, economy.startingBalance());
        shards.setShards(targetId, plugin.getConfig().getLong("shards.starting-amount", 0L));

        // The view is closed after a wipe because its item texts still show the values from before
        // the reset.
        viewer.closeInventory();
        msgs.send(viewer, "profile.wipe-success",
                "player", Bukkit.getOfflinePlayer(targetId).getName());
    }

    // ═════════════════════════════════════════════════════════════════════════
    //  Item builders
    // ═════════════════════════════════════════════════════════════════════════
    private ItemStack buildHead(OfflinePlayer target, String targetName) {
        ItemStack head = new ItemStack(Material.PLAYER_HEAD);
        SkullMeta meta = (SkullMeta) head.getItemMeta();
        // The profile is built from both the UUID and the name the rest of the GUI shows for this
        // target.
        meta.setPlayerProfile(Bukkit.createProfile(target.getUniqueId(), targetName));
        meta.displayName(MM.deserialize(msgs.raw("profile.head-name", "player", targetName)));
        head.setItemMeta(meta);
        return head;
    }

    /**
     * Each lore line is a configured message whose "value" placeholder gets one figure: money and
     * playtime are formatted, and shards, kills and deaths are passed as they are.
     */
    private ItemStack buildStatsItem(UUID target, String targetName) {
        ItemStack item = new ItemStack(Material.PAPER);
        ItemMeta m = item.getItemMeta();
        m.displayName(MM.deserialize(msgs.raw("profile.stats-name", "player", targetName)));
        List<Component> lore = new ArrayList<>();
        lore.add(MM.deserialize(msgs.raw("profile.stat-money", "value",
                Formatters.formatMoney(economy.getBalance(target)))));
        lore.add(MM.deserialize(msgs.raw("profile.stat-shards", "value",
                shards.getShards(target))));
        lore.add(MM.deserialize(msgs.raw("profile.stat-kills", "value",
                stats.getKills(target))));
        lore.add(MM.deserialize(msgs.raw("profile.stat-deaths", "value",
                stats.getDeaths(target))));
        lore.add(MM.deserialize(msgs.raw("profile.stat-playtime", "value",
                Formatters.formatPlaytime(stats.getPlaytimeMinutes(target)))));
        m.lore(lore);
        item.setItemMeta(m);
        return item;
    }

    private ItemStack buildHomesItem(UUID target) {
        ItemStack item = new ItemStack(Material.RED_BED);
        ItemMeta m = item.getItemMeta();
        m.displayName(MM.deserialize(msgs.raw("profile.homes-name")));
        List<Component> lore = new ArrayList<>();
        // Each home becomes one gray bullet line with the home's name in white, in the order the
        // home manager returns them.
        homes.getPlayerHomes(target).forEach(h ->
                lore.add(MM.deserialize("<gray>• <white>" + h.name() + "</white></gray>")));
        // A player with no homes gets the single "profile.homes-empty" line instead of blank lore.
        if (lore.isEmpty()) lore.add(MM.deserialize(msgs.raw("profile.homes-empty")));
        m.lore(lore);
        item.setItemMeta(m);
        return item;
    }

    private ItemStack buildWipeButton(String targetName) {
        ItemStack item = new ItemStack(Material.TNT);
        ItemMeta m = item.getItemMeta();
        m.displayName(MM.deserialize(msgs.raw("profile.wipe-name", "player", targetName)));
        m.lore(List.of(MM.deserialize(msgs.raw("profile.wipe-lore"))));
        item.setItemMeta(m);
        return item;
    }

    /**
     * Null becomes an AIR stack, and any other item is cloned, so the GUI holds copies rather than
     * the target's own stacks.
     */
    private static ItemStack cloneOrAir(ItemStack s) {
        return s == null ? new ItemStack(Material.AIR) : s.clone();
    }
}
