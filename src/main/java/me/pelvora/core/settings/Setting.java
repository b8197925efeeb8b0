package me.pelvora.core.settings;

/**
 * Enum of every individually-toggleable setting.
 *
 * configKey  — the key used for the GUI texts (settings.<configKey>-material/name/lore)
 *              and in the on-disk settings file (player-settings.yml).
 * defaultValue — what new players see before they ever open the GUI.
 */
public enum Setting {

    /**
     * configKey strings are the keys in player-settings.yml. Renaming one makes saved values under
     * the old key ignored, so they revert to the default.
     */
    SCOREBOARD("scoreboard"),
    TABLIST("tablist"),
    PM("pm"),
    AFK_NOTIFICATIONS("afk-notifications"),
    JOIN_QUIT_MESSAGES("join-quit");

    /** Key used for the GUI texts and player-settings.yml. */
    public final String configKey;

    /** Default value for new players (all ON). */
    public final boolean defaultValue;

    Setting(String configKey) {
        this.configKey    = configKey;
        // Every constant shares this default; there is no per-setting override.
        this.defaultValue = true; // all settings default to ON
    }
}
