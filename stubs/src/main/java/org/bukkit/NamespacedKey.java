// Stand-in for the Paper API (not the real project): a "namespace:key" identifier.
package org.bukkit;

import java.util.Locale;

public final class NamespacedKey {
    private final String namespace;
    private final String key;

    private NamespacedKey(String namespace, String key) {
        this.namespace = namespace;
        this.key = key;
    }

    /** Parses "namespace:key" (or "key", taken as minecraft:key); null when either part is blank. */
    public static NamespacedKey fromString(String string) {
        if (string == null || string.isEmpty()) return null;
        int colon = string.indexOf(':');
        String ns = colon < 0 ? "minecraft" : string.substring(0, colon);
        String k = colon < 0 ? string : string.substring(colon + 1);
        if (ns.isEmpty() || k.isEmpty() || k.indexOf(':') >= 0) return null;
        return new NamespacedKey(ns.toLowerCase(Locale.ROOT), k.toLowerCase(Locale.ROOT));
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof NamespacedKey other && namespace.equals(other.namespace) && key.equals(other.key);
    }

    @Override
    public int hashCode() {
        return namespace.hashCode() * 31 + key.hashCode();
    }

    @Override
    public String toString() {
        return namespace + ":" + key;
    }
}
