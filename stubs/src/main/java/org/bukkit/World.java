// Stand-in for the Paper API (not the real project): a world with blocks and entities.
package org.bukkit;

import java.util.Collection;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.CompletableFuture;
import org.bukkit.block.Block;
import org.bukkit.entity.Entity;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.Item;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;

public interface World {
    enum Environment { NORMAL, NETHER, THE_END, CUSTOM }

    String getName();
    UUID getUID();
    Environment getEnvironment();
    Location getSpawnLocation();
    boolean setSpawnLocation(Location location);
    boolean setSpawnLocation(int x, int y, int z);
    int getMinHeight();
    int getMaxHeight();

    List<Entity> getEntities();
    List<LivingEntity> getLivingEntities();
    List<Player> getPlayers();
    <T extends Entity> Collection<T> getEntitiesByClass(Class<T> cls);

    Block getBlockAt(int x, int y, int z);
    Block getBlockAt(Location location);
    int getHighestBlockYAt(int x, int z);
    int getHighestBlockYAt(Location location);
    Block getHighestBlockAt(int x, int z);
    Block getHighestBlockAt(Location location);

    Chunk getChunkAt(int x, int z);
    Chunk getChunkAt(Location location);
    boolean isChunkLoaded(int x, int z);
    CompletableFuture<Chunk> getChunkAtAsync(int x, int z);
    CompletableFuture<Chunk> getChunkAtAsync(int x, int z, boolean generate);
    CompletableFuture<Chunk> getChunkAtAsync(Location location);

    WorldBorder getWorldBorder();

    Item dropItem(Location location, ItemStack item);
    Item dropItemNaturally(Location location, ItemStack item);
    Entity spawnEntity(Location location, EntityType type);

    boolean createExplosion(Location location, float power);
    boolean createExplosion(Location location, float power, boolean setFire);
    boolean createExplosion(Location location, float power, boolean setFire, boolean breakBlocks);
    boolean createExplosion(Location location, float power, boolean setFire, boolean breakBlocks, Entity source);
    boolean createExplosion(double x, double y, double z, float power);
    boolean createExplosion(double x, double y, double z, float power, boolean setFire, boolean breakBlocks);
}
