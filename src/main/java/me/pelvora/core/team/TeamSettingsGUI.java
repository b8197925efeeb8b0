/*
 * Shows a 27-slot team settings menu and handles clicks in it. open resolves the player's team,
 * builds the menu on the player's own scheduler with filler in every slot, then puts the PvP
 * toggle at slot 13 and the leave button at slot 22. The menu is recognised by its
 * TeamSettingsHolder, which records the team name at open time. The leader can toggle PvP through
 * TeamMetaManager, after which the menu reopens to show the new state. Any member can leave, which
 * updates both HomeManager and TeamMetaManager.
 */
package me.pelvora.core.team;

import java.util.List;

import me.pelvora.core.MessageService;
import me.pelvora.core.VerseCore;
import me.pelvora.core.home.HomeManager;
import me.pelvora.core.util.GuiUtils;

import net.kyori.adventure.text.minimessage.MiniMessage;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;

public final class TeamSettingsGUI implements Listener {

    private static final MiniMessage MM = MiniMessage.miniMessage();
    private static final int SLOT_PVP = 13;
    private static final int SLOT_LEAVE = 22;

    private final VerseCore plugin;
    private final MessageService msgs;
    private final HomeManager homes;
    private final TeamMetaManager meta;

    public TeamSettingsGUI(VerseCore plugin, MessageService msgs, HomeManager homes, TeamMetaManager meta) {
        this.plugin = plugin;
        this.msgs = msgs;
        this.homes = homes;
        this.meta = meta;
    }

    public void open(Player player) {
        String team = homes.getTeamOf(player.getUniqueId());
        if (team == null) {
            msgs.send(player, "team.no-team");
            return;
        }

        // Building and opening happen on the player's entity scheduler, so open can be called from
        // any thread; the team name is resolved before scheduling and fixed into the holder.
        player.getScheduler().run(plugin, t -> {
            Inventory inv = Bukkit.createInventory(
                    new TeamSettingsHolder(team), 27,
                    MM.deserialize(msgs.raw("team.settings-title", "team", team)));

            ItemStack filler = GuiUtils.buildFiller(
                    GuiUtils.parseMaterial(msgs.raw("team.filler-material"), Material.GRAY_STAINED_GLASS_PANE));
            // Every slot gets filler first, and the two buttons are then written over slots 13 and
            // 22.
            for (int i = 0; i < 27; i++) inv.setItem(i, filler);

            inv.setItem(SLOT_PVP, buildPvpToggle(team));
            inv.setItem(SLOT_LEAVE, buildLeaveButton());

            player.openInventory(inv);
        }, null);
    }

    @EventHandler
    public void onClick(InventoryClickEvent event) {
        // Cancelling every click in this menu keeps filler and buttons from being taken out or
        // replaced.
        if (!(event.getInventory().getHolder() instanceof TeamSettingsHolder holder)) return;
        event.setCancelled(true);
        if (!(event.getWhoClicked() instanceof Player player)) return;
        // Raw slots 0 to 26 are the menu itself, and the player's own inventory starts at 27, so
        // only clicks on the menu's buttons can match.
        int slot = event.getRawSlot();

        if (slot == SLOT_PVP) {
            // Leadership is checked against the team stored in the holder, not looked up again, so
            // it applies to the team the menu was opened for.
            if (!meta.isLeader(holder.team(), player.getUniqueId())) {
                msgs.send(player, "team.not-leader");
                return;
            }
            boolean enabled = meta.togglePvp(holder.team());
            msgs.send(player, enabled ? "team.pvp-enabled" : "team.pvp-disabled");
            // Reopens one tick later, outside this click event, so the toggle icon is rebuilt from
            // the new flag.
            player.getScheduler().runDelayed(plugin, t -> open(player), null, 1L);

        } else if (slot == SLOT_LEAVE) {
            player.closeInventory();
            homes.leaveTeam(player.getUniqueId());
            // Membership is removed from both stores, HomeManager first and then the metadata,
            // using the team recorded when the menu opened.
            meta.removeMember(holder.team(), player.getUniqueId());
            msgs.send(player, "team.leave-success");
        }
    }

    private ItemStack buildPvpToggle(String team) {
        // The explicit this.meta is needed because the local ItemMeta variable below has the same
        // name and shadows the field.
        boolean on = this.meta.isPvpEnabled(team);
        // A diamond sword marks PvP on and an iron sword marks it off, each with its own
        // configured name.
        ItemStack item = new ItemStack(on ? Material.DIAMOND_SWORD : Material.IRON_SWORD);
        ItemMeta meta = item.getItemMeta();
        meta.displayName(MM.deserialize(msgs.raw(on ? "team.pvp-on-name" : "team.pvp-off-name")));
        meta.lore(List.of(MM.deserialize(msgs.raw("team.pvp-lore"))));
        item.setItemMeta(meta);
        return item;
    }

    private ItemStack buildLeaveButton() {
        return GuiUtils.buildIcon(Material.BARRIER, MM.deserialize(msgs.raw("team.leave-button")));
    }

    /**
     * Identifies this menu by type in onClick and carries the team it was opened for.
     */
    static final class TeamSettingsHolder implements InventoryHolder {
        private final String team;
        TeamSettingsHolder(String team) { this.team = team; }
        String team() { return team; }
        @Override public Inventory getInventory() { throw new UnsupportedOperationException(); }
    }
}
