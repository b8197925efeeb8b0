/*
 * Builds and drives a chest-style shop with a 27-slot menu of category buttons and 54-slot
 * category pages, each holding 45 item slots above a navigation row. Opening a view gathers data
 * and builds items on the async scheduler, then creates and opens the inventory inside a task on
 * the player's own scheduler. The click listener recognises its inventories by their holder type
 * and cancels every click in them. Navigation slots turn into reopen calls, and item slots turn
 * into a purchase request. A purchase resolves an amount, checks balance and space, withdraws
 * coins or shards through the matching manager, then hands out the items stack by stack.
 */
package me.pelvora.core.shop;

import java.util.ArrayList;
import java.util.List;

import me.pelvora.core.VerseCore;
import me.pelvora.core.economy.EconomyManager;
import me.pelvora.core.shards.ShardsManager;
import me.pelvora.core.util.Formatters;
import me.pelvora.core.util.GuiUtils;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.minimessage.MiniMessage;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.Sound;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.inventory.ClickType;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.PlayerInventory;
import org.bukkit.inventory.meta.ItemMeta;

/**
 * Renders the two-tier Shop GUI.
 *
 * <h3>Layout — Main Menu (27 slots, 3 rows)</h3>
 * <pre>
 *  0  1  2  3  4  5  6  7  8
 *  9 10  11 12 13 14 15 16 17
 * 18 19  20 21 22 23 24 25 26
 * </pre>
 * Categories are placed at their configured {@code slot} index.
 *
 * <h3>Layout — Category page (54 slots, 6 rows)</h3>
 * <pre>
 *  0  1  2  3  4  5  6  7  8
 *  9 10  11 12 13 14 15 16 17
 * 18 19  20 21 22 23 24 25 26
 * 27 28  29 30 31 32 33 34 35
 * 36 37  38 39 40 41 42 43 44   ← 45 item slots
 * 45 46  47 48 49 50 51 52 53   ← nav row
 * </pre>
 *
 * All visual strings come from shop.yml under {@code shop.*}.
 *
 * <h3>Click logic (category GUI)</h3>
 * <ul>
 *   <li>Left click   – buy 1</li>
 *   <li>Right click  – buy 64 (capped at two stacks)</li>
 *   <li>Shift+left   – buy as many as fit and can be afforded</li>
 * </ul>
 */
public final class ShopGUI implements Listener {

    private static final MiniMessage MM = MiniMessage.miniMessage();
    /**
     * Item slots per category page. It is also the index of the first bottom-row slot, so raw
     * slots below it map to items and slots from it upward belong to navigation or the player's
     * own inventory.
     */
    private static final int PAGE_SIZE = 45;
    /**
     * All four navigation slots sit in the bottom row; every other slot in that row shows filler.
     */
    private static final int SLOT_BACK = 45;
    private static final int SLOT_PREV = 47;
    private static final int SLOT_INFO = 49;
    private static final int SLOT_NEXT = 51;

    private final VerseCore plugin;
    private final ShopManager shopManager;
    private final EconomyManager economy;
    private final ShardsManager shards;

    public ShopGUI(VerseCore plugin, ShopManager shopManager, EconomyManager economy, ShardsManager shards) {
        this.plugin = plugin;
        this.shopManager = shopManager;
        this.economy = economy;
        this.shards = shards;
    }

    /* ── Open: Main Menu ─────────────────────────────────────────────── */

    public void openMain(Player player) {
        // The category list and filler are gathered off the main thread, while the inventory is
        // only created and opened inside the player's scheduler task. Because the retired callback
        // is null, nothing runs if the player entity is gone before that task fires.
        Bukkit.getAsyncScheduler().runNow(plugin, t -> {
            List<ShopCategory> cats = shopManager.getCategories();
            ItemStack filler = buildFiller(shopManager.msg("nav-filler-material"));
            player.getScheduler().run(plugin, tt -> {
                String title = shopManager.msg("title");
                Inventory inv = Bukkit.createInventory(new ShopMainHolder(), 27, MM.deserialize(title));
                // Fill background
                for (int i = 0; i < 27; i++) inv.setItem(i, filler);
                // Place category buttons
                for (ShopCategory cat : cats) {
                    int slot = cat.getMainMenuSlot();
                    // A category whose slot lies outside 0–26 stays in the list but gets no
                    // button. When two categories share a slot, the later one in list order
                    // overwrites the earlier.
                    if (slot >= 0 && slot < 27)
                        inv.setItem(slot, buildCategoryButton(cat));
                }
                player.openInventory(inv);
            }, null);
        });
    }

    /* ── Open: Category page ─────────────────────────────────────────── */

    public void openCategory(Player player, ShopCategory category, int page) {
        Bukkit.getAsyncScheduler().runNow(plugin, t -> {
            List<ShopItem> items = category.getItems();
            // Example: 100 items give ceil(100 / 45) = 3 pages. An empty category still counts as
            // one page, so the clamp below always has a valid range.
            int totalPages = Math.max(1, (int) Math.ceil(items.size() / (double) PAGE_SIZE));
            // Clamps the request into 0..totalPages−1, so page −1 becomes 0 and page 5 of 3
            // becomes 2. The clamped value is the one stored in the holder and used for the click
            // mapping.
            int safePage = Math.max(0, Math.min(page, totalPages - 1));
            List<ItemStack> entries = buildItemEntries(category, items, safePage);
            ItemStack filler = buildFiller(shopManager.msg("nav-filler-material"));
            ItemStack backBtn = buildNavItem(shopManager.msg("nav-back-name"), shopManager.msg("nav-back-material"), Material.RED_STAINED_GLASS_PANE);
            // Prev and next get real buttons only when a page exists in that direction; otherwise
            // filler takes their slot.
            ItemStack prevBtn = safePage > 0
                    ? buildNavItem(shopManager.msg("nav-prev-name"), shopManager.msg("nav-prev-material"), Material.ARROW)
                    : filler;
            ItemStack infoBtn = buildPageInfoBtn(safePage, totalPages, items.size());
            ItemStack nextBtn = safePage < totalPages - 1
                    ? buildNavItem(shopManager.msg("nav-next-name"), shopManager.msg("nav-next-material"), Material.ARROW)
                    : filler;
            player.getScheduler().run(plugin, tt -> {
                String title = shopManager.msg("category-title", "category", MM.stripTags(category.getDisplayName()));
                // The holder records the category id and clamped page, which is all the click
                // handler needs to map a raw slot back to a list index.
                Inventory inv = Bukkit.createInventory(new ShopCategoryHolder(category.getId(), safePage), 54, MM.deserialize(title));
                for (int i = 0; i < PAGE_SIZE; i++)
                    inv.setItem(i, i < entries.size() ? entries.get(i) : null);
                // Filler covers the whole bottom row first, and the four navigation items then
                // overwrite their own slots.
                for (int i = PAGE_SIZE; i < 54; i++) inv.setItem(i, filler);
                inv.setItem(SLOT_BACK, backBtn);
                inv.setItem(SLOT_PREV, prevBtn);
                inv.setItem(SLOT_INFO, infoBtn);
                inv.setItem(SLOT_NEXT, nextBtn);
                player.openInventory(inv);
            }, null);
        });
    }

    /* ── Click handling ──────────────────────────────────────────────── */

    @EventHandler(priority = EventPriority.HIGH)
    public void onInventoryClick(InventoryClickEvent event) {
        if (!(event.getWhoClicked() instanceof Player player)) return;

        // ── Main menu ──
        if (event.getInventory().getHolder() instanceof ShopMainHolder) {
            // Cancelled before any other check, so nothing can be taken from or placed into the
            // menu, even through empty or filler slots.
            event.setCancelled(true);
            ItemStack clicked = event.getCurrentItem();
            if (clicked == null || clicked.getType().isAir()) return;

            // The raw slot is compared with each category's configured slot, and the first match
            // opens that category at page 0.
            int slot = event.getRawSlot();
            for (ShopCategory cat : shopManager.getCategories()) {
                if (cat.getMainMenuSlot() == slot) {
                    openCategory(player, cat, 0);
                    return;
                }
            }
            return;
        }

        // ── Category page ──
        if (event.getInventory().getHolder() instanceof ShopCategoryHolder holder) {
            event.setCancelled(true);
            int raw = event.getRawSlot();
            // The category is looked up again by id on every click. If a reload dropped it, the
            // click does nothing beyond the cancel.
            ShopCategory cat = shopManager.findCategory(holder.getCategoryId());
            if (cat == null) return;

            // Navigation
            if (raw == SLOT_BACK) {
                openMain(player);
                return;
            }
            if (raw == SLOT_PREV) {
                // On the first page slot 47 holds filler, yet a click there still calls
                // openCategory with page −1, which the clamp turns back into page 0. Next on the
                // last page behaves the same way.
                openCategory(player, cat, holder.getPage() - 1);
                return;
            }
            if (raw == SLOT_NEXT) {
                openCategory(player, cat, holder.getPage() + 1);
                return;
            }

            // Buy logic for item slots (0–44)
            if (raw >= PAGE_SIZE) return;
            List<ShopItem> items = cat.getItems();
            // Example: page 1, slot 3 gives 1 × 45 + 3 = 48. The range check below covers the
            // empty slots on the last page.
            int itemIndex = holder.getPage() * PAGE_SIZE + raw;
            if (itemIndex < 0 || itemIndex >= items.size()) return;

            ShopItem shopItem = items.get(itemIndex);
            // Items with a buy price of zero or less are ignored, matching the lore, which shows
            // no click hints for them.
            if (!shopItem.isBuyable()) return;

            // Determine buy amount based on click type
            ClickType click = event.getClick();
            int requestedAmount;
            if (click == ClickType.LEFT) {
                requestedAmount = 1;
            } else if (click == ClickType.RIGHT) {
                requestedAmount = 64;
            } else if (click == ClickType.SHIFT_LEFT) {
                requestedAmount = -1; // -1 = "max what you can carry/afford"
            } else {
                return; // ignore middle-click, shift+right, etc.
            }

            processPurchase(player, shopItem, cat, requestedAmount);
        }
    }

    /* ── Purchase logic ──────────────────────────────────────────────── */

    private void processPurchase(Player player, ShopItem shopItem, ShopCategory category, int requestedAmount) {
        // Runs as its own task on the player's scheduler, so balance and inventory are read when
        // the task runs, not at click time.
        player.getScheduler().run(plugin, t -> {
            Material mat = materialOf(shopItem);
            int maxStack = mat.getMaxStackSize();
            boolean useShards = category.isUsesShards();

            // Resolve actual amount
            int toBuy;
            if (requestedAmount == -1) {
                // Shift-click: buy as much as fits (respecting inventory space AND balance)
                int space = spaceFor(player.getInventory(), mat);
                long balance = useShards
                        ? shards.getShards(player.getUniqueId())
                        : economy.getBalance(player.getUniqueId());
                long canAfford = shopItem.buyPrice() > 0 ? balance / shopItem.buyPrice() : 0L;
                // Example: a balance of 1000 at price 30 affords 33. With 152 free spaces, 33 are
                // bought. The result never exceeds the int space value, so the cast keeps it.
                toBuy = (int) Math.min(space, canAfford);
            } else {
                // Example: a right click asks for 64. A material stacking to 16 caps that at 32,
                // and one stacking to 1 caps it at 2. A left click's 1 is never reduced, so toBuy
                // can only reach zero on the shift-click path.
                toBuy = Math.min(requestedAmount, maxStack * 2); // never give more than 2 stacks per click
            }

            if (toBuy <= 0) {
                // Determine reason for failure
                long balance = useShards ? shards.getShards(player.getUniqueId()) : economy.getBalance(player.getUniqueId());
                // Space is tested first, so a full inventory reports no space even when the
                // balance is also short.
                if (spaceFor(player.getInventory(), mat) <= 0) {
                    player.sendMessage(MM.deserialize(shopManager.msg("msg-no-space")));
                } else {
                    String currency = useShards ? shopManager.msg("currency-shards") : shopManager.msg("currency-coins");
                    // For a shift-click the amount shown as needed is the price of a single item.
                    long totalCost = shopItem.buyPrice() * (requestedAmount == -1 ? 1 : requestedAmount);
                    player.sendMessage(MM.deserialize(shopManager.msg("msg-no-money", "currency", currency, "need", totalCost, "have", balance)));
                }
                return;
            }

            long totalCost = shopItem.buyPrice() * toBuy;
            // Balance and space are checked again here because the left and right click paths
            // skipped both when resolving toBuy. Either failure returns before any currency is
            // taken.
            long balance = useShards
                    ? shards.getShards(player.getUniqueId())
                    : economy.getBalance(player.getUniqueId());

            // Check balance
            if (balance < totalCost) {
                String currency = useShards ? shopManager.msg("currency-shards") : shopManager.msg("currency-coins");
                player.sendMessage(MM.deserialize(shopManager.msg("msg-no-money", "currency", currency, "need", totalCost, "have", balance)));
                return;
            }

            // Check inventory space before deducting
            if (spaceFor(player.getInventory(), mat) < toBuy) {
                player.sendMessage(MM.deserialize(shopManager.msg("msg-no-space")));
                return;
            }

            // Deduct currency
            boolean ok;
            if (useShards) {
                // The result of the deduction is checked on its own, since the balance may change
                // between the read and the withdrawal. On failure the message shows the balance
                // read after the attempt.
                ok = shards.removeShards(player.getUniqueId(), totalCost);
                if (!ok) {
                    String currency = shopManager.msg("currency-shards");
                    player.sendMessage(MM.deserialize(shopManager.msg("msg-no-money", "currency", currency, "need", totalCost, "have", shards.getShards(player.getUniqueId()))));
                    return;
                }
            } else {
                ok = economy.withdraw(player.getUniqueId(), totalCost);
                if (!ok) {
                    String currency = shopManager.msg("currency-coins");
                    player.sendMessage(MM.deserialize(shopManager.msg("msg-no-money", "currency", currency, "need", totalCost, "have", economy.getBalance(player.getUniqueId()))));
                    return;
                }
            }

            // Give items in stacks
            int remaining = toBuy;
            while (remaining > 0) {
                // Items are given in chunks no larger than the max stack size. Example: 100 items
                // stacking to 64 arrive as 64 and then 36.
                int give = Math.min(remaining, maxStack);
                player.getInventory().addItem(new ItemStack(mat, give));
                remaining -= give;
            }

            player.playSound(player.getLocation(), Sound.ENTITY_EXPERIENCE_ORB_PICKUP, 1f, 1.2f);
            // A null custom name falls back to the formatted material name, the same rule the shop
            // entry's display name uses.
            String itemName = shopItem.displayName() != null ? shopItem.displayName() : formatName(mat);
            String currency = useShards ? shopManager.msg("currency-shards") : shopManager.msg("currency-coins");
            player.sendMessage(MM.deserialize(shopManager.msg("msg-bought",
                    "amount", toBuy, "item", itemName, "cost", totalCost, "currency", currency)));

        }, null);
    }

    /* ── Item builders ───────────────────────────────────────────────── */

    private ItemStack buildCategoryButton(ShopCategory cat) {
        // Lore order: the description only when non-blank, a spacer, the open hint, the shards
        // hint only for shard categories, then a trailing spacer.
        ItemStack item = new ItemStack(cat.getIcon());
        ItemMeta meta = item.getItemMeta();
        meta.displayName(MM.deserialize(cat.getDisplayName()));

        List<Component> lore = new ArrayList<>();
        if (cat.getDescription() != null && !cat.getDescription().isBlank())
            lore.add(MM.deserialize(cat.getDescription()));
        lore.add(Component.empty());
        lore.add(MM.deserialize(shopManager.msg("lore-click-to-open")));
        if (cat.isUsesShards())
            lore.add(MM.deserialize(shopManager.msg("lore-currency-shards")));
        lore.add(Component.empty());
        meta.lore(lore);
        item.setItemMeta(meta);
        return item;
    }

    private List<ItemStack> buildItemEntries(ShopCategory cat, List<ShopItem> items, int page) {
        // Example: page 2 of 100 items covers indices 90 to 99, with end capped at the list size.
        // The caller passes a clamped page, so start never exceeds the size.
        int start = page * PAGE_SIZE;
        int end = Math.min(start + PAGE_SIZE, items.size());
        List<ItemStack> result = new ArrayList<>(end - start);
        for (int i = start; i < end; i++) {
            result.add(buildShopEntry(items.get(i), cat.isUsesShards()));
        }
        return result;
    }

    private ItemStack buildShopEntry(ShopItem shopItem, boolean usesShards) {
        Material mat = materialOf(shopItem);
        ItemStack item = new ItemStack(mat);
        ItemMeta meta = item.getItemMeta();

        String name = shopItem.displayName() != null ? shopItem.displayName() : formatName(mat);
        // The name is wrapped in bold white tags before parsing, so any tags inside a custom name
        // are parsed as well.
        meta.displayName(MM.deserialize("<bold><white>" + name + "</white></bold>"));

        String currency = usesShards ? shopManager.msg("currency-shards") : shopManager.msg("currency-coins");
        List<Component> lore = new ArrayList<>();
        lore.add(Component.empty());

        if (shopItem.isBuyable())
            lore.add(MM.deserialize(shopManager.msg("lore-buy",
                    "price", shopItem.buyPrice(), "currency", currency)));
        if (shopItem.isSellable())
            lore.add(MM.deserialize(shopManager.msg("lore-sell",
                    "price", shopItem.sellPrice(), "currency", currency)));
        // An item shows the buy line, the sell line, or both. The not-buyable note appears only
        // when there is no buy price, and the click hints only when there is one.
        if (!shopItem.isBuyable())
            lore.add(MM.deserialize(shopManager.msg("lore-not-buyable")));

        lore.add(Component.empty());
        if (shopItem.isBuyable()) {
            lore.add(MM.deserialize(shopManager.msg("lore-left-click")));
            lore.add(MM.deserialize(shopManager.msg("lore-right-click")));
            lore.add(MM.deserialize(shopManager.msg("lore-shift-left")));
        }
        lore.add(Component.empty());
        meta.lore(lore);
        item.setItemMeta(meta);
        return item;
    }

    private ItemStack buildPageInfoBtn(int page, int total, int itemCount) {
        Material mat = parseMat(shopManager.msg("nav-info-material"), Material.PAPER);
        ItemStack item = new ItemStack(mat);
        ItemMeta meta = item.getItemMeta();
        // Pages are shown one-based, so internal page 0 appears as 1 of the total.
        meta.displayName(MM.deserialize(shopManager.msg("nav-info-name", "page", page + 1, "total", total)));
        meta.lore(List.of(
                Component.empty(),
                MM.deserialize(shopManager.msg("nav-info-lore", "count", itemCount)),
                Component.empty()
        ));
        item.setItemMeta(meta);
        return item;
    }

    private ItemStack buildNavItem(String rawName, String matStr, Material fallback) {
        // The configured material string is resolved through GuiUtils, with the given fallback
        // passed for names it cannot use.
        Material mat = parseMat(matStr, fallback);
        ItemStack item = new ItemStack(mat);
        ItemMeta meta = item.getItemMeta();
        meta.displayName(MM.deserialize(rawName));
        item.setItemMeta(meta);
        return item;
    }

    private ItemStack buildFiller(String matStr) {
        return GuiUtils.buildFiller(parseMat(matStr, Material.GRAY_STAINED_GLASS_PANE));
    }

    /* ── Helpers ─────────────────────────────────────────────────────── */

    /**
     * Returns how many more items of {@code mat} can fit in {@code inv}.
     */
    private static int spaceFor(PlayerInventory inv, Material mat) {
        int maxStack = mat.getMaxStackSize();
        int space = 0;
        // Only storage slots are counted. Example: two empty slots plus a stack of 40 of a
        // 64-stacking material give 64 + 64 + 24 = 152.
        for (ItemStack slot : inv.getStorageContents()) {
            if (slot == null || slot.getType().isAir()) {
                space += maxStack;
            } else if (slot.getType() == mat && slot.getAmount() < maxStack) {
                space += maxStack - slot.getAmount();
            }
        }
        return space;
    }

    private static Material parseMat(String name, Material fallback) { return GuiUtils.parseMaterial(name, fallback); }

    /**
     * STONE is passed as the fallback for the record's material string, which loading has already
     * reduced to a resolved material name.
     */
    private static Material materialOf(ShopItem item) { return GuiUtils.parseMaterial(item.material(), Material.STONE); }

    private static String formatName(Material mat) { return Formatters.formatName(mat); }
}
