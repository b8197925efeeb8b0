// Stand-in for the Paper API (not the real project): a world's border (a square around its centre).
package org.bukkit;

public class WorldBorder {
    private final World world;
    private Location center;
    private double size = 59999968;

    public WorldBorder(World world) { this.world = world; this.center = new Location(world, 0, 0, 0); }

    public World getWorld() { return world; }
    public Location getCenter() { return center.clone(); }
    public void setCenter(Location center) { this.center = center.clone(); }
    public void setCenter(double x, double z) { this.center = new Location(world, x, 0, z); }
    public double getSize() { return size; }
    public void setSize(double size) { this.size = size; }

    public boolean isInside(Location loc) {
        double r = size / 2;
        return loc.getWorld() == world && Math.abs(loc.getX() - center.getX()) <= r && Math.abs(loc.getZ() - center.getZ()) <= r;
    }
}
