/*
 * Shows every priced material with its price in a paged 54-slot chest view and handles that view's
 * page buttons. rebuildPriceList takes a sorted, immutable snapshot of SellManager's prices.
 * openFor pages through that snapshot and builds the item stacks on the async scheduler, then
 * moves to the player's own scheduler to create and open the inventory. Each inventory is tagged
 * with a WorthInventoryHolder carrying its page, which onInventoryClick uses both to recognise the
 * GUI and to find the neighbouring page. Labels, names and navigation materials come from
 * MessageService keys.
 */
package me.pelvora.core.worth;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

import me.pelvora.core.MessageService;
import me.pelvora.core.VerseCore;
import me.pelvora.core.sell.SellManager;
import me.pelvora.core.util.GuiUtils;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.minimessage.MiniMessage;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.block.ShulkerBox;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.BlockStateMeta;
import org.bukkit.inventory.meta.ItemMeta;

/**
 * Renders the paged /prices inventory GUI using Folia schedulers and
 * InventoryHolder-based click tracking.
 */
public final class WorthGUI implements Listener {

    private static final MiniMessage MM = MiniMessage.miniMessage();

    /**
     * The top five rows, slots 0 to 44, hold prices; the bottom row, slots 45 to 53, holds
     * navigation and filler.
     */
    private static final int PAGE_SIZE  = 45;
    /**
     * Bottom-left, bottom-centre and bottom-right slots of the six-row layout.
     */
    private static final int SLOT_PREV  = 45;
    private static final int SLOT_PAGE_INFO = 49;
    private static final int SLOT_NEXT  = 53;

    private final VerseCore plugin;
    private final SellManager sellManager;
    private final WorthCalculator calc;
    private final MessageService msgs;

    /**
     * Sorted price snapshot, replaced by rebuildPriceList().
     * volatile: read from other threads in openFor.
     */
    private volatile List<Map.Entry<Material, Long>> sortedPrices = List.of();

    public WorthGUI(VerseCore plugin, SellManager sellManager, WorthCalculator calc) {
        this.plugin      = plugin;
        this.sellManager = sellManager;
        this.calc        = calc;
        this.msgs        = plugin.getMessages();
        // Takes the first snapshot at construction; later price changes show up only after another
        // rebuildPriceList call.
        rebuildPriceList();
    }

    // -------------------------------------------------------------------------
    // Price list management
    // -------------------------------------------------------------------------

    /**
     * Snapshots the current price map sorted by price descending, then by material name.
     */
    public void rebuildPriceList() {
        List<Map.Entry<Material, Long>> fresh = new ArrayList<>(sellManager.getPrices().entrySet());
        // Highest price comes first, and equal prices fall back to enum name order, so paging is
        // stable across rebuilds of the same data. For example, DIRT at 5 and STONE at 5 list as
        // DIRT then STONE, after everything priced above 5.
        fresh.sort(Comparator.comparing(Map.Entry<Material, Long>::getValue).reversed()
                .thenComparing(e -> e.getKey().name()));
        // An immutable copy is published through the volatile field, so readers see either the old
        // list or the new one whole, never a list that is still being sorted.
        sortedPrices = List.copyOf(fresh);
    }

    // -------------------------------------------------------------------------
    // Open GUI (runs on async thread, dispatches inventory creation to player's region)
    // -------------------------------------------------------------------------

    public void openFor(Player player, int page) {
        // Snapshot on the calling thread (safe — volatile reference, immutable list)
        List<Map.Entry<Material, Long>> snapshot = sortedPrices;
        // Ceiling division with a floor of 1: 90 entries give 2 pages, 91 give 3, and 0 entries
        // still give one empty page.
        int totalPages  = Math.max(1, (int) Math.ceil(snapshot.size() / (double) PAGE_SIZE));
        // Clamps out-of-range requests into 0..totalPages-1, such as page -1 from a prev click or
        // a page past the end after the list shrank.
        int safePage    = Math.max(0, Math.min(page, totalPages - 1));

        // Build the items asynchronously, then hop into the player's region
        // to create the Bukkit inventory object.
        Bukkit.getAsyncScheduler().runNow(plugin, t -> {
            // The item stacks are built off the region thread; only the finished objects are
            // handed to the region task.
            List<ItemStack> items = buildPageItems(snapshot, safePage);
            // On the first page the prev slot shows filler instead of a button; the next slot does
            // the same on the last page.
            ItemStack prev = safePage > 0
                    ? buildNavItem(msgs.raw("worth.nav-prev-name"),
                            cfgMaterial("worth.nav-prev-material", Material.ARROW))
                    : buildFiller(cfgMaterial("worth.nav-filler-material", Material.GRAY_STAINED_GLASS_PANE));
            ItemStack next = safePage < totalPages - 1
                    ? buildNavItem(msgs.raw("worth.nav-next-name"),
                            cfgMaterial("worth.nav-next-material", Material.ARROW))
                    : buildFiller(cfgMaterial("worth.nav-filler-material", Material.GRAY_STAINED_GLASS_PANE));
            ItemStack pageInfo = buildPageInfo(safePage, totalPages, snapshot.size());
            ItemStack filler   = buildFiller(cfgMaterial("worth.nav-filler-material", Material.GRAY_STAINED_GLASS_PANE));

            // Inventory creation and opening happen on the player's owning region thread.
            player.getScheduler().run(plugin, tt -> {
                // The title shows 1-based page numbers, while safePage is 0-based.
                String title = msgs.raw("worth.gui-title", "page", safePage + 1, "total", totalPages);
                // The holder records the page so the click handler can identify this inventory and
                // step from it; 54 slots is six rows.
                Inventory inv = Bukkit.createInventory(
                        new WorthInventoryHolder(safePage), 54, MM.deserialize(title));

                // The min guard caps writes at the price area; only the last page is normally
                // shorter than 45 entries.
                for (int i = 0; i < Math.min(items.size(), PAGE_SIZE); i++) {
                    inv.setItem(i, items.get(i));
                }
                // Fills the whole bottom row first, so the three navigation items set below
                // overwrite their filler.
                for (int i = PAGE_SIZE; i < 54; i++) inv.setItem(i, filler);

                inv.setItem(SLOT_PREV,      prev);
                inv.setItem(SLOT_PAGE_INFO,  pageInfo);
                inv.setItem(SLOT_NEXT,       next);

                // Runs as a player-scheduler task; with the null retired callback, nothing runs in
                // its place if the player is no longer valid when the task would execute.
                player.openInventory(inv);
            }, null);
        });
    }

    // -------------------------------------------------------------------------
    // Click handling
    // -------------------------------------------------------------------------

    /**
     * Cancels every click in a worth GUI and handles the previous/next page buttons.
     */
    @EventHandler(priority = EventPriority.HIGH)
    public void onInventoryClick(InventoryClickEvent event) {
        // Only inventories created by openFor carry this holder type, so clicks in any other
        // inventory pass through untouched.
        if (!(event.getInventory().getHolder() instanceof WorthInventoryHolder holder)) return;
        // Cancels before the player check, so no item can be moved in any slot of this view,
        // including the player's own inventory rows.
        event.setCancelled(true);
        if (!(event.getWhoClicked() instanceof Player player)) return;

        // Raw slots number the top inventory first, so 45 and 53 are the GUI's bottom corners, not
        // slots in the player's inventory.
        int raw  = event.getRawSlot();
        int page = holder.getPage();
        // Filler in these slots on the first or last page still triggers a reopen; openFor clamps
        // the index, so the same page is shown again.
        if      (raw == SLOT_PREV) openFor(player, page - 1);
        else if (raw == SLOT_NEXT) openFor(player, page + 1);
    }

    // -------------------------------------------------------------------------
    // Item builders
    // -------------------------------------------------------------------------

    private List<ItemStack> buildPageItems(List<Map.Entry<Material, Long>> snapshot, int page) {
        // For page 1 this covers snapshot indices 45 to 89, cut short at the end of the list.
        int start = page * PAGE_SIZE;
        int end   = Math.min(start + PAGE_SIZE, snapshot.size());
        List<ItemStack> result = new ArrayList<>(end - start);
        for (int i = start; i < end; i++) {
            var entry = snapshot.get(i);
            result.add(buildPriceItem(entry.getKey(), entry.getValue()));
        }
        return result;
    }

    private ItemStack buildPriceItem(Material material, long price) {
        ItemStack item  = new ItemStack(material);
        ItemMeta  meta  = item.getItemMeta();

        // The name is set to bold white so it replaces the item's default name.
        meta.displayName(MM.deserialize(
                "<bold><white>" + WorthCalculator.formatName(material) + "</white></bold>"));

        List<Component> lore = new ArrayList<>();
        // Blank lines frame the price text in the tooltip.
        lore.add(Component.empty());
        String priceLine = msgs.raw("worth.price-lore", "price", WorthCalculator.formatAmount(price));
        lore.add(MM.deserialize(priceLine));

        // Shulker box materials get an extra configured note, since calculateWorth and /worth add
        // contents worth on top of this listed box price.
        if (isShulkerMaterial(material)) {
            lore.add(Component.empty());
            lore.add(MM.deserialize(msgs.raw("worth.shulker-price-note")));
        }

        lore.add(Component.empty());
        meta.lore(lore);
        item.setItemMeta(meta);
        return item;
    }

    private ItemStack buildNavItem(String rawName, Material mat) {
        ItemStack item = new ItemStack(mat);
        ItemMeta  meta = item.getItemMeta();
        meta.displayName(MM.deserialize(rawName));
        item.setItemMeta(meta);
        return item;
    }

    private ItemStack buildPageInfo(int page, int total, int itemCount) {
        // The material comes from config, with paper as the fallback.
        Material mat = cfgMaterial("worth.nav-info-material", Material.PAPER);
        ItemStack item = new ItemStack(mat);
        ItemMeta  meta = item.getItemMeta();
        // The page is shown 1-based, and the lore reports the total number of priced materials
        // across all pages.
        meta.displayName(MM.deserialize(
                msgs.raw("worth.nav-info-name", "page", page + 1, "total", total)));
        List<Component> lore = List.of(
                Component.empty(),
                MM.deserialize(msgs.raw("worth.nav-info-lore", "count", itemCount)),
                Component.empty()
        );
        meta.lore(lore);
        item.setItemMeta(meta);
        return item;
    }

    private ItemStack buildFiller(Material mat) {
        return GuiUtils.buildFiller(mat);
    }

    /**
     * Builds lore components listing a shulker item's contents and their total worth.
     * Returns an empty list when the item is not a shulker box.
     */
    public List<Component> buildShulkerItemLore(ItemStack shulkerItem) {
        // Items without block-state meta and block-state items other than shulkers both yield an
        // empty list, so callers can pass any item.
        if (!(shulkerItem.getItemMeta() instanceof BlockStateMeta bsm)) return List.of();
        if (!(bsm.getBlockState() instanceof ShulkerBox shulker)) return List.of();

        // Here the worth label is the raw template, so buildShulkerLore puts the cached contents
        // worth of a single box into its {amount} placeholder.
        List<String> rawLines = calc.buildShulkerLore(
                shulker,
                WorthCalculator.SHULKER_PREVIEW_LINES,
                msgs.raw("worth.shulker-worth"));

        // Sized for the lines plus padding; the blank lines at both ends set this block apart from
        // the surrounding lore.
        List<Component> comps = new ArrayList<>(rawLines.size() + 1);
        comps.add(Component.empty());
        for (String raw : rawLines) comps.add(MM.deserialize(raw));
        comps.add(Component.empty());
        return comps;
    }

    private static boolean isShulkerMaterial(Material m) {
        // Plain SHULKER_BOX has no colour prefix, so the suffix test alone would miss it.
        return m.name().endsWith("_SHULKER_BOX") || m == Material.SHULKER_BOX;
    }

    private Material cfgMaterial(String cfgKey, Material fallback) {
        // GuiUtils parses the configured name, with fallback as the default.
        return GuiUtils.parseMaterial(msgs.raw(cfgKey), fallback);
    }

}
