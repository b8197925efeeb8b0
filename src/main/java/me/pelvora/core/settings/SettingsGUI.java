package me.pelvora.core.settings;

import java.util.ArrayList;
import java.util.List;

import me.pelvora.core.MessageService;
import me.pelvora.core.VerseCore;
import me.pelvora.core.util.GuiUtils;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.minimessage.MiniMessage;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.enchantments.Enchantment;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemFlag;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;

/**
 * 36-slot player settings GUI (4 rows).
 *
 * Layout:
 *  Row 0 (0–8)  : filler panes (settings.gui-filler-material)
 *  Row 1 (9–17) : filler at slot 9, toggle items at slots 10–14, filler at 15–17
 *  Rows 2–3     : filler panes
 *
 * Toggle items (slots 10–14, in order):
 *   10 — Scoreboard (oak sign)
 *   11 — PMs (paper)
 *   12 — AFK Notifications (emerald)
 *   13 — Tablist  (name tag)
 *   14 — Join/Quit Messages (bell)
 *
 * Each toggle item shows:
 *   - The setting name (settings.<key>-name)
 *   - A description line (settings.<key>-lore)
 *   - The current state (settings.status-enabled / settings.status-disabled)
 *   - A click hint (settings.click-to-toggle)
 *
 * Enabled items get a hidden Unbreaking I enchantment so they glow.
 *
 * Clicks: cancelled inside the GUI, toggle state, refresh item in place.
 * Side effects on state change:
 *   - Scoreboard OFF → switches the player to the main scoreboard
 *   - Tablist OFF    → clears header/footer
 */
public final class SettingsGUI implements Listener {

    private static final MiniMessage MM = MiniMessage.miniMessage();

    /** Slot index for each setting toggle within the 36-slot inventory. */
    private static final int[] SLOTS = { 10, 11, 12, 13, 14 };

    /** Setting order must match SLOTS order. */
    private static final Setting[] SETTINGS_ORDER = {
        Setting.SCOREBOARD,
        Setting.PM,
        Setting.AFK_NOTIFICATIONS,
        Setting.TABLIST,
        Setting.JOIN_QUIT_MESSAGES
    };

    private final VerseCore plugin;
    private final SettingsManager settingsManager;
    private final MessageService msgs;

    public SettingsGUI(VerseCore plugin, SettingsManager settingsManager) {
        this.plugin          = plugin;
        this.settingsManager = settingsManager;
        this.msgs            = plugin.getMessages();
    }

    // ══════════════════════════════════════════════════════════════════════
    //  Public API
    // ══════════════════════════════════════════════════════════════════════

    public void openFor(Player player) {
        // Building and opening run on the player's own scheduler, so the command may be called
        // from any thread.
        player.getScheduler().run(plugin, t -> {
            Inventory inv = Bukkit.createInventory(
                new SettingsHolder(), 36,
                MM.deserialize(msgs.raw("settings.gui-title"))
            );

            ItemStack filler = buildFiller();
            // Fill all slots first
            for (int i = 0; i < 36; i++) {
                // Filler goes into all 36 slots first; the toggle items then overwrite slots
                // 10–14.
                inv.setItem(i, filler);
            }

            // Place (or overwrite) toggle items based on current state
            PlayerSettings ps = settingsManager.getSettings(player.getUniqueId());
            for (int i = 0; i < SETTINGS_ORDER.length; i++) {
                Setting s = SETTINGS_ORDER[i];
                // State is read once here. After that only the clicked item is refreshed.
                inv.setItem(SLOTS[i], buildToggleItem(s, ps.get(s)));
            }

            player.openInventory(inv);
        }, null);
    }

    // ══════════════════════════════════════════════════════════════════════
    //  Click handler
    // ══════════════════════════════════════════════════════════════════════

    @EventHandler(priority = EventPriority.HIGH)
    public void onInventoryClick(InventoryClickEvent event) {
        // The holder type identifies this GUI; clicks in any other inventory are ignored.
        if (!(event.getInventory().getHolder() instanceof SettingsHolder)) return;
        // Cancelled before any other check, so no click while this GUI is open can move items,
        // including clicks in the player's own inventory area.
        event.setCancelled(true);
        if (!(event.getWhoClicked() instanceof Player player)) return;

        // Raw slots let player-inventory clicks (raw 36 and up) never match a toggle slot.
        int raw = event.getRawSlot();
        // Index i pairs SLOTS[i] with SETTINGS_ORDER[i]. Both arrays must keep the same length and
        // order.
        for (int i = 0; i < SLOTS.length; i++) {
            if (raw != SLOTS[i]) continue;

            Setting s       = SETTINGS_ORDER[i];
            // Persists the flip in memory and returns the new value used for the item and the
            // effect.
            boolean newVal  = settingsManager.toggle(player.getUniqueId(), s);

            // Update the item in the open GUI
            event.getInventory().setItem(raw, buildToggleItem(s, newVal));

            // Effects fire only when a setting turns OFF.
            applyEffect(player, s, newVal);
            return;
        }
    }

    /** Applies any immediate side-effect of a toggle state change. */
    private void applyEffect(Player player, Setting s, boolean newVal) {
        switch (s) {
            case SCOREBOARD -> {
                if (!newVal) {
                    // The main scoreboard replaces any per-player scoreboard the player had.
                    player.setScoreboard(Bukkit.getScoreboardManager().getMainScoreboard());
                }
            }
            case TABLIST -> {
                if (!newVal) {
                    // Empty header and footer blank out the tab list text.
                    player.sendPlayerListHeaderAndFooter(Component.empty(), Component.empty());
                }
            }
            default -> { /* no immediate visual side-effect needed */ }
        }
    }

    // ══════════════════════════════════════════════════════════════════════
    //  Item builders
    // ══════════════════════════════════════════════════════════════════════

    private ItemStack buildToggleItem(Setting s, boolean enabled) {
        String key      = s.configKey;
        Material mat    = cfgMaterial("settings." + key + "-material", defaultMaterial(s));
        ItemStack item  = new ItemStack(mat);
        ItemMeta  meta  = item.getItemMeta();

        // Display name
        meta.displayName(MM.deserialize(
            msgs.raw("settings." + key + "-name")
        ));

        // Lore: blank → description → blank → status → blank → click hint → blank
        List<Component> lore = new ArrayList<>();
        lore.add(Component.empty());
        lore.add(MM.deserialize(msgs.raw("settings." + key + "-lore")));
        lore.add(Component.empty());
        lore.add(MM.deserialize(enabled
                ? msgs.raw("settings.status-enabled")
                : msgs.raw("settings.status-disabled")));
        lore.add(Component.empty());
        lore.add(MM.deserialize(msgs.raw("settings.click-to-toggle")));
        lore.add(Component.empty());
        meta.lore(lore);

        // Glowing enchantment on enabled items (hides the enchant itself)
        if (enabled) {
            // Level 1 with the restriction override on. The enchantment only makes the item glow;
            // the item is never used as a tool.
            meta.addEnchant(Enchantment.UNBREAKING, 1, true);
            meta.addItemFlags(ItemFlag.HIDE_ENCHANTS);
        }

        item.setItemMeta(meta);
        return item;
    }

    private ItemStack buildFiller() {
        Material mat = cfgMaterial("settings.gui-filler-material", Material.GRAY_STAINED_GLASS_PANE);
        return GuiUtils.buildFiller(mat);
    }

    /** Hardcoded fallback material per setting. */
    private Material defaultMaterial(Setting s) {
        // Switch expression with no default: adding a Setting constant without a case here fails
        // compilation.
        return switch (s) {
            case SCOREBOARD          -> Material.OAK_SIGN;
            case TABLIST             -> Material.NAME_TAG;
            case PM                  -> Material.PAPER;
            case AFK_NOTIFICATIONS   -> Material.EMERALD;
            case JOIN_QUIT_MESSAGES  -> Material.BELL;
        };
    }

    private Material cfgMaterial(String cfgKey, Material fallback) {
        return GuiUtils.parseMaterial(msgs.raw(cfgKey), fallback);
    }
}
