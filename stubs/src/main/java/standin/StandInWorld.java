// Stand-in for the Paper server (not the real project): a flat world (bedrock, then stone, dirt and a grass surface at y 64; netherrack in the nether,
// end stone in the end) whose entities are kept in memory. Chunks are always loaded.
package standin;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CompletableFuture;
import org.bukkit.Chunk;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.World;
import org.bukkit.entity.Entity;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.Item;
import org.bukkit.inventory.ItemStack;

public class StandInWorld implements World {
    public static final int SURFACE_Y = 64;

    private final String name;
    private final Environment environment;
    private final Map<Integer, StandInEntity> entities = new LinkedHashMap<>();
    private Location spawn;

    public StandInWorld(String name, Environment environment) {
        this.name = name;
        this.environment = environment;
        this.spawn = new Location(this, 0.5, SURFACE_Y + 1, 0.5);
    }

    @Override public String getName() { return name; }
    @Override public Environment getEnvironment() { return environment; }
    @Override public Location getSpawnLocation() { return spawn.clone(); }
    @Override public boolean setSpawnLocation(int x, int y, int z) { spawn = new Location(this, x, y, z); return true; }
    @Override public int getMinHeight() { return environment == Environment.NORMAL ? -64 : 0; }
    @Override public int getMaxHeight() { return environment == Environment.NORMAL ? 320 : 256; }

    // ---- entities ----
    public void addEntity(StandInEntity e) { entities.put(e.getEntityId(), e); if (e.location != null) e.location.setWorld(this); }
    public void removeEntity(StandInEntity e) { entities.remove(e.getEntityId()); }
    /** The entity with this id in this world, or null. */
    public StandInEntity entity(int id) { return entities.get(id); }

    @Override public List<Entity> getEntities() { return new ArrayList<>(entities.values()); }

    public StandInEntity spawn(Location loc, EntityType type) {
        StandInEntity e = StandInEntity.create(type, loc);
        addEntity(e);
        return e;
    }
    @Override public Item dropItem(Location location, ItemStack item) {
        StandInEntity.ItemEntity e = new StandInEntity.ItemEntity(location, item);
        addEntity(e);
        return e;
    }
    @Override public Item dropItemNaturally(Location location, ItemStack item) { return dropItem(location, item); }

    @Override public boolean createExplosion(Location l, float power, boolean setFire, boolean breakBlocks, Entity source) { return createExplosion(l.getX(), l.getY(), l.getZ(), power, setFire, breakBlocks); }
    /** Prints {@code [explosion] WORLD X Y Z POWER}; blocks and entities are left as they are. */
    @Override public boolean createExplosion(double x, double y, double z, float power, boolean setFire, boolean breakBlocks) {
        StandInServer.get().print("[explosion] " + name + " " + fmt(x) + " " + fmt(y) + " " + fmt(z) + " " + fmt(power));
        return true;
    }

    // ---- blocks ----
    public Material typeAt(int x, int y, int z) {
        if (y < getMinHeight() || y > SURFACE_Y) return Material.AIR;
        if (y == getMinHeight()) return Material.BEDROCK;
        return switch (environment) {
            case NETHER -> Material.NETHERRACK;
            case THE_END -> Material.END_STONE;
            default -> y == SURFACE_Y ? Material.GRASS_BLOCK : y >= SURFACE_Y - 3 ? Material.DIRT : Material.STONE;
        };
    }

    @Override public int getHighestBlockYAt(int x, int z) {
        for (int y = getMaxHeight() - 1; y > getMinHeight(); y--) if (!typeAt(x, y, z).isAir()) return y;
        return getMinHeight();
    }

    // ---- chunks: always loaded, async loads complete at once ----
    @Override public Chunk getChunkAt(int x, int z) { return new Chunk(this, x, z); }
    @Override public CompletableFuture<Chunk> getChunkAtAsync(int x, int z) { return CompletableFuture.completedFuture(getChunkAt(x, z)); }

    /** A coordinate as the console prints it: whole numbers without a fraction, else up to two decimals. */
    public static String fmt(double v) {
        if (v == Math.rint(v) && !Double.isInfinite(v)) return String.valueOf((long) v);
        String s = String.format(java.util.Locale.ROOT, "%.2f", v);
        return s.replaceAll("0+$", "").replaceAll("\\.$", "");
    }
}
