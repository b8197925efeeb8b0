/*
 * Runs a chest-style sell screen and a read-only sale history screen, with their texts, titles and
 * button materials read through MessageService. openFor builds a 54-slot inventory tagged with a
 * fresh SellInventoryHolder. The click and drag listeners keep the bottom row locked and leave the
 * upper five rows free. After each change to the items they schedule a one-tick-later refresh of
 * the confirm button's total. A confirm click records a SellHistoryEntry and then hands the
 * inventory to SellManager. The holder's confirmed and navigating flags tell the close listener
 * whether it still has to give the items back.
 */
package me.pelvora.core.sell;

import java.time.Instant;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import me.pelvora.core.MessageService;
import me.pelvora.core.VerseCore;
import me.pelvora.core.util.GuiUtils;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.minimessage.MiniMessage;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.inventory.InventoryCloseEvent;
import org.bukkit.event.inventory.InventoryDragEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;

/**
 * Sell GUI — Folia-safe, GUI work runs on the player's own region thread.
 * All colours / text come from the messages section of config.yml via MessageService.
 *
 * Keys consumed (under messages. in config.yml):
 *   sell.gui-title, sell.confirm-name, sell.confirm-lore-worth,
 *   sell.confirm-lore-empty, sell.confirm-lore-click,
 *   sell.confirm-material, sell.confirm-nothing,
 *   sell.nav-filler-material,
 *   sell.history-btn-name, sell.history-btn-lore, sell.history-btn-material,
 *   sell.history-gui-title, sell.history-entry-name, sell.history-entry-date,
 *   sell.history-entry-items, sell.history-entry-amount,
 *   sell.history-empty-name, sell.history-empty-lore,
 *   sell.history-back-name
 */
public final class SellGUI implements Listener {

    private static final MiniMessage MM = MiniMessage.miniMessage();
    /**
     * Slots 0 to 44, the first five rows, hold the player's items. Slots 45 to 53 form the locked
     * navigation row.
     */
    private static final int CONTENT_SLOTS = 45;
    private static final int SLOT_CONFIRM  = 49; // middle of the bottom row — a button, not an item slot
    private static final int SLOT_HISTORY  = 53; // bottom-right corner — a button, not an item slot
    /**
     * The fixed English locale keeps month abbreviations the same whatever the server's default
     * locale is.
     */
    private static final DateTimeFormatter DATE_FMT =
            DateTimeFormatter.ofPattern("MMM d, yyyy HH:mm", Locale.ENGLISH);

    private final VerseCore plugin;
    private final SellManager sellManager;
    private final SellHistoryManager historyManager;
    private final MessageService msgs;

    public SellGUI(VerseCore plugin, SellManager sellManager, SellHistoryManager historyManager) {
        this.plugin = plugin; this.sellManager = sellManager; this.historyManager = historyManager;
        this.msgs = plugin.getMessages();
    }

    // ── Open ──────────────────────────────────────────────────────────────────────

    /** Opens the sell GUI on the player's own region thread. */
    public void openFor(Player player) {
        // Each open makes a new holder, so its confirmed and navigating flags start cleared even
        // when the player comes back from the history screen.
        player.getScheduler().run(plugin, t -> {
            SellInventoryHolder holder = new SellInventoryHolder();
            Inventory inv = Bukkit.createInventory(holder, 54, title("sell.gui-title"));
            ItemStack filler = buildFiller(cfgMaterial("sell.nav-filler-material", Material.GRAY_STAINED_GLASS_PANE));
            // The filler covers 45 to 53 first, and then the confirm and history buttons overwrite
            // slots 49 and 53. A starting total of 0 gives the confirm button its "empty" lore.
            for (int i = CONTENT_SLOTS; i < 54; i++) inv.setItem(i, filler);
            inv.setItem(SLOT_CONFIRM, buildConfirmButton(0));
            inv.setItem(SLOT_HISTORY, buildHistoryButton());
            player.openInventory(inv);
        }, null);
    }

    // ── Open history GUI ──────────────────────────────────────────────────────────

    public void openHistoryFor(Player player) {
        player.getScheduler().run(plugin, t -> {
            // The holder keeps the opener's UUID so that click handling can ignore clicks from any
            // other viewer.
            Inventory inv = Bukkit.createInventory(new SellHistoryHolder(player.getUniqueId()),
                    54, title("sell.history-gui-title"));
            fillHistoryGUI(inv, player);
            player.openInventory(inv);
        }, null);
    }

    // ── Event Listeners ───────────────────────────────────────────────────────────

    @EventHandler(priority = EventPriority.HIGH)
    public void onInventoryClick(InventoryClickEvent event) {
        if (!(event.getWhoClicked() instanceof Player player)) return;

        // ── History GUI ──────────────────────────────────────────────────────────
        if (event.getInventory().getHolder() instanceof SellHistoryHolder histHolder) {
            // Every click on the history screen is cancelled, so its items can never be taken or
            // moved.
            event.setCancelled(true);
            if (!histHolder.getPlayerUuid().equals(player.getUniqueId())) return;
            int rawSlot = event.getRawSlot();
            // Raw slot 49 holds the back button placed by fillHistoryGUI, and clicking it reopens
            // the sell screen.
            if (rawSlot == 49) openFor(player);
            return;
        }

        if (!(event.getInventory().getHolder() instanceof SellInventoryHolder holder)) return;
        int raw = event.getRawSlot();

        // Raw slots of 54 and up belong to the player's own inventory below the 54-slot top. The
        // click stays uncancelled, so a shift-click can move items into the sell area, and the
        // total is refreshed.
        if (raw >= 54) { scheduleConfirmUpdate(player, event.getInventory()); return; }
        // Clicks in the content rows are allowed, and only the confirm total needs refreshing.
        if (raw < CONTENT_SLOTS) { scheduleConfirmUpdate(player, event.getInventory()); return; }

        // Only raw slots 45 to 53, the navigation row, reach this line. The click is cancelled so
        // the buttons and filler stay put.
        event.setCancelled(true);

        if (raw == SLOT_CONFIRM) {
            handleConfirmClick(player, event.getInventory(), holder);
        } else if (raw == SLOT_HISTORY) {
            // The flag is set before the items are handed back and the inventory closed, so
            // onInventoryClose skips its own return and the items are not given back twice.
            holder.markNavigating();
            sellManager.returnAllItems(player, event.getInventory());
            player.closeInventory();
            openHistoryFor(player);
        }
    }

    @EventHandler(priority = EventPriority.HIGH)
    public void onInventoryDrag(InventoryDragEvent event) {
        if (!(event.getWhoClicked() instanceof Player player)) return;
        Inventory inv = event.getInventory();
        if (inv.getHolder() instanceof SellHistoryHolder) { event.setCancelled(true); return; }
        if (!(inv.getHolder() instanceof SellInventoryHolder)) return;
        for (int slot : event.getRawSlots()) {
            // If a drag touches even one navigation slot, the whole drag is cancelled. This keeps
            // items from landing on the buttons or the filler.
            if (slot >= CONTENT_SLOTS && slot < 54) { event.setCancelled(true); return; }
        }
        scheduleConfirmUpdate(player, inv);
    }

    @EventHandler(priority = EventPriority.MONITOR)
    public void onInventoryClose(InventoryCloseEvent event) {
        if (!(event.getPlayer() instanceof Player player)) return;
        if (!(event.getInventory().getHolder() instanceof SellInventoryHolder holder)) return;
        // A confirmed sale or a switch to the history screen has already dealt with the items. Any
        // other close hands the contents back through returnAllItems.
        if (holder.isConfirmed() || holder.isNavigating()) return;
        sellManager.returnAllItems(player, event.getInventory());
    }

    // ── Private helpers ───────────────────────────────────────────────────────────

    private void handleConfirmClick(Player player, Inventory inv, SellInventoryHolder holder) {
        // Total and count are read before processSellInventory runs, so the history entry
        // describes the contents as they were at confirm time. A total of zero or less ends with
        // an action-bar notice, and the screen stays open.
        long total = sellManager.calculateTotal(inv);
        int  count = sellManager.countSellableItems(inv);
        if (total <= 0) {
            player.sendActionBar(MM.deserialize(msgs.raw("sell.confirm-nothing")));
            return;
        }
        // The holder is marked confirmed before closeInventory, because closing fires
        // onInventoryClose, which would otherwise return the items that were just sold.
        holder.confirm();
        historyManager.addEntry(player.getUniqueId(), new SellHistoryEntry(System.currentTimeMillis(), count, total));
        sellManager.processSellInventory(player, inv);
        player.closeInventory();
    }

    /**
     * Schedules a delayed confirm-button update on the player's own region thread.
     * No retired callback — if the player disconnects the task is dropped.
     * Only the confirm button is updated in-place; no items are moved.
     */
    private void scheduleConfirmUpdate(Player player, Inventory inv) {
        // The one-tick delay lets the click or drag finish changing the inventory before the total
        // is read again. The viewer and holder checks skip the update if the screen was closed in
        // the meantime.
        player.getScheduler().runDelayed(plugin, t -> {
            if (inv.getViewers().isEmpty()) return;
            if (!(inv.getHolder() instanceof SellInventoryHolder)) return;
            long total = sellManager.calculateTotal(inv);
            inv.setItem(SLOT_CONFIRM, buildConfirmButton(total));
        }, null, 1L);
    }

    // ── GUI item builders ─────────────────────────────────────────────────────────

    private ItemStack buildConfirmButton(long total) {
        Material mat = cfgMaterial("sell.confirm-material", Material.LIME_STAINED_GLASS_PANE);
        ItemStack item = new ItemStack(mat);
        ItemMeta meta = item.getItemMeta();
        meta.displayName(component(msgs.raw("sell.confirm-name")));

        List<Component> lore = new ArrayList<>();
        lore.add(Component.empty());
        if (total > 0) {
            // "%,d" adds grouping separators: a total of 1234567 shows as "1,234,567" in an
            // English default locale.
            String worth = msgs.raw("sell.confirm-lore-worth")
                    .replace("{amount}", String.format("%,d", total));
            lore.add(component(worth));
            lore.add(Component.empty());
            lore.add(component(msgs.raw("sell.confirm-lore-click")));
        } else {
            lore.add(component(msgs.raw("sell.confirm-lore-empty")));
        }
        lore.add(Component.empty());
        meta.lore(lore);
        item.setItemMeta(meta);
        return item;
    }

    private ItemStack buildHistoryButton() {
        Material mat = cfgMaterial("sell.history-btn-material", Material.BOOK);
        ItemStack item = new ItemStack(mat);
        ItemMeta meta = item.getItemMeta();
        meta.displayName(component(msgs.raw("sell.history-btn-name")));
        meta.lore(List.of(Component.empty(),
                component(msgs.raw("sell.history-btn-lore")),
                Component.empty()));
        item.setItemMeta(meta);
        return item;
    }

    private ItemStack buildFiller(Material mat) {
        return GuiUtils.buildFiller(mat);
    }

    private ItemStack buildBackButton() {
        ItemStack item = new ItemStack(Material.BARRIER);
        ItemMeta meta = item.getItemMeta();
        meta.displayName(component(msgs.raw("sell.history-back-name")));
        item.setItemMeta(meta);
        return item;
    }

    // ── History GUI builder ───────────────────────────────────────────────────────

    private void fillHistoryGUI(Inventory inv, Player player) {
        ItemStack filler = buildFiller(cfgMaterial("sell.nav-filler-material", Material.GRAY_STAINED_GLASS_PANE));
        // Every slot starts as filler. Then 49 gets the back button and slot 53 is emptied, so no
        // history button shows here.
        for (int i = 0; i < 54; i++) inv.setItem(i, filler);

        inv.setItem(49, buildBackButton());
        inv.setItem(SLOT_HISTORY, new ItemStack(Material.AIR));

        List<SellHistoryEntry> entries = historyManager.getHistory(player.getUniqueId());

        if (entries.isEmpty()) {
            ItemStack empty = new ItemStack(Material.PAPER);
            ItemMeta meta = empty.getItemMeta();
            meta.displayName(component(msgs.raw("sell.history-empty-name")));
            meta.lore(List.of(component(msgs.raw("sell.history-empty-lore"))));
            empty.setItemMeta(meta);
            // Slot 22 sits in the middle of the six-row grid, so the empty-history notice appears
            // centred.
            inv.setItem(22, empty);
            return;
        }

        // Two rows of five, slots 10 to 14 and 19 to 23, give at most ten entries. History entries
        // past the tenth are not shown, and the {n} numbering starts at 1.
        int[] entrySlots = { 10, 11, 12, 13, 14, 19, 20, 21, 22, 23 };
        for (int i = 0; i < Math.min(entries.size(), entrySlots.length); i++) {
            SellHistoryEntry e = entries.get(i);
            int n = i + 1;
            // Timestamps are epoch millis, so they are shown in the server's default time zone.
            LocalDateTime ldt = LocalDateTime.ofInstant(
                    Instant.ofEpochMilli(e.timestamp()), ZoneId.systemDefault());
            String date = ldt.format(DATE_FMT);

            ItemStack entry = new ItemStack(Material.PAPER);
            ItemMeta meta = entry.getItemMeta();

            String name = msgs.raw("sell.history-entry-name").replace("{n}", String.valueOf(n));
            meta.displayName(component(name));

            List<Component> lore = new ArrayList<>();
            lore.add(Component.empty());
            lore.add(component(msgs.raw("sell.history-entry-date").replace("{date}", date)));
            lore.add(component(msgs.raw("sell.history-entry-items")
                    .replace("{count}", String.format("%,d", e.itemCount()))));
            lore.add(component(msgs.raw("sell.history-entry-amount")
                    .replace("{amount}", String.format("%,d", e.amount()))));
            lore.add(Component.empty());
            meta.lore(lore);
            entry.setItemMeta(meta);
            inv.setItem(entrySlots[i], entry);
        }
    }

    // ── Helpers ───────────────────────────────────────────────────────────────────

    private Component title(String key) { return MM.deserialize(msgs.raw(key)); }
    private Component component(String miniMessage) { return MM.deserialize(miniMessage); }
    /**
     * Material names are read through MessageService, from messages.sell.* in config.yml.
     */
    private Material cfgMaterial(String cfgKey, Material fallback) {
        // The material name comes from the messages section, and the given fallback is passed to
        // GuiUtils.parseMaterial.
        return GuiUtils.parseMaterial(msgs.raw(cfgKey), fallback);
    }
}
