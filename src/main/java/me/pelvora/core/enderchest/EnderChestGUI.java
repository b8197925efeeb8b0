package me.pelvora.core.enderchest;

import me.pelvora.core.MessageService;
import me.pelvora.core.VerseCore;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.inventory.InventoryCloseEvent;
import org.bukkit.inventory.Inventory;

/**
 * The player's own 54-slot ender chest. Contents come from {@link EnderChestManager#load} when it
 * opens and go back with {@link EnderChestManager#store} when it closes.
 */
public final class EnderChestGUI implements Listener {

    private final VerseCore         plugin;
    private final MessageService    msgs;
    private final EnderChestManager manager;

    public EnderChestGUI(VerseCore plugin, MessageService msgs, EnderChestManager manager) {
        this.plugin  = plugin;
        this.msgs    = msgs;
        this.manager = manager;
    }

    /** Opens the player's ender chest on their own region thread. */
    public void open(Player player) {
        player.getScheduler().run(plugin, t -> {
            Inventory inv = Bukkit.createInventory(new EnderChestHolder(player.getUniqueId()),
                    EnderChestManager.SIZE, msgs.get("enderchest.gui-title"));
            inv.setContents(manager.load(player.getUniqueId()));
            player.openInventory(inv);
        }, null);
    }

    @EventHandler(priority = EventPriority.MONITOR)
    public void onClose(InventoryCloseEvent event) {
        if (!(event.getInventory().getHolder() instanceof EnderChestHolder holder)) return;
        manager.store(holder.getOwner(), event.getInventory().getContents());
    }
}
