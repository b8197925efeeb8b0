// Stand-in for the Paper server (not the real project): a flat world (bedrock, then stone, dirt and a grass surface at y 64; netherrack in the nether,
// end stone in the end) whose changed blocks and entities are kept in memory. Chunks are always loaded.
package standin;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.CompletableFuture;
import org.bukkit.Chunk;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.World;
import org.bukkit.WorldBorder;
import org.bukkit.block.Block;
import org.bukkit.entity.Entity;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.Item;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;

public class StandInWorld implements World {
    public static final int SURFACE_Y = 64;

    private final String name;
    private final Environment environment;
    private final UUID uid;
    private final Map<Integer, StandInEntity> entities = new LinkedHashMap<>();
    private final Map<String, Material> changed = new HashMap<>();
    private final WorldBorder border;
    private Location spawn;

    public StandInWorld(String name, Environment environment) {
        this.name = name;
        this.environment = environment;
        this.uid = UUID.nameUUIDFromBytes(("World:" + name).getBytes(StandardCharsets.UTF_8));
        this.border = new WorldBorder(this);
        this.spawn = new Location(this, 0.5, SURFACE_Y + 1, 0.5);
    }

    @Override public String getName() { return name; }
    @Override public UUID getUID() { return uid; }
    @Override public Environment getEnvironment() { return environment; }
    @Override public Location getSpawnLocation() { return spawn.clone(); }
    @Override public boolean setSpawnLocation(Location location) { spawn = location.clone(); spawn.setWorld(this); return true; }
    @Override public boolean setSpawnLocation(int x, int y, int z) { spawn = new Location(this, x, y, z); return true; }
    @Override public int getMinHeight() { return environment == Environment.NORMAL ? -64 : 0; }
    @Override public int getMaxHeight() { return environment == Environment.NORMAL ? 320 : 256; }

    // ---- entities ----
    public void addEntity(StandInEntity e) { entities.put(e.getEntityId(), e); if (e.location != null) e.location.setWorld(this); }
    public void removeEntity(StandInEntity e) { entities.remove(e.getEntityId()); }
    /** The entity with this id in this world, or null. */
    public StandInEntity entity(int id) { return entities.get(id); }

    @Override public List<Entity> getEntities() { return new ArrayList<>(entities.values()); }
    @Override public List<LivingEntity> getLivingEntities() { return getEntitiesByClass(LivingEntity.class).stream().toList(); }
    @Override public List<Player> getPlayers() { return getEntitiesByClass(Player.class).stream().toList(); }
    @Override public <T extends Entity> Collection<T> getEntitiesByClass(Class<T> cls) {
        List<T> out = new ArrayList<>();
        for (Entity e : entities.values()) if (cls.isInstance(e)) out.add(cls.cast(e));
        return out;
    }

    public StandInEntity spawn(Location loc, EntityType type) {
        StandInEntity e = StandInEntity.create(type, loc);
        addEntity(e);
        return e;
    }
    @Override public Entity spawnEntity(Location location, EntityType type) { return spawn(location, type); }
    @Override public Item dropItem(Location location, ItemStack item) {
        StandInEntity.ItemEntity e = new StandInEntity.ItemEntity(location, item);
        addEntity(e);
        return e;
    }
    @Override public Item dropItemNaturally(Location location, ItemStack item) { return dropItem(location, item); }

    @Override public boolean createExplosion(Location l, float power) { return createExplosion(l.getX(), l.getY(), l.getZ(), power, false, true); }
    @Override public boolean createExplosion(Location l, float power, boolean setFire) { return createExplosion(l.getX(), l.getY(), l.getZ(), power, setFire, true); }
    @Override public boolean createExplosion(Location l, float power, boolean setFire, boolean breakBlocks) { return createExplosion(l.getX(), l.getY(), l.getZ(), power, setFire, breakBlocks); }
    @Override public boolean createExplosion(Location l, float power, boolean setFire, boolean breakBlocks, Entity source) { return createExplosion(l.getX(), l.getY(), l.getZ(), power, setFire, breakBlocks); }
    @Override public boolean createExplosion(double x, double y, double z, float power) { return createExplosion(x, y, z, power, false, true); }
    /** Prints {@code [explosion] WORLD X Y Z POWER}; blocks and entities are left as they are. */
    @Override public boolean createExplosion(double x, double y, double z, float power, boolean setFire, boolean breakBlocks) {
        StandInServer.get().print("[explosion] " + name + " " + fmt(x) + " " + fmt(y) + " " + fmt(z) + " " + fmt(power));
        return true;
    }

    // ---- blocks ----
    public Material typeAt(int x, int y, int z) {
        Material m = changed.get(x + "," + y + "," + z);
        if (m != null) return m;
        if (y < getMinHeight() || y > SURFACE_Y) return Material.AIR;
        if (y == getMinHeight()) return Material.BEDROCK;
        return switch (environment) {
            case NETHER -> Material.NETHERRACK;
            case THE_END -> Material.END_STONE;
            default -> y == SURFACE_Y ? Material.GRASS_BLOCK : y >= SURFACE_Y - 3 ? Material.DIRT : Material.STONE;
        };
    }
    public void setTypeAt(int x, int y, int z, Material type) { changed.put(x + "," + y + "," + z, type); }

    @Override public Block getBlockAt(int x, int y, int z) { return new Block(this, x, y, z); }
    @Override public Block getBlockAt(Location l) { return getBlockAt(l.getBlockX(), l.getBlockY(), l.getBlockZ()); }
    @Override public int getHighestBlockYAt(int x, int z) {
        for (int y = getMaxHeight() - 1; y > getMinHeight(); y--) if (!typeAt(x, y, z).isAir()) return y;
        return getMinHeight();
    }
    @Override public int getHighestBlockYAt(Location l) { return getHighestBlockYAt(l.getBlockX(), l.getBlockZ()); }
    @Override public Block getHighestBlockAt(int x, int z) { return getBlockAt(x, getHighestBlockYAt(x, z), z); }
    @Override public Block getHighestBlockAt(Location l) { return getHighestBlockAt(l.getBlockX(), l.getBlockZ()); }

    // ---- chunks: always loaded, async loads complete at once ----
    @Override public Chunk getChunkAt(int x, int z) { return new Chunk(this, x, z); }
    @Override public Chunk getChunkAt(Location l) { return getChunkAt(l.getBlockX() >> 4, l.getBlockZ() >> 4); }
    @Override public boolean isChunkLoaded(int x, int z) { return true; }
    @Override public CompletableFuture<Chunk> getChunkAtAsync(int x, int z) { return CompletableFuture.completedFuture(getChunkAt(x, z)); }
    @Override public CompletableFuture<Chunk> getChunkAtAsync(int x, int z, boolean generate) { return getChunkAtAsync(x, z); }
    @Override public CompletableFuture<Chunk> getChunkAtAsync(Location l) { return CompletableFuture.completedFuture(getChunkAt(l)); }

    @Override public WorldBorder getWorldBorder() { return border; }

    /** A coordinate as the console prints it: whole numbers without a fraction, else up to two decimals. */
    public static String fmt(double v) {
        if (v == Math.rint(v) && !Double.isInfinite(v)) return String.valueOf((long) v);
        String s = String.format(java.util.Locale.ROOT, "%.2f", v);
        return s.replaceAll("0+$", "").replaceAll("\\.$", "");
    }
}
