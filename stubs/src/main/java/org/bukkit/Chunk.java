// Stand-in for the Paper API (not the real project): a 16x16 column of a world; always loaded in the stand-in.
package org.bukkit;

public class Chunk {
    private final World world;
    private final int x, z;

    public Chunk(World world, int x, int z) { this.world = world; this.x = x; this.z = z; }

    @Override public boolean equals(Object o) { return o instanceof Chunk c && c.world == world && c.x == x && c.z == z; }
    @Override public int hashCode() { return 31 * (31 * world.getName().hashCode() + x) + z; }
}
