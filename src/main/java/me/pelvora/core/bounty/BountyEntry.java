/*
 * Immutable snapshot of one target's bounty total, its placer and its latest placement time in
 * milliseconds.
 */
package me.pelvora.core.bounty;

import java.util.UUID;

public record BountyEntry(UUID targetUuid, String targetName,
                          UUID placerUuid, String placerName,
                          long amount,
                          long timestamp) {}
