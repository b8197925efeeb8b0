package me.pelvora.core.settings;

import java.util.EnumMap;
import java.util.Map;

/**
 * One player's toggle states.
 * Backed by an EnumMap; all access is synchronized.
 */
public final class PlayerSettings {

    /**
     * EnumMap is not thread-safe by itself; every access goes through this object's monitor.
     */
    private final Map<Setting, Boolean> values = new EnumMap<>(Setting.class);

    public PlayerSettings() {
        for (Setting s : Setting.values()) {
            values.put(s, s.defaultValue);
        }
    }

    public synchronized boolean get(Setting s) {
        return values.getOrDefault(s, s.defaultValue);
    }

    public synchronized void set(Setting s, boolean value) {
        values.put(s, value);
    }

    /** Returns the new state after toggling. */
    public synchronized boolean toggle(Setting s) {
        // Read and write happen under one lock hold, so two concurrent toggles cannot both flip
        // from the same old value.
        boolean next = !get(s);
        values.put(s, next);
        return next;
    }

    /** Returns a snapshot copy for safe saving. */
    public synchronized Map<Setting, Boolean> snapshot() {
        return new EnumMap<>(values);
    }
}
