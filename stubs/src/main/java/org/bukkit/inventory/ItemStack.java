// Stand-in for the Paper API (not the real project): a stack of items with its meta and a byte form of its own.
package org.bukkit.inventory;

import org.bukkit.Material;
import org.bukkit.inventory.meta.ItemMeta;
import standin.StandInItemMeta;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.util.Objects;

public class ItemStack implements Cloneable {
    private static final int FORMAT = 1;

    private Material type;
    private int amount;
    private StandInItemMeta meta;

    public ItemStack(Material type) {
        this(type, 1);
    }

    public ItemStack(Material type, int amount) {
        this.type = Objects.requireNonNull(type, "type");
        this.amount = amount;
    }

    public Material getType() {
        return type;
    }

    public void setType(Material type) {
        this.type = Objects.requireNonNull(type, "type");
        // Bukkit's setType converts any existing meta to fit the new type, keeping what still
        // applies; this stub drops the meta, so name, lore and all other meta are lost on any type
        // change.
        meta = null;
    }

    public int getAmount() {
        return amount;
    }

    public void setAmount(int amount) {
        this.amount = amount;
    }

    /** A copy of this item's meta (a fresh one when none is set); null for air. */
    public ItemMeta getItemMeta() {
        return meta != null ? meta.clone() : StandInItemMeta.forType(type);
    }

    public boolean hasItemMeta() {
        return meta != null && !meta.isEmpty();
    }

    /** Stores a copy of the meta; false when it does not fit this item's type. */
    public boolean setItemMeta(ItemMeta itemMeta) {
        if (itemMeta == null) {
            meta = null;
            return true;
        }
        StandInItemMeta fresh = StandInItemMeta.forType(type);
        if (fresh == null || fresh.getClass() != itemMeta.getClass()) return false;
        meta = ((StandInItemMeta) itemMeta).clone();
        return true;
    }

    /** Same type and meta, whatever the amount. */
    public boolean isSimilar(ItemStack other) {
        if (other == null) return false;
        if (other == this) return true;
        return type == other.type && metaOrEmpty().equals(other.metaOrEmpty());
    }

    private StandInItemMeta metaOrEmpty() {
        if (meta != null) return meta;
        StandInItemMeta fresh = StandInItemMeta.forType(type);
        return fresh != null ? fresh : new StandInItemMeta();
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof ItemStack other && amount == other.amount && isSimilar(other);
    }

    @Override
    public int hashCode() {
        return Objects.hash(type, amount, hasItemMeta() ? meta : null);
    }

    @Override
    public ItemStack clone() {
        try {
            ItemStack c = (ItemStack) super.clone();
            c.meta = meta == null ? null : meta.clone();
            return c;
        } catch (CloneNotSupportedException e) {
            throw new AssertionError(e);
        }
    }

    @Override
    public String toString() {
        return "ItemStack{" + type + " x " + amount + (hasItemMeta() ? ", " + meta.getClass().getSimpleName() : "") + "}";
    }

    /** The stand-in's own byte form: format, type, amount, then the meta's fields. */
    public byte[] serializeAsBytes() {
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            DataOutputStream out = new DataOutputStream(bytes);
            // Paper's real byte form is compressed NBT tagged with a data version, so bytes from a
            // real server are not readable by deserializeBytes here, nor these by Paper.
            out.writeInt(FORMAT);
            out.writeUTF(type.name());
            out.writeInt(amount);
            out.writeBoolean(hasItemMeta());
            if (hasItemMeta()) meta.write(out);
            out.flush();
            return bytes.toByteArray();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public static ItemStack deserializeBytes(byte[] bytes) {
        try {
            DataInputStream in = new DataInputStream(new ByteArrayInputStream(bytes));
            if (in.readInt() != FORMAT) throw new IllegalArgumentException("unknown item byte format");
            ItemStack item = new ItemStack(Material.valueOf(in.readUTF()), in.readInt());
            if (in.readBoolean()) {
                StandInItemMeta m = StandInItemMeta.forType(item.type);
                m.read(in);
                item.meta = m;
            }
            return item;
        } catch (IOException e) {
            throw new IllegalArgumentException("bad item bytes", e);
        }
    }
}
