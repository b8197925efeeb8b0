// Stand-in for the Paper API (not the real project): a world with blocks and entities.
package org.bukkit;

import java.util.List;
import java.util.concurrent.CompletableFuture;
import org.bukkit.entity.Entity;
import org.bukkit.entity.Item;
import org.bukkit.inventory.ItemStack;

/**
 * Declares only part of Paper's World interface; block access, time, weather and entity spawning
 * are absent here.
 */
public interface World {
    enum Environment { NORMAL, NETHER, THE_END, CUSTOM }

    String getName();
    Environment getEnvironment();
    Location getSpawnLocation();
    boolean setSpawnLocation(int x, int y, int z);
    int getMinHeight();
    int getMaxHeight();

    List<Entity> getEntities();

    int getHighestBlockYAt(int x, int z);

    Chunk getChunkAt(int x, int z);
    CompletableFuture<Chunk> getChunkAtAsync(int x, int z);

    Item dropItem(Location location, ItemStack item);
    Item dropItemNaturally(Location location, ItemStack item);

    boolean createExplosion(Location location, float power, boolean setFire, boolean breakBlocks, Entity source);
    boolean createExplosion(double x, double y, double z, float power, boolean setFire, boolean breakBlocks);
}
