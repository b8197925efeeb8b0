// Stand-in for the Paper API (not the real project): the ItemMeta kept on a stand-in ItemStack, with its byte form.
package standin;

import com.destroystokyo.paper.profile.PlayerProfile;
import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.minimessage.MiniMessage;
import org.bukkit.Material;
import org.bukkit.NamespacedKey;
import org.bukkit.block.BlockState;
import org.bukkit.enchantments.Enchantment;
import org.bukkit.inventory.ItemFlag;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.BlockStateMeta;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.inventory.meta.SkullMeta;
import org.bukkit.persistence.PersistentDataContainer;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.EnumSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.UUID;

public class StandInItemMeta implements ItemMeta {
    private static final MiniMessage MM = MiniMessage.miniMessage();

    Component displayName;
    List<Component> lore;
    Set<ItemFlag> flags = EnumSet.noneOf(ItemFlag.class);
    Map<Enchantment, Integer> enchants = new LinkedHashMap<>();
    StandInDataContainer data = new StandInDataContainer();

    /** The meta a fresh item of this type gets: skull meta for player heads, block-state meta for shulker boxes. */
    public static StandInItemMeta forType(Material type) {
        if (type == null || type.isAir()) return null;
        if (type == Material.PLAYER_HEAD) return new Skull();
        // Only player heads and shulker boxes get their own meta type here; Paper has specific
        // meta for many more materials, such as potions, books and leather armor.
        if (type.name().endsWith("SHULKER_BOX")) return new ShulkerState(type);
        return new StandInItemMeta();
    }

    @Override
    public Component displayName() {
        return displayName;
    }

    @Override
    public void displayName(Component displayName) {
        this.displayName = displayName;
    }

    @Override
    public List<Component> lore() {
        return lore == null ? null : new ArrayList<>(lore);
    }

    @Override
    public void lore(List<? extends Component> lore) {
        this.lore = lore == null || lore.isEmpty() ? null : new ArrayList<>(lore);
    }

    @Override
    public void addItemFlags(ItemFlag... flags) {
        this.flags.addAll(List.of(flags));
    }

    @Override
    public boolean addEnchant(Enchantment enchantment, int level, boolean ignoreLevelRestriction) {
        // ignoreLevelRestriction is not used and any level is stored; Bukkit stores nothing and
        // returns false for a level outside the enchantment's range unless that flag is set.
        Integer old = enchants.put(enchantment, level);
        return old == null || old != level;
    }

    @Override
    public PersistentDataContainer getPersistentDataContainer() {
        return data;
    }

    @Override
    public StandInItemMeta clone() {
        try {
            StandInItemMeta c = (StandInItemMeta) super.clone();
            c.lore = lore == null ? null : new ArrayList<>(lore);
            c.flags = EnumSet.copyOf(flags.isEmpty() ? EnumSet.noneOf(ItemFlag.class) : flags);
            c.enchants = new LinkedHashMap<>(enchants);
            c.data = new StandInDataContainer();
            c.data.values.putAll(data.values);
            return c;
        } catch (CloneNotSupportedException e) {
            throw new AssertionError(e);
        }
    }

    /** True when nothing is set, as on an item that never had meta. */
    public boolean isEmpty() {
        return displayName == null && lore == null && flags.isEmpty() && enchants.isEmpty() && data.values.isEmpty();
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof StandInItemMeta m && getClass() == m.getClass() && Objects.equals(displayName, m.displayName)
                && Objects.equals(lore, m.lore) && flags.equals(m.flags) && enchants.equals(m.enchants) && data.equals(m.data);
    }

    @Override
    public int hashCode() {
        return Objects.hash(displayName, lore, flags, enchants, data);
    }

    // ── byte form ──

    public void write(DataOutputStream out) throws IOException {
        writeComponent(out, displayName);
        out.writeInt(lore == null ? -1 : lore.size());
        if (lore != null) for (Component c : lore) writeComponent(out, c);
        out.writeInt(flags.size());
        for (ItemFlag f : flags) writeString(out, f.name());
        out.writeInt(enchants.size());
        for (Map.Entry<Enchantment, Integer> e : enchants.entrySet()) {
            writeString(out, e.getKey().keyName());
            out.writeInt(e.getValue());
        }
        out.writeInt(data.values.size());
        for (Map.Entry<NamespacedKey, Object> e : data.values.entrySet()) {
            writeString(out, e.getKey().toString());
            Object v = e.getValue();
            if (v instanceof Boolean b) {
                out.writeByte('Z');
                out.writeBoolean(b);
            } else {
                // Every non-Boolean value is written as its toString text and read back as a
                // String. An Integer stored under PersistentDataType.INTEGER therefore returns as
                // "5", and get with INTEGER then gives null; Paper's byte form keeps each value's
                // type.
                out.writeByte('S');
                writeString(out, v.toString());
            }
        }
    }

    public void read(DataInputStream in) throws IOException {
        displayName = readComponent(in);
        int n = in.readInt();
        if (n >= 0) {
            lore = new ArrayList<>();
            for (int i = 0; i < n; i++) lore.add(readComponent(in));
        }
        n = in.readInt();
        for (int i = 0; i < n; i++) flags.add(ItemFlag.valueOf(readString(in)));
        n = in.readInt();
        for (int i = 0; i < n; i++) {
            Enchantment ench = Enchantment.byKeyName(readString(in));
            int level = in.readInt();
            if (ench != null) enchants.put(ench, level);
        }
        n = in.readInt();
        for (int i = 0; i < n; i++) {
            NamespacedKey key = NamespacedKey.fromString(readString(in));
            byte tag = in.readByte();
            data.values.put(key, tag == 'Z' ? (Object) in.readBoolean() : readString(in));
        }
    }

    static void writeString(DataOutputStream out, String s) throws IOException {
        if (s == null) {
            out.writeInt(-1);
            return;
        }
        byte[] b = s.getBytes(StandardCharsets.UTF_8);
        out.writeInt(b.length);
        out.write(b);
    }

    static String readString(DataInputStream in) throws IOException {
        int len = in.readInt();
        if (len < 0) return null;
        byte[] b = new byte[len];
        in.readFully(b);
        return new String(b, StandardCharsets.UTF_8);
    }

    private static void writeComponent(DataOutputStream out, Component c) throws IOException {
        writeString(out, c == null ? null : MM.serialize(c));
    }

    private static Component readComponent(DataInputStream in) throws IOException {
        String s = readString(in);
        return s == null ? null : MM.deserialize(s);
    }

    /** A player head's meta. */
    public static final class Skull extends StandInItemMeta implements SkullMeta {
        private PlayerProfile profile;

        @Override
        public void setPlayerProfile(PlayerProfile profile) {
            this.profile = profile;
        }

        @Override
        public boolean isEmpty() {
            return super.isEmpty() && profile == null;
        }

        @Override
        public boolean equals(Object o) {
            return super.equals(o) && Objects.equals(key(profile), key(((Skull) o).profile));
        }

        @Override
        public int hashCode() {
            return super.hashCode() * 31 + Objects.hashCode(key(profile));
        }

        private static List<Object> key(PlayerProfile p) {
            return p == null ? null : java.util.Arrays.asList(p.getId(), p.getName());
        }

        @Override
        public void write(DataOutputStream out) throws IOException {
            super.write(out);
            out.writeBoolean(profile != null);
            if (profile == null) return;
            out.writeBoolean(profile.getId() != null);
            if (profile.getId() != null) {
                out.writeLong(profile.getId().getMostSignificantBits());
                out.writeLong(profile.getId().getLeastSignificantBits());
            }
            writeString(out, profile.getName());
        }

        @Override
        public void read(DataInputStream in) throws IOException {
            super.read(in);
            if (!in.readBoolean()) return;
            UUID id = in.readBoolean() ? new UUID(in.readLong(), in.readLong()) : null;
            profile = new StandInProfile(id, readString(in));
        }
    }

    /** A shulker box's meta, carrying its contents as a block state. */
    public static final class ShulkerState extends StandInItemMeta implements BlockStateMeta {
        private final Material type;
        private StandInShulkerBox state;

        ShulkerState(Material type) {
            this.type = type;
        }

        @Override
        public BlockState getBlockState() {
            // This returns the stored state itself, so edits to its inventory change this meta at
            // once. On Paper getBlockState gives a fresh copy, and changes apply only through
            // setBlockState.
            if (state == null) state = new StandInShulkerBox(type);
            return state;
        }

        @Override
        public void setBlockState(BlockState blockState) {
            if (!(blockState instanceof StandInShulkerBox box)) throw new IllegalArgumentException("not a shulker box state");
            state = box.copy();
        }

        @Override
        public ShulkerState clone() {
            ShulkerState c = (ShulkerState) super.clone();
            c.state = state == null ? null : state.copy();
            return c;
        }

        @Override
        public boolean isEmpty() {
            return super.isEmpty() && (state == null || state.isEmpty());
        }

        @Override
        public boolean equals(Object o) {
            if (!super.equals(o)) return false;
            StandInShulkerBox other = ((ShulkerState) o).state;
            if (state == null || other == null) {
                return (state == null || state.isEmpty()) && (other == null || other.isEmpty());
            }
            return state.sameContents(other);
        }

        @Override
        public int hashCode() {
            return super.hashCode();
        }

        @Override
        public void write(DataOutputStream out) throws IOException {
            super.write(out);
            boolean has = state != null && !state.isEmpty();
            out.writeBoolean(has);
            if (!has) return;
            for (int i = 0; i < 27; i++) {
                ItemStack s = state.getInventory().getItem(i);
                boolean present = s != null && !s.getType().isAir();
                out.writeBoolean(present);
                if (present) {
                    byte[] b = s.serializeAsBytes();
                    out.writeInt(b.length);
                    out.write(b);
                }
            }
        }

        @Override
        public void read(DataInputStream in) throws IOException {
            super.read(in);
            if (!in.readBoolean()) return;
            state = new StandInShulkerBox(type);
            for (int i = 0; i < 27; i++) {
                if (!in.readBoolean()) continue;
                byte[] b = new byte[in.readInt()];
                in.readFully(b);
                state.getInventory().setItem(i, ItemStack.deserializeBytes(b));
            }
        }
    }
}
