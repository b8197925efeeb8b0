/*
 * Runs two-player trades in a shared 54-slot chest menu. requestTrade records one pending request
 * per target, and acceptTrade consumes it and calls openTrade, which registers a single
 * TradeSession under both UUIDs in active and opens the same inventory for both. Click and drag
 * handlers let each player touch only their own 12 offer slots and their own ready toggle; any
 * offer change clears both ready flags. When both are ready, executeTrade checks and moves
 * currency, hands each player the other's items and drops the session. Closing the menu or
 * quitting cancels the session for both players and returns each side's items.
 */
package me.pelvora.core.trade;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import me.pelvora.core.MessageService;
import me.pelvora.core.VerseCore;
import me.pelvora.core.economy.EconomyManager;
import me.pelvora.core.shards.ShardsManager;
import me.pelvora.core.util.GuiUtils;

import net.kyori.adventure.text.minimessage.MiniMessage;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.inventory.InventoryAction;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.inventory.InventoryCloseEvent;
import org.bukkit.event.inventory.InventoryDragEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;

public final class TradeGUI implements Listener {

    private static final MiniMessage MM = MiniMessage.miniMessage();

    private final VerseCore plugin;
    private final MessageService msgs;
    private final EconomyManager economy;
    private final ShardsManager shards;

    private final Map<UUID, UUID> pendingRequests = new ConcurrentHashMap<>(); // target → requester
    private final Map<UUID, TradeSession> active = new ConcurrentHashMap<>();   // both parties → session

    public TradeGUI(VerseCore plugin, MessageService msgs, EconomyManager economy, ShardsManager shards) {
        this.plugin = plugin;
        this.msgs = msgs;
        this.economy = economy;
        this.shards = shards;
    }

    // ------------------------------------------------------------------ //
    // Request & accept flow                                                //
    // ------------------------------------------------------------------ //

    public void requestTrade(Player sender, Player target) {
        // A later request to the same target replaces the earlier requester, so only the newest
        // one can be accepted.
        pendingRequests.put(target.getUniqueId(), sender.getUniqueId());
        msgs.send(target, "trade.request-received", "player", sender.getName());
        msgs.send(sender, "trade.request-sent", "player", target.getName());
    }

    public void acceptTrade(Player accepter) {
        // The request is consumed here even if the checks below then refuse it, so the requester
        // has to ask again.
        UUID requesterId = pendingRequests.remove(accepter.getUniqueId());
        if (requesterId == null) {
            msgs.send(accepter, "trade.no-request");
            return;
        }
        Player requester = Bukkit.getPlayer(requesterId);
        if (requester == null || !requester.isOnline()) {
            msgs.send(accepter, "trade.player-offline");
            return;
        }
        // A requester already in another trade keeps it; a second session would overwrite theirs.
        if (active.containsKey(requesterId)) {
            msgs.send(accepter, "trade.busy", "player", requester.getName());
            return;
        }
        openTrade(requester, accepter);
    }

    // ------------------------------------------------------------------ //
    // Open                                                                 //
    // ------------------------------------------------------------------ //

    private void openFor(Player viewer, Player other) {
        // openFor does nothing without a session, which is why openTrade registers the session
        // before scheduling this call.
        TradeSession session = active.get(viewer.getUniqueId());
        if (session == null) return;

        Inventory inv = Bukkit.createInventory(
                new TradeInventoryHolder(session.player1(), session.player2()),
                54,
                MM.deserialize(msgs.raw("trade.gui-title", "player1", viewer.getName(), "player2", other.getName())));

        ItemStack filler = GuiUtils.buildFiller(
                GuiUtils.parseMaterial(msgs.raw("trade.filler-material"), Material.BLACK_STAINED_GLASS_PANE));
        for (int i = 0; i < 54; i++) {
            if (!isTradeSlot(i)) inv.setItem(i, filler);
        }

        // Built once per session and opened for both players, so each sees the other's offer and
        // executeTrade finds both sides in it. The ready icons at 47 and 51 show the session state
        // at open time and are redrawn on every change.
        showReady(inv, session);

        viewer.openInventory(inv);
        // The partner opens the same Inventory object on their own scheduler, so items placed by
        // either player appear for both.
        other.getScheduler().run(plugin, t -> other.openInventory(inv), null);
    }

    public void openTrade(Player p1, Player p2) {
        TradeSession session = new TradeSession(p1.getUniqueId(), p2.getUniqueId());
        // Both UUIDs map to one session object, so either player's events reach the same ready
        // flags and offers.
        active.put(p1.getUniqueId(), session);
        active.put(p2.getUniqueId(), session);

        p1.getScheduler().run(plugin, t -> openFor(p1, p2), null);
    }

    // ------------------------------------------------------------------ //
    // Click handler                                                        //
    // ------------------------------------------------------------------ //

    @EventHandler
    public void onClick(InventoryClickEvent event) {
        if (!(event.getInventory().getHolder() instanceof TradeInventoryHolder holder)) return;
        if (!(event.getWhoClicked() instanceof Player player)) return;

        int raw = event.getRawSlot();
        // The session is looked up by the clicker, not the holder, so a menu left open after its
        // session ended accepts clicks without any trade logic.
        TradeSession session = active.get(player.getUniqueId());
        if (session == null) return;

        // Ready button clicks — always intercept
        if (raw == TradeInventoryHolder.SLOT_P1_READY || raw == TradeInventoryHolder.SLOT_P2_READY) {
            event.setCancelled(true);
            boolean isP1 = holder.isPlayer1(player.getUniqueId());
            // Only allow clicking your own ready slot
            if ((raw == TradeInventoryHolder.SLOT_P1_READY && !isP1) ||
                (raw == TradeInventoryHolder.SLOT_P2_READY && isP1)) return;

            // Toggles the clicker's flag. The trade runs the moment the second player becomes
            // ready. The lock makes toggle and check one step, so two clicks on different threads
            // can't both run it.
            synchronized (session) {
                // Example: P1 is ready, and P2 clicking slot 51 sets P2's flag, so bothReady is
                // true and the trade runs at once while the lock is still held.
                session.setReady(player.getUniqueId(), !session.isReady(player.getUniqueId()));
                if (session.bothReady()) executeTrade(session, event.getInventory());
            }
            // Redrawn after the lock is released; after a completed trade this only updates the
            // inventory that both players are closing.
            showReady(event.getInventory(), session);
            return;
        }

        // Double-click collecting can pull items out of any slot of the trade inventory
        if (event.getAction() == InventoryAction.COLLECT_TO_CURSOR) {
            event.setCancelled(true);
            return;
        }

        // Allow interaction only in own trade slots; cancel everything else
        if (raw < 54) {
            boolean isP1 = holder.isPlayer1(player.getUniqueId());
            if (!isOwnSlot(raw, isP1)) {
                event.setCancelled(true);  // block filler slots and the other side
                return;
            }
            // Own slot: any change resets ready state for both sides
            resetReady(session);
            showReady(event.getInventory(), session);
            return;
        }
        // Bottom inventory: shift-clicks would move items into the top inventory at an uncontrolled slot
        if (event.isShiftClick()) {
            event.setCancelled(true);
        }
    }

    @EventHandler
    public void onDrag(InventoryDragEvent event) {
        if (!(event.getInventory().getHolder() instanceof TradeInventoryHolder holder)) return;
        if (!(event.getWhoClicked() instanceof Player player)) return;
        TradeSession session = active.get(player.getUniqueId());
        if (session == null) return;

        boolean isP1 = holder.isPlayer1(player.getUniqueId());
        boolean touchesTop = false;
        // Example: P1 dragging across slots 0 and 6 touches P2's slot 6, so the whole drag is
        // cancelled, not just that slot.
        for (int raw : event.getRawSlots()) {
            if (raw >= 54) continue;
            if (!isOwnSlot(raw, isP1)) {
                event.setCancelled(true);
                return;
            }
            touchesTop = true;
        }
        // A drag that stays entirely in the player's own inventory leaves the ready flags as they
        // are.
        if (touchesTop) {
            resetReady(session);
            showReady(event.getInventory(), session);
        }
    }

    // ------------------------------------------------------------------ //
    // Close / quit                                                         //
    // ------------------------------------------------------------------ //

    @EventHandler
    public void onClose(InventoryCloseEvent event) {
        if (!(event.getPlayer() instanceof Player player)) return;
        if (!(event.getInventory().getHolder() instanceof TradeInventoryHolder)) return;

        // A missing session means the trade already completed or the partner's close already
        // cancelled it, so nothing is returned twice.
        TradeSession session = active.remove(player.getUniqueId());
        if (session == null) return;

        UUID partnerId = session.partnerOf(player.getUniqueId());
        // Removing the partner's entry too makes their own later close event find no session.
        active.remove(partnerId);

        boolean closerIsP1 = session.player1().equals(player.getUniqueId());
        // The closer gets back only the items in their own side's slots; the partner's side is
        // handled on the partner's thread below.
        returnItems(event.getInventory(), player, closerIsP1);

        Player partner = Bukkit.getPlayer(partnerId);
        if (partner != null && partner.isOnline()) {
            partner.getScheduler().run(plugin, t -> {
                // Session is already gone, so the partner's own close won't return their items
                Inventory top = partner.getOpenInventory().getTopInventory();
                if (top.getHolder() instanceof TradeInventoryHolder) {
                    returnItems(top, partner, !closerIsP1);
                }
                partner.closeInventory();
                msgs.send(partner, "trade.cancelled");
            }, null);
        }
    }

    @EventHandler
    public void onQuit(PlayerQuitEvent event) {
        // Requests sent by the quitting player are removed from the values, and a request
        // addressed to them is removed by key.
        pendingRequests.values().removeIf(id -> id.equals(event.getPlayer().getUniqueId()));
        pendingRequests.remove(event.getPlayer().getUniqueId());

        // Close inventory → triggers onClose → cancels session for both sides
        if (active.containsKey(event.getPlayer().getUniqueId())) {
            event.getPlayer().closeInventory();
        }
    }

    // ------------------------------------------------------------------ //
    // Trade execution                                                      //
    // ------------------------------------------------------------------ //

    private void executeTrade(TradeSession session, Inventory inv) {
        Player p1 = Bukkit.getPlayer(session.player1());
        Player p2 = Bukkit.getPlayer(session.player2());
        // If either player cannot be found, nothing moves and the session stays open.
        if (p1 == null || p2 == null) return;
        // Every currency offer must be covered before anything moves; otherwise nothing is
        // exchanged and both players must confirm again.
        if (economy.getBalance(session.player1()) < session.p1Coins() || economy.getBalance(session.player2()) < session.p2Coins()
                || shards.getShards(session.player1()) < session.p1Shards() || shards.getShards(session.player2()) < session.p2Shards()) {
            resetReady(session);
            msgs.send(p1, "trade.not-covered");
            msgs.send(p2, "trade.not-covered");
            return;
        }

        // Exchange currency
        if (session.p1Coins() > 0 && economy.withdraw(session.player1(), session.p1Coins()))
            economy.deposit(session.player2(), session.p1Coins());
        if (session.p2Coins() > 0 && economy.withdraw(session.player2(), session.p2Coins()))
            economy.deposit(session.player1(), session.p2Coins());

        // Exchange shards
        if (session.p1Shards() > 0 && shards.removeShards(session.player1(), session.p1Shards()))
            shards.addShards(session.player2(), session.p1Shards());
        if (session.p2Shards() > 0 && shards.removeShards(session.player2(), session.p2Shards()))
            shards.addShards(session.player1(), session.p2Shards());

        // Collect items before clearing
        ItemStack[] forP1 = collect(inv, TradeInventoryHolder.P2_SLOTS);
        ItemStack[] forP2 = collect(inv, TradeInventoryHolder.P1_SLOTS);

        // The session is removed before the scheduled closeInventory calls, so onClose treats
        // those closes as a finished trade and does not report a cancellation.
        active.remove(session.player1());
        active.remove(session.player2());

        // Deliver on each player's thread
        p1.getScheduler().run(plugin, t -> {
            giveItems(p1, forP1);
            p1.closeInventory();
            msgs.send(p1, "trade.complete", "player", p2.getName());
        }, null);
        p2.getScheduler().run(plugin, t -> {
            giveItems(p2, forP2);
            p2.closeInventory();
            msgs.send(p2, "trade.complete", "player", p1.getName());
        }, null);
    }

    // ------------------------------------------------------------------ //
    // Helpers                                                              //
    // ------------------------------------------------------------------ //

    private static ItemStack[] collect(Inventory inv, int[] slots) {
        ItemStack[] out = new ItemStack[slots.length];
        for (int i = 0; i < slots.length; i++) {
            ItemStack s = inv.getItem(slots[i]);
            // Stored items are clones and the slot is cleared, so each stack leaves the menu
            // exactly once; empty slots stay null in the result.
            out[i] = s == null ? null : s.clone();
            inv.setItem(slots[i], null);
        }
        return out;
    }

    private static void giveItems(Player player, ItemStack[] items) {
        for (ItemStack item : items) {
            if (item == null || item.getType().isAir()) continue;
            // Whatever does not fit in the player's inventory is dropped at their feet instead of
            // being lost.
            var leftover = player.getInventory().addItem(item);
            leftover.values().forEach(i -> player.getWorld().dropItemNaturally(player.getLocation(), i));
        }
    }

    private void returnItems(Inventory inv, Player player, boolean isP1) {
        // Returns only the given side's slots, used when a trade is cancelled rather than
        // completed.
        int[] slots = isP1 ? TradeInventoryHolder.P1_SLOTS : TradeInventoryHolder.P2_SLOTS;
        giveItems(player, collect(inv, slots));
    }

    private ItemStack readyItem(boolean ready, boolean clickableSide) {
        // Lime means ready and red means not ready, each with its configured name.
        Material mat = ready ? Material.LIME_STAINED_GLASS_PANE : Material.RED_STAINED_GLASS_PANE;
        return GuiUtils.buildIcon(mat, MM.deserialize(
                ready ? msgs.raw("trade.ready-name") : msgs.raw("trade.not-ready-name")));
    }

    private void showReady(Inventory inv, TradeSession session) {
        inv.setItem(TradeInventoryHolder.SLOT_P1_READY, readyItem(session.isReady(session.player1()), true));
        inv.setItem(TradeInventoryHolder.SLOT_P2_READY, readyItem(session.isReady(session.player2()), false));
    }

    private static void resetReady(TradeSession session) {
        session.setReady(session.player1(), false);
        session.setReady(session.player2(), false);
    }

    private static boolean isOwnSlot(int slot, boolean p1) {
        // Linear scan over the side's 12 slot indices.
        int[] slots = p1 ? TradeInventoryHolder.P1_SLOTS : TradeInventoryHolder.P2_SLOTS;
        for (int s : slots) if (s == slot) return true;
        return false;
    }

    private static boolean isTradeSlot(int slot) {
        // Used when filling the menu so the offer slots stay empty and the two ready slots are
        // left for showReady.
        return isOwnSlot(slot, true) || isOwnSlot(slot, false)
                || slot == TradeInventoryHolder.SLOT_P1_READY
                || slot == TradeInventoryHolder.SLOT_P2_READY;
    }
}
