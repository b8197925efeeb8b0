package me.pelvora.core.client;

/** Identifiers for the kind of client a player is on, used to gate
 *  custom-client features (Lunar/Feather waypoints, channel plugin messages). */
public enum ClientType {
    /**
     * Never produced by ClientRegistry; players without a custom client have no entry at all.
     */
    VANILLA,
    LUNAR,
    FEATHER
}
