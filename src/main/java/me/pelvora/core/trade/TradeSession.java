/*
 * Holds one trade between two players: their UUIDs, a ready flag per player and the currency
 * amounts each offers. TradeGUI stores the same instance under both UUIDs, reads the flags and
 * offers from it and locks on it while toggling ready.
 */
package me.pelvora.core.trade;

import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public final class TradeSession {

    private final UUID player1;
    private final UUID player2;
    /**
     * Flags live in a concurrent map because click events from both players may arrive on
     * different threads.
     */
    private final ConcurrentHashMap<UUID, Boolean> ready = new ConcurrentHashMap<>();

    private long p1Coins;
    private long p2Coins;
    private long p1Shards;
    private long p2Shards;

    public TradeSession(UUID player1, UUID player2) {
        this.player1 = player1;
        this.player2 = player2;
        ready.put(player1, false);
        ready.put(player2, false);
    }

    public UUID player1() { return player1; }
    public UUID player2() { return player2; }

    public UUID partnerOf(UUID uuid) {
        // Any UUID other than player1, including one not in this trade, yields player1.
        return uuid.equals(player1) ? player2 : player1;
    }

    public void setReady(UUID uuid, boolean value) { ready.put(uuid, value); }
    /**
     * A UUID with no entry counts as not ready rather than failing.
     */
    public boolean isReady(UUID uuid) { return Boolean.TRUE.equals(ready.get(uuid)); }
    public boolean bothReady() { return isReady(player1) && isReady(player2); }

    public long p1Coins() { return p1Coins; }
    public long p2Coins() { return p2Coins; }
    public long p1Shards() { return p1Shards; }
    public long p2Shards() { return p2Shards; }
}
