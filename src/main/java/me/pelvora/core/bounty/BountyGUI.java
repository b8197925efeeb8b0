/*
 * Builds and drives a paged 54-slot chest that lists active bounties as player heads, with
 * previous, sort and next buttons in the bottom row. Opening the GUI snapshots and sorts the
 * bounties and builds every item on the async scheduler. It then moves to the player's own
 * scheduler to create and open the inventory. The page and sort mode travel in a
 * BountyInventoryHolder, which the click listener reads back to reopen the GUI on a neighbouring
 * page or with the other sort. Names, lore and materials come from message keys and config.
 */
package me.pelvora.core.bounty;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import me.pelvora.core.MessageService;
import me.pelvora.core.VerseCore;
import me.pelvora.core.util.GuiUtils;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.minimessage.MiniMessage;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.inventory.meta.SkullMeta;

public final class BountyGUI implements Listener {

    private static final MiniMessage MM = MiniMessage.miniMessage();

    /**
     * The first 45 slots (five rows of nine) hold heads. The sixth row holds filler plus the three
     * nav buttons at its left, middle and right.
     */
    private static final int CONTENT_SLOTS = 45;
    private static final int NAV_PREV_SLOT = 45;
    private static final int NAV_SORT_SLOT = 49;
    private static final int NAV_NEXT_SLOT = 53;

    private final VerseCore      plugin;
    private final BountyManager  bountyManager;
    private final MessageService msgs;

    public BountyGUI(VerseCore plugin, BountyManager bountyManager, MessageService msgs) {
        this.plugin         = plugin;
        this.bountyManager  = bountyManager;
        this.msgs           = msgs;
    }

    /** Opens the bounty list on page 0 with HIGHEST sort. */
    public void openFor(Player player) {
        openFor(player, 0, BountySortMode.HIGHEST);
    }

    /** Opens the bounty list on the given page with the given sort mode. */
    public void openFor(Player player, int page, BountySortMode sort) {
        // Sorting and item building run off the main thread. Only inventory creation and opening
        // happen in the player-scheduler callback below.
        Bukkit.getAsyncScheduler().runNow(plugin, t -> {
            // Snapshot + sort once per open — not per render pass.
            List<BountyEntry> all = new ArrayList<>(bountyManager.getActiveBounties());
            // Both modes sort in descending order: HIGHEST by amount, NEWEST by timestamp.
            // Stacking moves the timestamp to the latest placement on that target.
            Comparator<BountyEntry> cmp = sort == BountySortMode.HIGHEST
                    ? Comparator.comparingLong(BountyEntry::amount).reversed()
                    : Comparator.comparingLong(BountyEntry::timestamp).reversed();
            all.sort(cmp);

            // There is always at least one page, even with no bounties. For example, 46 bounties
            // give ceil(46/45) = 2 pages, while 45 give 1.
            int totalPages = Math.max(1, (int) Math.ceil(all.size() / (double) CONTENT_SLOTS));
            // Out-of-range requests are clamped, so a next click on the last page lands back on
            // that page instead of showing an empty one.
            int safePage   = Math.max(0, Math.min(page, totalPages - 1));

            // Build content items off-thread.
            List<ItemStack> contentItems;
            if (all.isEmpty()) {
                contentItems = List.of();
            } else {
                // For example, page 1 with 50 bounties covers indices 45 to 49, which is five
                // heads.
                int start = safePage * CONTENT_SLOTS;
                int end   = Math.min(start + CONTENT_SLOTS, all.size());
                List<ItemStack> tmp = new ArrayList<>(end - start);
                for (int i = start; i < end; i++) tmp.add(buildHead(all.get(i)));
                contentItems = tmp;
            }

            // Nav items are page/sort-specific — build off-thread so they're ready for render.
            ItemStack prevBtn = safePage > 0            ? buildPrevButton() : buildFiller();
            ItemStack sortBtn = buildSortButton(sort);
            ItemStack nextBtn = safePage < totalPages-1 ? buildNextButton() : buildFiller();
            ItemStack filler  = buildFiller();

            // The retired callback is null, so if the player is no longer valid when the task
            // runs, the GUI is simply not opened.
            player.getScheduler().run(plugin, t2 -> {
                // Resolve the title placeholders.
                String titleRaw = msgs.raw("bounty.gui-pages-title")
                        .replace("{page}",  String.valueOf(safePage + 1))
                        .replace("{total}", String.valueOf(totalPages));
                Component title = MM.deserialize(titleRaw);

                // The holder stores the clamped page rather than the requested one, so later
                // clicks step from the page actually shown.
                Inventory inv = Bukkit.createInventory(
                        new BountyInventoryHolder(safePage, sort), 54, title);

                // An empty list gets a single placeholder in slot 22, the centre of the five
                // content rows.
                if (all.isEmpty()) {
                    inv.setItem(22, buildEmptyItem());
                } else {
                    for (int i = 0; i < contentItems.size(); i++) inv.setItem(i, contentItems.get(i));
                }
                // The whole bottom row is filled first, and then the three nav slots are
                // overwritten.
                for (int i = CONTENT_SLOTS; i < 54; i++) inv.setItem(i, filler);
                inv.setItem(NAV_PREV_SLOT, prevBtn);
                inv.setItem(NAV_SORT_SLOT, sortBtn);
                inv.setItem(NAV_NEXT_SLOT, nextBtn);

                player.openInventory(inv);
            }, null);
        });
    }

    // -----------------------------------------------------------------------
    // Click handler
    // -----------------------------------------------------------------------

    @EventHandler
    public void onInventoryClick(InventoryClickEvent event) {
        // Only inventories opened by openFor carry this holder, so other GUIs pass through
        // untouched. Every click while this GUI is open is cancelled, including clicks on heads
        // and in the player's own inventory, so no items can be moved.
        if (!(event.getInventory().getHolder() instanceof BountyInventoryHolder holder)) return;
        event.setCancelled(true);

        if (!(event.getWhoClicked() instanceof Player player)) return;
        int slot = event.getRawSlot();
        // Raw slots 45 to 53 form the nav row. Head slots and the player's own inventory (raw slot
        // 54 and up) do nothing further.
        if (slot < CONTENT_SLOTS || slot > 53) return;

        switch (slot) {
            case NAV_PREV_SLOT -> {
                // This guard is needed because on page 0 the slot holds filler rather than a
                // previous button.
                if (holder.getPage() > 0)
                    openFor(player, holder.getPage() - 1, holder.getSortMode());
            }
            // There is no upper-bound check here because openFor clamps the page. Clicking the
            // filler at this slot on the last page just redraws that page.
            case NAV_NEXT_SLOT -> openFor(player, holder.getPage() + 1, holder.getSortMode());
            case NAV_SORT_SLOT -> {
                // Switches to the other mode and keeps the current page, which openFor clamps if
                // the count has changed.
                BountySortMode next = holder.getSortMode() == BountySortMode.HIGHEST
                        ? BountySortMode.NEWEST : BountySortMode.HIGHEST;
                openFor(player, holder.getPage(), next);
            }
        }
    }

    // -----------------------------------------------------------------------
    // Item builders
    // -----------------------------------------------------------------------

    private ItemStack buildHead(BountyEntry entry) {
        ItemStack head = new ItemStack(Material.PLAYER_HEAD);
        SkullMeta meta = (SkullMeta) head.getItemMeta();
        // The profile is built from the stored UUID and name rather than from an online player, so
        // entries for offline targets still render.
        meta.setPlayerProfile(Bukkit.createProfile(entry.targetUuid(), entry.targetName()));

        String nameTpl = msgs.raw("bounty.gui-head-name");
        // {target} is substituted into the raw template before MiniMessage parsing.
        meta.displayName(MM.deserialize(nameTpl.replace("{target}", entry.targetName())));

        List<Component> lore = new ArrayList<>();
        lore.add(Component.empty());
        // Amounts are shown with grouping separators, e.g. 12500 becomes 12,500 in the default
        // locale.
        lore.add(msgs.get("bounty.gui-head-bounty",
                "amount", String.format("%,d", entry.amount())));
        lore.add(msgs.get("bounty.gui-head-placer",
                "placer", entry.placerName()));
        lore.add(Component.empty());
        lore.add(msgs.get("bounty.gui-head-kill"));
        meta.lore(lore);
        head.setItemMeta(meta);
        return head;
    }

    private ItemStack buildPrevButton() {
        return navItem(
                cfgMaterial("bounty.gui-nav-prev-material", Material.ARROW),
                msgs.raw("bounty.gui-nav-prev-name"),
                msgs.raw("bounty.gui-nav-prev-lore"));
    }

    private ItemStack buildNextButton() {
        return navItem(
                cfgMaterial("bounty.gui-nav-next-material", Material.ARROW),
                msgs.raw("bounty.gui-nav-next-name"),
                msgs.raw("bounty.gui-nav-next-lore"));
    }

    private ItemStack buildSortButton(BountySortMode mode) {
        // The button shows the mode currently applied, not the one a click would switch to.
        String modeName = msgs.raw(mode == BountySortMode.HIGHEST
                ? "bounty.gui-nav-sort-mode-highest"
                : "bounty.gui-nav-sort-mode-newest");
        String name = msgs.raw("bounty.gui-nav-sort-name")
                .replace("{mode}", modeName);
        return navItem(
                cfgMaterial("bounty.gui-nav-sort-material", Material.COMPASS),
                name,
                msgs.raw("bounty.gui-nav-sort-lore"));
    }

    private ItemStack buildFiller() {
        Material mat = cfgMaterial("bounty.gui-filler-material", Material.BLACK_STAINED_GLASS_PANE);
        return GuiUtils.buildFiller(mat);
    }

    /**
     * This item uses a fixed material, unlike the nav and filler items, whose materials come from
     * config.
     */
    private ItemStack buildEmptyItem() {
        ItemStack item = new ItemStack(Material.GRAY_STAINED_GLASS_PANE);
        ItemMeta  meta = item.getItemMeta();
        meta.displayName(msgs.get("bounty.gui-empty-name"));
        meta.lore(List.of(Component.empty(), msgs.get("bounty.gui-empty-lore")));
        item.setItemMeta(meta);
        return item;
    }

    /** Builds a nav ItemStack from already-resolved string inputs. */
    private ItemStack navItem(Material material, String nameRaw, String loreRaw) {
        ItemStack item = new ItemStack(material);
        ItemMeta  meta = item.getItemMeta();
        meta.displayName(MM.deserialize(nameRaw));
        // Null or blank lore leaves the item with no lore line at all, rather than an empty one.
        if (loreRaw != null && !loreRaw.isBlank()) {
            meta.lore(List.of(MM.deserialize(loreRaw)));
        }
        item.setItemMeta(meta);
        return item;
    }

    private Material cfgMaterial(String key, Material fallback) {
        // The material name is read from the config's messages section under the same key,
        // defaulting to the fallback's enum name. The fallback is also passed on to
        // GuiUtils.parseMaterial.
        String raw = plugin.getConfig().getString("messages." + key, fallback.name());
        return GuiUtils.parseMaterial(raw, fallback);
    }
}
