// Stand-in for the Paper API (not the real project): one block position of a stand-in world; its type lives in the world.
package org.bukkit.block;

import org.bukkit.Chunk;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.World;

public class Block {
    private final World world;
    private final int x, y, z;

    public Block(World world, int x, int y, int z) { this.world = world; this.x = x; this.y = y; this.z = z; }

    public World getWorld() { return world; }
    public int getX() { return x; }
    public int getY() { return y; }
    public int getZ() { return z; }
    public Location getLocation() { return new Location(world, x, y, z); }
    public Chunk getChunk() { return world.getChunkAt(x >> 4, z >> 4); }
    public Material getType() { return ((standin.StandInWorld) world).typeAt(x, y, z); }
    public void setType(Material type) { ((standin.StandInWorld) world).setTypeAt(x, y, z, type); }
    public boolean isEmpty() { return getType().isAir(); }
    public boolean isLiquid() { Material t = getType(); return t == Material.WATER || t == Material.LAVA; }
    public boolean isSolid() { return getType().isSolid(); }
    public boolean isPassable() { return !getType().isSolid(); }
    public Block getRelative(int dx, int dy, int dz) { return world.getBlockAt(x + dx, y + dy, z + dz); }
    public Block getRelative(BlockFace face) { return getRelative(face.getModX(), face.getModY(), face.getModZ()); }

    @Override public boolean equals(Object o) { return o instanceof Block b && b.world == world && b.x == x && b.y == y && b.z == z; }
    @Override public int hashCode() { return ((world.getName().hashCode() * 31 + x) * 31 + y) * 31 + z; }
}
