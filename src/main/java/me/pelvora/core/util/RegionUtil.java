package me.pelvora.core.util;

import org.bukkit.Location;
import org.bukkit.configuration.ConfigurationSection;

/**
 * Box checks against config sections holding {@code world}, {@code pos1.{x,y,z}} and
 * {@code pos2.{x,y,z}}.
 */
public final class RegionUtil {

    private RegionUtil() {}

    /**
     * Bounds are inclusive on both ends and pos1/pos2 may come in any order. The world must
     * match by exact name, as AfkManager.isInZone does.
     */
    public static boolean inSection(Location loc, ConfigurationSection sec) {
        if (loc.getWorld() == null) return false;
        if (!loc.getWorld().getName().equals(sec.getString("world", "world"))) return false;
        return within(loc.getX(), sec.getDouble("pos1.x"), sec.getDouble("pos2.x"))
            && within(loc.getY(), sec.getDouble("pos1.y"), sec.getDouble("pos2.y"))
            && within(loc.getZ(), sec.getDouble("pos1.z"), sec.getDouble("pos2.z"));
    }

    private static boolean within(double v, double a, double b) {
        return v >= Math.min(a, b) && v <= Math.max(a, b);
    }
}
