// Stand-in for the Paper server (not the real project): a connected player. What the player's client would show is printed as STANDIN.md's output lines.
package standin;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HexFormat;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.CompletableFuture;
import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.event.ClickEvent;
import net.kyori.adventure.text.event.HoverEvent;
import net.kyori.adventure.text.serializer.plain.PlainTextComponentSerializer;
import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.Sound;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.Player;
import org.bukkit.event.entity.PlayerDeathEvent;
import org.bukkit.event.inventory.InventoryCloseEvent;
import org.bukkit.event.player.PlayerTeleportEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryView;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.PlayerInventory;
import org.bukkit.plugin.Plugin;
import org.bukkit.scoreboard.Scoreboard;

public class StandInPlayer extends StandInEntity.Living implements Player {
    private static final PlainTextComponentSerializer PLAIN = PlainTextComponentSerializer.plainText();

    private final String name;
    private final boolean op;
    private boolean playedBefore;
    private final StandInPlayerInventory inventory = new StandInPlayerInventory(this);
    private final InventoryView craftingView = new InventoryView(new StandInInventory(this, 5, Component.text("Crafting")), this, Component.text("Crafting"));
    private InventoryView openView;
    private ItemStack cursor;
    private Scoreboard scoreboard;
    private Component tabHeader, tabFooter;
    private final Set<String> channels = new LinkedHashSet<>();

    public StandInPlayer(String name, boolean op) {
        // The UUID is always the offline-mode one derived from the name. Paper gives that UUID
        // only in offline mode, and in online mode uses the account's own UUID.
        super(EntityType.PLAYER, null, UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8)));
        this.name = name;
        this.op = op;
    }

    // ---- stand-in engine side ----
    private void out(String tag, String text) { StandInServer.get().print("[" + name + (tag == null ? "" : " " + tag) + "] " + text); }
    /** Puts the player into a world without events (join, respawn). */
    public void place(Location loc) { location = loc.clone(); ((StandInWorld) loc.getWorld()).addEntity(this); }
    /** The player left: no longer valid nor in a world. */
    public void disconnect() { valid = false; world().removeEntity(this); }
    public void setPlayedBefore(boolean b) { playedBefore = b; }
    public Component tabHeader() { return tabHeader; }
    public Component tabFooter() { return tabFooter; }
    /** The open view other than the player's own crafting view, or null. */
    public InventoryView openView() { return openView; }

    // ---- identity ----
    @Override public String getName() { return name; }
    @Override public boolean isOnline() { return valid && StandInServer.get() != null && StandInServer.get().getPlayer(getUniqueId()) == this; }
    @Override public Player getPlayer() { return isOnline() ? this : null; }
    @Override public boolean hasPlayedBefore() { return playedBefore; }
    @Override public boolean hasPermission(String node) { return op || StandInServer.get().permissionDefault(node); }
    @Override public Component displayName() { return Component.text(name); }
    /**
     * The ping is fixed at 0 milliseconds, where Paper reports the client's measured latency.
     */
    @Override public int getPing() { return 0; }
    @Override public boolean performCommand(String command) { return Bukkit.dispatchCommand(this, command); }

    // ---- what the client shows ----
    @Override public void sendMessage(Component message) {
        String[] lines = PLAIN.serialize(message).split("\n", -1);
        StringBuilder extra = new StringBuilder();
        List<Component> all = new ArrayList<>();
        collect(message, all);
        Set<String> seen = new LinkedHashSet<>();
        for (Component c : all) {
            HoverEvent<?> h = c.hoverEvent();
            if (h != null && h.value() instanceof Component hc) seen.add(" {hover: " + PLAIN.serialize(hc).replace("\n", " | ") + "}");
            ClickEvent ce = c.clickEvent();
            if (ce != null) seen.add(" {click: " + ce.action() + " " + ce.value() + "}");
        }
        seen.forEach(extra::append);
        for (int i = 0; i < lines.length; i++) out(null, lines[i] + (i == lines.length - 1 ? extra : ""));
    }
    private static void collect(Component c, List<Component> into) { into.add(c); for (Component child : c.children()) collect(child, into); }

    @Override public void sendActionBar(Component message) { out("actionbar", PLAIN.serialize(message)); }
    @Override public void sendPlayerListHeaderAndFooter(Component header, Component footer) { tabHeader = header; tabFooter = footer; }
    @Override public void playSound(Location location, Sound sound, float volume, float pitch) { out("sound", sound.name()); }
    /**
     * The source plugin is not checked here. Bukkit throws when the plugin has not registered the
     * channel as outgoing.
     */
    @Override public void sendPluginMessage(Plugin source, String channel, byte[] message) {
        if (channels.contains(channel)) out("plugin-message " + channel, HexFormat.of().formatHex(message));
    }
    /**
     * This hands out the live set, so callers can change it, while Bukkit returns an unmodifiable
     * copy.
     */
    @Override public Set<String> getListeningPluginChannels() { return channels; }
    @Override public Scoreboard getScoreboard() {
        if (scoreboard == null) scoreboard = Bukkit.getScoreboardManager().getMainScoreboard();
        return scoreboard;
    }
    @Override public void setScoreboard(Scoreboard scoreboard) { this.scoreboard = scoreboard; }

    // ---- movement ----
    @Override public boolean teleport(Location to) {
        if (!valid) return false;
        PlayerTeleportEvent e = new PlayerTeleportEvent(this, to.clone());
        StandInServer.get().callEvent(e);
        if (e.isCancelled()) return false;
        Location dest = e.getTo();
        moveTo(dest);
        out("teleported", dest.getWorld().getName() + " " + StandInWorld.fmt(dest.getX()) + " " + StandInWorld.fmt(dest.getY()) + " " + StandInWorld.fmt(dest.getZ()));
        return true;
    }
    @Override public CompletableFuture<Boolean> teleportAsync(Location to) { return CompletableFuture.completedFuture(teleport(to)); }

    // ---- death ----
    /** The player dies (PlayerDeathEvent with the inventory as drops), then respawns at the spawn of world. */
    public void kill(Player by) {
        closeInventory();
        killer = by;
        health = 0;
        List<ItemStack> drops = new ArrayList<>();
        for (ItemStack s : inventory.getContents()) if (s != null) drops.add(s);
        Component msg = Component.text(by != null ? name + " was slain by " + by.getName() : name + " died");
        PlayerDeathEvent e = new PlayerDeathEvent(this, drops, msg);
        StandInServer.get().callEvent(e);
        Location at = getLocation();
        // The inventory is cleared whatever listeners set for keepInventory. Paper honours that
        // flag by leaving the inventory in place.
        inventory.clear();
        for (ItemStack s : e.getDrops()) if (s != null && !s.getType().isAir()) at.getWorld().dropItemNaturally(at, s);
        if (e.deathMessage() != null) for (Player p : Bukkit.getOnlinePlayers()) p.sendMessage(e.deathMessage());
        health = getMaxHealth();
        killer = null;
        // The player respawns at once, with no PlayerRespawnEvent, and always at the spawn of
        // "world". Paper would use a bed or anchor spawn.
        moveTo(StandInServer.get().world("world").getSpawnLocation());
    }
    @Override protected void die() { kill(killer); }

    // ---- inventories ----
    @Override public PlayerInventory getInventory() { return inventory; }
    @Override public InventoryView getOpenInventory() { return openView != null ? openView : craftingView; }
    @Override public ItemStack getItemOnCursor() { return cursor == null ? new ItemStack(org.bukkit.Material.AIR) : cursor; }
    @Override public void setItemOnCursor(ItemStack item) { cursor = StandInInventory.empty(item) ? null : item; }

    @Override public InventoryView openInventory(Inventory inv) {
        // No InventoryOpenEvent is fired, so listeners cannot cancel the opening as they can on
        // Paper.
        if (openView != null) closeView(openView);
        Component title = inv instanceof StandInInventory si ? si.title() : Component.text("Inventory");
        InventoryView view = new InventoryView(inv, this, title);
        openView = view;
        inv.getViewers().add(this);
        out("opened", PLAIN.serialize(title));
        return view;
    }

    @Override public void closeInventory() {
        if (openView == null) return;
        InventoryView v = openView;
        StandInServer.get().print("[" + name + " closed]");
        closeView(v);
    }

    /** Fires InventoryCloseEvent for the view, then the viewer leaves it and the cursor goes back to the inventory. */
    private void closeView(InventoryView v) {
        openView = null;
        StandInServer.get().callEvent(new InventoryCloseEvent(v));
        v.getTopInventory().getViewers().remove(this);
        if (cursor != null) {
            ItemStack c = cursor;
            cursor = null;
            inventory.addItem(c).values().forEach(s -> getWorld().dropItemNaturally(getLocation(), s));
        }
    }
}
