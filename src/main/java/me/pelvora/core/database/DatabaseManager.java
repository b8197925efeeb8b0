package me.pelvora.core.database;

import me.pelvora.core.VerseCore;

/**
 * Holds no connection: all data lives in the managers' YAML files. VerseCore constructs it
 * and calls {@link #shutdown()} on disable.
 */
public final class DatabaseManager {

    private final VerseCore plugin;

    public DatabaseManager(VerseCore plugin) {
        this.plugin = plugin;
    }

    /** Nothing is open, so there is nothing to close. */
    public void shutdown() {
    }
}
