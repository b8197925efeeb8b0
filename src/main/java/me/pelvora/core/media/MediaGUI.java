/*
 * Builds and shows a read-only 54-slot media inventory from configuration, and cancels clicks made
 * in it. open fills every slot with a filler pane, then places one item per section under
 * media.items, building each with buildItem. The MediaHolder set as the inventory holder is what
 * lets onClick recognise this menu.
 */
package me.pelvora.core.media;

import java.util.ArrayList;
import java.util.List;

import me.pelvora.core.MessageService;
import me.pelvora.core.VerseCore;
import me.pelvora.core.util.GuiUtils;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.minimessage.MiniMessage;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;

/** Build the 6×9 media GUI. Set content via {@code media.items.*}. */
public final class MediaGUI implements Listener {

    private static final MiniMessage MM = MiniMessage.miniMessage();

    private final VerseCore       plugin;
    private final MessageService  msgs;

    public MediaGUI(VerseCore plugin, MessageService msgs) {
        this.plugin  = plugin;
        this.msgs    = msgs;
    }

    public void open(Player player) {
        // Runs on the scheduler that owns this player, so the inventory work happens on the
        // player's thread; with a null retired callback, nothing runs if the player is removed
        // first.
        player.getScheduler().run(plugin, t -> {
            Inventory inv = Bukkit.createInventory(new MediaHolder(), 54,
                    MM.deserialize(msgs.raw("media.gui-title")));

            Material fillerMat = GuiUtils.parseMaterial(
                    msgs.raw("media.filler-material"), Material.GRAY_STAINED_GLASS_PANE);
            ItemStack filler = GuiUtils.buildFiller(fillerMat);
            // Filler goes in first so that configured items written afterwards replace it in their
            // slots.
            for (int i = 0; i < 54; i++) inv.setItem(i, filler);

            ConfigurationSection items = plugin.getConfig().getConfigurationSection("media.items");
            if (items != null) {
                for (String key : items.getKeys(false)) {
                    ConfigurationSection sec = items.getConfigurationSection(key);
                    if (sec == null) continue;
                    // A section without a slot lands in slot 0, so two such entries overwrite each
                    // other and the last key read wins.
                    inv.setItem(sec.getInt("slot", 0), buildItem(sec));
                }
            }

            player.openInventory(inv);
        }, null);
    }

    /** Cancel every click in this GUI; it is informational only. */
    @EventHandler
    public void onClick(InventoryClickEvent event) {
        if (event.getInventory().getHolder() instanceof MediaHolder) {
            event.setCancelled(true);
        }
    }

    private ItemStack buildItem(ConfigurationSection sec) {
        Material mat = GuiUtils.parseMaterial(sec.getString("material"), Material.PAPER);
        ItemStack item = new ItemStack(mat);
        ItemMeta meta = item.getItemMeta();
        // The name falls back to "Media", and an absent lore list gives empty lore.
        meta.displayName(MM.deserialize(sec.getString("name", "Media")));
        List<Component> lore = new ArrayList<>();
        for (String line : sec.getStringList("lore")) {
            lore.add(MM.deserialize(line));
        }
        meta.lore(lore);
        item.setItemMeta(meta);
        return item;
    }

    /**
     * This is a marker only, matched by instanceof in onClick; getInventory throws if anything
     * calls it.
     */
    static final class MediaHolder implements InventoryHolder {
        @Override public Inventory getInventory() { throw new UnsupportedOperationException(); }
    }
}
