// Stand-in for the Paper API (not the real project): enchantment kinds, named by key.
package org.bukkit.enchantments;

import java.util.LinkedHashMap;
import java.util.Map;

public final class Enchantment {
    private static final Map<String, Enchantment> BY_KEY = new LinkedHashMap<>();

    public static final Enchantment UNBREAKING = new Enchantment("unbreaking");

    private final String key;

    private Enchantment(String key) {
        this.key = key;
        BY_KEY.put(key, this);
    }

    /** The stand-in's own lookup, used when an item is read back from bytes. */
    public static Enchantment byKeyName(String key) {
        return BY_KEY.get(key);
    }

    public String keyName() {
        return key;
    }

    @Override
    public String toString() {
        return "minecraft:" + key;
    }
}
