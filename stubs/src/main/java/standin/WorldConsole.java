// Stand-in for the Paper server (not the real project): the console lines about players, inventories and the world (STANDIN.md):
// join, quit, give, hold, inv, view, click, drag, close, move, kill, attack, spawn, entities, channel.
package standin;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.format.NamedTextColor;
import net.kyori.adventure.text.serializer.plain.PlainTextComponentSerializer;
import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.World;
import org.bukkit.entity.EnderCrystal;
import org.bukkit.entity.Entity;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.Item;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Player;
import org.bukkit.event.entity.EntityDamageByEntityEvent;
import org.bukkit.event.inventory.ClickType;
import org.bukkit.event.inventory.InventoryAction;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.inventory.InventoryDragEvent;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerMoveEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.event.player.PlayerRegisterChannelEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryView;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;

public final class WorldConsole {
    private static final PlainTextComponentSerializer PLAIN = PlainTextComponentSerializer.plainText();

    /** What a player who left carries when they come back (kept for the running server only). */
    private record Saved(ItemStack[] contents, int held) {}
    private static StandInServer owner;
    private static final Map<UUID, Saved> saved = new HashMap<>();

    private WorldConsole() {}

    private static StandInServer server() {
        StandInServer s = StandInServer.get();
        if (s != owner) { owner = s; saved.clear(); StandInEntity.NEXT_ID.set(1); }
        return s;
    }
    private static void print(String line) { server().print(line); }

    /** Handles one console line; false when the verb is not one of these. */
    public static boolean handle(String line) {
        String[] w = line.strip().split("\\s+");
        switch (w[0].toLowerCase()) {
            case "join" -> join(w);
            case "quit" -> { StandInPlayer p = player(w, 1); if (p != null) quit(p); }
            case "give" -> give(w);
            case "hold" -> { StandInPlayer p = player(w, 1); if (p != null && need(w, 3, "hold NAME SLOT")) p.getInventory().setHeldItemSlot(Integer.parseInt(w[2])); }
            case "inv" -> { StandInPlayer p = player(w, 1); if (p != null) inv(p); }
            case "view" -> { StandInPlayer p = player(w, 1); if (p != null) view(p); }
            case "click" -> click(w);
            case "drag" -> drag(w);
            case "close" -> { StandInPlayer p = player(w, 1); if (p != null) p.closeInventory(); }
            case "move" -> move(w);
            case "kill" -> kill(w);
            case "attack" -> attack(w);
            case "spawn" -> spawn(w, line);
            case "entities" -> entities(w);
            case "channel" -> channel(w);
            default -> { return false; }
        }
        return true;
    }

    // ---- helpers ----
    private static boolean need(String[] w, int n, String usage) {
        if (w.length >= n) return true;
        print("[standin] usage: " + usage);
        return false;
    }
    private static StandInPlayer player(String[] w, int i) {
        if (w.length <= i) { print("[standin] missing player name"); return null; }
        server();
        if (Bukkit.getPlayerExact(w[i]) instanceof StandInPlayer p) return p;
        print("[standin] " + w[i] + " is not online");
        return null;
    }
    private static void broadcast(Component message) { if (message != null) for (Player p : Bukkit.getOnlinePlayers()) p.sendMessage(message); }

    /** MATERIAL xN "name" | lore line | lore line */
    public static String describe(ItemStack s) {
        StringBuilder sb = new StringBuilder(s.getType().name()).append(" x").append(s.getAmount());
        if (s.hasItemMeta()) {
            ItemMeta m = s.getItemMeta();
            if (m.displayName() != null) sb.append(" \"").append(PLAIN.serialize(m.displayName())).append('"');
            List<Component> lore = m.lore();
            if (lore != null) for (Component l : lore) sb.append(" | ").append(PLAIN.serialize(l));
        }
        return sb.toString();
    }

    // ---- players ----
    private static void join(String[] w) {
        if (!need(w, 2, "join NAME [op]")) return;
        StandInServer s = server();
        if (Bukkit.getPlayerExact(w[1]) != null) { print("[standin] " + w[1] + " is already online"); return; }
        StandInPlayer p = new StandInPlayer(w[1], w.length > 2 && w[2].equalsIgnoreCase("op"));
        p.setPlayedBefore(Bukkit.getOfflinePlayer(p.getUniqueId()).hasPlayedBefore());
        Saved back = saved.remove(p.getUniqueId());
        if (back != null) { p.getInventory().setContents(back.contents()); p.getInventory().setHeldItemSlot(back.held()); }
        p.place(s.world("world").getSpawnLocation());
        s.addOnline(p);
        PlayerJoinEvent e = new PlayerJoinEvent(p, Component.text(p.getName() + " joined the game", NamedTextColor.YELLOW));
        s.callEvent(e);
        broadcast(e.joinMessage());
    }

    private static void quit(StandInPlayer p) {
        StandInServer s = server();
        p.closeInventory();
        PlayerQuitEvent e = new PlayerQuitEvent(p, Component.text(p.getName() + " left the game", NamedTextColor.YELLOW));
        s.callEvent(e);
        s.removeOnline(p);
        p.disconnect();
        // The inventory is kept only in this map for the running server, whereas the real server
        // writes player data to disk, so here items do not survive a restart.
        saved.put(p.getUniqueId(), new Saved(p.getInventory().getContents(), p.getInventory().getHeldItemSlot()));
        broadcast(e.quitMessage());
    }

    private static void give(String[] w) {
        StandInPlayer p = player(w, 1);
        if (p == null || !need(w, 3, "give NAME MATERIAL [N]")) return;
        Material m = Material.matchMaterial(w[2]);
        if (m == null || m.isAir()) { print("[standin] unknown material " + w[2]); return; }
        int n = w.length > 3 ? Integer.parseInt(w[3]) : 1;
        List<ItemStack> stacks = new ArrayList<>();
        for (int left = n; left > 0; left -= m.getMaxStackSize()) stacks.add(new ItemStack(m, Math.min(left, m.getMaxStackSize())));
        for (ItemStack rest : p.getInventory().addItem(stacks.toArray(new ItemStack[0])).values())
            p.getWorld().dropItemNaturally(p.getLocation(), rest);
    }

    private static void inv(StandInPlayer p) {
        String tag = "[" + p.getName() + " inv] ";
        var inv = p.getInventory();
        for (int i = 0; i < 36; i++) if (inv.getItem(i) != null) print(tag + i + ": " + describe(inv.getItem(i)));
        String[] armour = {"boots", "leggings", "chestplate", "helmet", "offhand"};
        for (int i = 36; i < 41; i++) if (inv.getItem(i) != null) print(tag + armour[i - 36] + ": " + describe(inv.getItem(i)));
        ItemStack cursor = p.getItemOnCursor();
        if (!cursor.getType().isAir()) print(tag + "cursor: " + describe(cursor));
        print(tag + "held " + inv.getHeldItemSlot());
    }

    private static void view(StandInPlayer p) {
        String tag = "[" + p.getName() + " view] ";
        InventoryView v = p.openView();
        if (v == null) { print(tag + "(no inventory open)"); return; }
        print(tag + PLAIN.serialize(v.title()));
        Inventory top = v.getTopInventory();
        for (int i = 0; i < top.getSize(); i++) if (top.getItem(i) != null) print(tag + i + ": " + describe(top.getItem(i)));
    }

    // ---- clicks ----
    private static ItemStack get(InventoryView v, int raw) { return v.getItem(raw); }
    private static int max(ItemStack s) { return s.getType().getMaxStackSize(); }
    private static ItemStack amount(ItemStack s, int n) { ItemStack c = s.clone(); c.setAmount(n); return c; }

    private static void click(String[] w) {
        StandInPlayer p = player(w, 1);
        if (p == null || !need(w, 3, "click NAME SLOT [left|right|shift_left|shift_right|double]")) return;
        InventoryView v = p.getOpenInventory();
        int raw = Integer.parseInt(w[2]);
        if (raw < 0 || raw >= v.countSlots()) { print("[standin] slot " + raw + " is outside the open view (0-" + (v.countSlots() - 1) + ")"); return; }
        ClickType type = switch (w.length > 3 ? w[3].toLowerCase() : "left") {
            case "left" -> ClickType.LEFT;
            case "right" -> ClickType.RIGHT;
            case "shift_left", "shift" -> ClickType.SHIFT_LEFT;
            case "shift_right" -> ClickType.SHIFT_RIGHT;
            case "double" -> ClickType.DOUBLE_CLICK;
            default -> null;
        };
        if (type == null) { print("[standin] unknown click " + w[3]); return; }
        InventoryClickEvent e = new InventoryClickEvent(v, raw, type, action(v, raw, type, p));
        server().callEvent(e);
        if (e.isCancelled()) return;
        // The click is applied to the items as they are after the handlers ran.
        apply(v, raw, type, p);
    }

    private static InventoryAction action(InventoryView v, int raw, ClickType type, StandInPlayer p) {
        ItemStack slot = get(v, raw), cur = p.getItemOnCursor().getType().isAir() ? null : p.getItemOnCursor();
        if (type == ClickType.DOUBLE_CLICK) return cur != null || slot != null ? InventoryAction.COLLECT_TO_CURSOR : InventoryAction.NOTHING;
        if (type.isShiftClick()) return slot == null ? InventoryAction.NOTHING : InventoryAction.MOVE_TO_OTHER_INVENTORY;
        boolean right = type == ClickType.RIGHT;
        if (slot == null) return cur == null ? InventoryAction.NOTHING : right ? InventoryAction.PLACE_ONE
                : cur.getAmount() <= max(cur) ? InventoryAction.PLACE_ALL : InventoryAction.PLACE_SOME;
        if (cur == null) return right ? InventoryAction.PICKUP_HALF : InventoryAction.PICKUP_ALL;
        if (!slot.isSimilar(cur)) return InventoryAction.SWAP_WITH_CURSOR;
        int room = max(slot) - slot.getAmount();
        if (room <= 0) return InventoryAction.NOTHING;
        return right ? InventoryAction.PLACE_ONE : cur.getAmount() <= room ? InventoryAction.PLACE_ALL : InventoryAction.PLACE_SOME;
    }

    private static void apply(InventoryView v, int raw, ClickType type, StandInPlayer p) {
        ItemStack slot = get(v, raw), cur = p.getItemOnCursor().getType().isAir() ? null : p.getItemOnCursor();
        if (type == ClickType.DOUBLE_CLICK) {
            if (cur == null) { if (slot == null) return; cur = slot; v.setItem(raw, null); }
            for (int r = 0; r < v.countSlots() && cur.getAmount() < max(cur); r++) {
                ItemStack s = get(v, r);
                if (s == null || !s.isSimilar(cur)) continue;
                int take = Math.min(s.getAmount(), max(cur) - cur.getAmount());
                cur.setAmount(cur.getAmount() + take);
                v.setItem(r, s.getAmount() == take ? null : amount(s, s.getAmount() - take));
            }
            p.setItemOnCursor(cur);
            return;
        }
        if (type.isShiftClick()) {
            if (slot == null) return;
            v.setItem(raw, shiftMove(v, raw, slot));
            return;
        }
        boolean right = type == ClickType.RIGHT;
        if (slot == null && cur == null) return;
        if (slot == null) {
            int put = right ? 1 : Math.min(cur.getAmount(), max(cur));
            v.setItem(raw, amount(cur, put));
            p.setItemOnCursor(cur.getAmount() == put ? null : amount(cur, cur.getAmount() - put));
        } else if (cur == null) {
            int take = right ? (slot.getAmount() + 1) / 2 : slot.getAmount();
            p.setItemOnCursor(amount(slot, take));
            v.setItem(raw, slot.getAmount() == take ? null : amount(slot, slot.getAmount() - take));
        } else if (!slot.isSimilar(cur)) {
            v.setItem(raw, cur);
            p.setItemOnCursor(slot);
        } else {
            int put = Math.min(right ? 1 : cur.getAmount(), max(slot) - slot.getAmount());
            if (put <= 0) return;
            v.setItem(raw, amount(slot, slot.getAmount() + put));
            p.setItemOnCursor(cur.getAmount() == put ? null : amount(cur, cur.getAmount() - put));
        }
    }

    /** Moves a stack to the other part of the view (top ↔ player; without an open inventory, hotbar ↔ main); returns what stays. */
    private static ItemStack shiftMove(InventoryView v, int raw, ItemStack stack) {
        int top = v.getTopInventory().getSize();
        int from, to;
        // Fills the target range in ascending raw order, topping up similar stacks first and then
        // filling empty slots, whereas vanilla moves items from a container into the player's
        // inventory starting from the player's last slot.
        if (raw >= top && v.getTopInventory().getHolder() != v.getPlayer()) { from = 0; to = top; }
        else if (raw >= top) {
            int slot = raw - top;
            from = top + (slot < 9 ? 9 : 0); to = top + (slot < 9 ? 36 : 9);
        } else { from = top; to = top + 36; }
        int left = stack.getAmount();
        for (int pass = 0; pass < 2 && left > 0; pass++) {
            for (int r = from; r < to && left > 0; r++) {
                ItemStack s = get(v, r);
                if (pass == 0 && s != null && s.isSimilar(stack) && s.getAmount() < max(s)) {
                    int put = Math.min(left, max(s) - s.getAmount());
                    v.setItem(r, amount(s, s.getAmount() + put));
                    left -= put;
                } else if (pass == 1 && s == null) {
                    int put = Math.min(left, max(stack));
                    v.setItem(r, amount(stack, put));
                    left -= put;
                }
            }
        }
        return left == 0 ? null : amount(stack, left);
    }

    /** drag NAME RAW,RAW,... [left|right]: spreads the cursor evenly (left) or one each (right) over the slots. */
    private static void drag(String[] w) {
        StandInPlayer p = player(w, 1);
        if (p == null || !need(w, 3, "drag NAME SLOT,SLOT,... [left|right]")) return;
        ItemStack cur = p.getItemOnCursor();
        if (cur.getType().isAir()) { print("[standin] " + p.getName() + " has nothing on the cursor"); return; }
        InventoryView v = p.getOpenInventory();
        boolean right = w.length > 3 && w[3].equalsIgnoreCase("right");
        List<Integer> slots = new ArrayList<>();
        for (String s : w[2].split(",")) {
            int raw = Integer.parseInt(s.trim());
            ItemStack there = raw >= 0 && raw < v.countSlots() ? get(v, raw) : null;
            if (raw >= 0 && raw < v.countSlots() && (there == null || there.isSimilar(cur)) && !slots.contains(raw)) slots.add(raw);
        }
        if (slots.isEmpty()) return;
        int each = right ? 1 : cur.getAmount() / slots.size();
        int left = cur.getAmount();
        Map<Integer, ItemStack> newItems = new LinkedHashMap<>();
        for (int raw : slots) {
            ItemStack there = get(v, raw);
            int have = there == null ? 0 : there.getAmount();
            int put = Math.max(0, Math.min(Math.min(each, left), max(cur) - have));
            if (put == 0) continue;
            newItems.put(raw, amount(cur, have + put));
            left -= put;
        }
        InventoryDragEvent e = new InventoryDragEvent(v, left == 0 ? null : amount(cur, left), newItems);
        server().callEvent(e);
        if (e.isCancelled()) return;
        newItems.forEach(v::setItem);
        p.setItemOnCursor(e.getCursor());
    }

    // ---- world ----
    private static void move(String[] w) {
        StandInPlayer p = player(w, 1);
        if (p == null || !need(w, 5, "move NAME [WORLD] X Y Z")) return;
        Location from = p.getLocation();
        World world = from.getWorld();
        int i = 2;
        if (w.length > 5) {
            world = server().world(w[2]);
            if (world == null) { print("[standin] unknown world " + w[2]); return; }
            i = 3;
        }
        Location to = new Location(world, Double.parseDouble(w[i]), Double.parseDouble(w[i + 1]), Double.parseDouble(w[i + 2]), from.getYaw(), from.getPitch());
        PlayerMoveEvent e = new PlayerMoveEvent(p, from, to);
        server().callEvent(e);
        if (!e.isCancelled()) p.moveTo(e.getTo());
    }

    private static void kill(String[] w) {
        StandInPlayer victim = player(w, 1);
        if (victim == null) return;
        StandInPlayer killer = null;
        if (w.length > 2 && (killer = player(w, 2)) == null) return;
        victim.kill(killer);
    }

    private static Entity entityById(int id) {
        for (World world : server().getWorlds()) {
            Entity e = ((StandInWorld) world).entity(id);
            if (e != null) return e;
        }
        return null;
    }

    private static void attack(String[] w) {
        StandInPlayer attacker = player(w, 1);
        if (attacker == null || !need(w, 3, "attack ATTACKER TARGET")) return;
        Entity target = w[2].matches("\\d+") ? entityById(Integer.parseInt(w[2])) : Bukkit.getPlayerExact(w[2]);
        if (target == null) { print("[standin] no player or entity " + w[2]); return; }
        // Always deals 1.0 damage whatever the attacker holds, whereas the server derives attack
        // damage from the weapon, enchantments and effects.
        EntityDamageByEntityEvent e = new EntityDamageByEntityEvent(attacker, target, 1.0);
        server().callEvent(e);
        if (e.isCancelled()) { print("[attack] " + attacker.getName() + " -> " + w[2] + ": cancelled"); return; }
        if (target instanceof LivingEntity le) {
            double after = Math.max(0, le.getHealth() - e.getFinalDamage());
            print("[attack] " + attacker.getName() + " -> " + w[2] + ": hit (health " + StandInWorld.fmt(after) + ")");
            le.damage(e.getFinalDamage(), attacker);
        } else {
            print("[attack] " + attacker.getName() + " -> " + w[2] + ": hit");
            if (target instanceof EnderCrystal && target.isValid()) {
                Location at = target.getLocation();
                target.remove();
                // This explosion only prints a line and breaks no blocks or entities, unlike the
                // server.
                at.getWorld().createExplosion(at, 6f, false, true, target);
            }
        }
    }

    /** [entity ID] TYPE WORLD X Y Z, then the player's name, the item's MATERIAL xN, or the custom name in quotes. */
    private static String line(Entity e) {
        Location l = e.getLocation();
        String s = "[entity " + e.getEntityId() + "] " + e.getType() + " " + l.getWorld().getName() + " "
                + StandInWorld.fmt(l.getX()) + " " + StandInWorld.fmt(l.getY()) + " " + StandInWorld.fmt(l.getZ());
        if (e instanceof Player p) s += " " + p.getName();
        if (e instanceof Item it) s += " " + describe(it.getItemStack());
        if (e.customName() != null) s += " \"" + PLAIN.serialize(e.customName()) + "\"";
        return s;
    }

    /** spawn WORLD TYPE X Y Z [NAME]; TYPE ITEM:MATERIAL[:N] spawns a dropped stack. */
    private static void spawn(String[] w, String line) {
        if (!need(w, 6, "spawn WORLD TYPE X Y Z [NAME]")) return;
        StandInWorld world = server().world(w[1]);
        if (world == null) { print("[standin] unknown world " + w[1]); return; }
        Location at = new Location(world, Double.parseDouble(w[3]), Double.parseDouble(w[4]), Double.parseDouble(w[5]));
        String[] t = w[2].split(":");
        Entity e;
        if (t[0].equalsIgnoreCase("item") || t[0].equalsIgnoreCase("dropped_item")) {
            Material m = t.length > 1 ? Material.matchMaterial(t[1]) : Material.STONE;
            if (m == null) { print("[standin] unknown material " + t[1]); return; }
            e = world.dropItem(at, new ItemStack(m, t.length > 2 ? Integer.parseInt(t[2]) : 1));
        } else {
            EntityType type;
            try { type = EntityType.valueOf(t[0].toUpperCase()); } catch (IllegalArgumentException ex) { type = null; }
            if (type == null || type == EntityType.PLAYER) { print("[standin] unknown entity type " + w[2]); return; }
            e = world.spawn(at, type);
        }
        if (w.length > 6) e.customName(Component.text(line.strip().split("\\s+", 7)[6]));
        print(line(e));
    }

    private static void entities(String[] w) {
        List<World> worlds = new ArrayList<>();
        if (w.length > 1) {
            World world = server().world(w[1]);
            if (world == null) { print("[standin] unknown world " + w[1]); return; }
            worlds.add(world);
        } else worlds.addAll(server().getWorlds());
        int n = 0;
        for (World world : worlds) for (Entity e : world.getEntities()) { print(line(e)); n++; }
        if (n == 0) print("[entities] (none)");
    }

    private static void channel(String[] w) {
        StandInPlayer p = player(w, 1);
        if (p == null || !need(w, 3, "channel NAME CHANNEL")) return;
        if (p.getListeningPluginChannels().add(w[2])) server().callEvent(new PlayerRegisterChannelEvent(p, w[2]));
    }
}
