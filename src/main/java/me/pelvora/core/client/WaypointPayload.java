package me.pelvora.core.client;

import com.google.common.io.ByteArrayDataOutput;
import com.google.common.io.ByteStreams;

/**
 * Helper for building the waypoint plugin-message payload.
 *
 * Layout (all multi-byte numerics are big-endian via ByteArrayDataOutput):
 *
 *   - 4 bytes magic "VERS"
 *   - 1 byte version
 *   - 1 byte opcode: 0 = UPSERT waypoint, 1 = REMOVE waypoint
 *   - 2-byte UTF length prefix + modified UTF-8 bytes: ownerName
 *   - 2-byte UTF length prefix + modified UTF-8 bytes: label
 *   - 2-byte UTF length prefix + modified UTF-8 bytes: world name
 *   - int32 x, int32 y, int32 z                            (block coordinates)
 *   - int32 color (0xRRGGBB)
 *   - bool  visible
 */
public final class WaypointPayload {

    public enum Action { UPSERT, REMOVE }

    private static final byte[] MAGIC = {'V', 'E', 'R', 'S'};
    private static final byte   VERSION = 1;

    private WaypointPayload() {}

    public static byte[] encode(String ownerName, String label, String world,
                                int x, int y, int z, int color, boolean visible,
                                Action action) {
        ByteArrayDataOutput out = ByteStreams.newDataOutput();
        out.write(MAGIC);
        out.writeByte(VERSION);
        // Any action other than UPSERT encodes as opcode 1.
        out.writeByte(action == Action.UPSERT ? 0 : 1);

        // A null owner or label is written as an empty string; a null world becomes "world".
        out.writeUTF(ownerName == null ? "" : ownerName);
        out.writeUTF(label   == null ? "" : label);
        out.writeUTF(world   == null ? "world" : world);
        out.writeInt(x);
        out.writeInt(y);
        out.writeInt(z);
        out.writeInt(color);
        out.writeBoolean(visible);

        // With all three strings empty the payload is 4 + 1 + 1 + 3×2 + 4×4 + 1 = 29 bytes.
        return out.toByteArray();
    }

    /** Convenience encoder for a remove action - reuses the upsert layout with
     *  an empty world and zeroed coordinates. */
    public static byte[] encodeRemove(String ownerName, String label) {
        // The world is written as an empty string, not the "world" null default. Color is 0 and
        // visible is false.
        return encode(ownerName, label, "", 0, 0, 0, 0, false, Action.REMOVE);
    }
}
