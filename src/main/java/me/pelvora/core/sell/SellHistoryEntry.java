package me.pelvora.core.sell;

/**
 * A single sell transaction snapshot.
 *
 * @param timestamp wall-clock time of the sale (epoch millis)
 * @param itemCount number of items in the sell slots when the sale was confirmed, unpriced ones included
 * @param amount    total amount received
 */
public record SellHistoryEntry(long timestamp, int itemCount, long amount) {}
