package me.pelvora.core.bounty;

/** Sort modes for the Bounty GUI. */
public enum BountySortMode {
    /**
     * HIGHEST orders by amount, descending.
     */
    HIGHEST,
    /**
     * NEWEST orders by latest placement time, descending.
     */
    NEWEST
}
