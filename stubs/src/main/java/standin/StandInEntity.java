// Stand-in for the Paper server (not the real project): an entity in a stand-in world; nested classes are the kinds the console can spawn.
package standin;

import io.papermc.paper.threadedregions.scheduler.EntityScheduler;
import java.nio.charset.StandardCharsets;
import java.util.UUID;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.atomic.AtomicInteger;
import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.serializer.plain.PlainTextComponentSerializer;
import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.entity.EnderCrystal;
import org.bukkit.entity.Entity;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.Item;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Player;
import org.bukkit.entity.Projectile;
import org.bukkit.entity.Villager;
import org.bukkit.inventory.ItemStack;
import org.bukkit.projectiles.ProjectileSource;

public class StandInEntity implements Entity {
    static final AtomicInteger NEXT_ID = new AtomicInteger(1);

    private final int id = NEXT_ID.getAndIncrement();
    private final UUID uuid;
    private final EntityType type;
    protected Location location;
    private Component customName;
    protected boolean valid = true;
    private EntityScheduler scheduler;

    protected StandInEntity(EntityType type, Location location, UUID uuid) {
        this.type = type;
        this.location = location == null ? null : location.clone();
        this.uuid = uuid != null ? uuid : UUID.nameUUIDFromBytes(("Entity:" + id + ":" + System.nanoTime()).getBytes(StandardCharsets.UTF_8));
    }

    /** A new entity of the type, not yet in a world. */
    public static StandInEntity create(EntityType type, Location loc) {
        return switch (type) {
            case ITEM -> new ItemEntity(loc, new ItemStack(org.bukkit.Material.STONE));
            case VILLAGER, WANDERING_TRADER -> new VillagerEntity(type, loc);
            case END_CRYSTAL -> new CrystalEntity(loc);
            case PLAYER -> throw new IllegalArgumentException("Players join, they are not spawned");
            default -> type.isAlive() ? new Living(type, loc, null) : type.name().matches("ARROW|SPECTRAL_ARROW|TRIDENT|SNOWBALL|EGG|FIREBALL")
                    ? new ProjectileEntity(type, loc) : new StandInEntity(type, loc, null);
        };
    }

    @Override public int getEntityId() { return id; }
    @Override public UUID getUniqueId() { return uuid; }
    @Override public EntityType getType() { return type; }
    @Override public String getName() {
        if (customName != null) return PlainTextComponentSerializer.plainText().serialize(customName);
        // Without a custom name the enum name is used, so WANDERING_TRADER gives "Wandering
        // trader"; Minecraft's own names capitalize each word.
        String n = type.name().toLowerCase().replace('_', ' ');
        return Character.toUpperCase(n.charAt(0)) + n.substring(1);
    }
    @Override public Location getLocation() { return location.clone(); }
    @Override public World getWorld() { return location.getWorld(); }
    public StandInWorld world() { return (StandInWorld) location.getWorld(); }

    /** Moves the entity without events or output (players print their teleports, see StandInPlayer). */
    public void moveTo(Location to) {
        if (valid && to.getWorld() != location.getWorld()) { world().removeEntity(this); ((StandInWorld) to.getWorld()).addEntity(this); }
        location = to.clone();
    }

    @Override public boolean teleport(Location to) { if (!valid) return false; moveTo(to); return true; }
    /**
     * The future is already complete on return; Paper's may complete later, after the target chunk
     * loads.
     */
    @Override public CompletableFuture<Boolean> teleportAsync(Location to) { return CompletableFuture.completedFuture(teleport(to)); }

    @Override public void remove() {
        if (!valid) return;
        valid = false;
        world().removeEntity(this);
    }
    @Override public boolean isValid() { return valid; }
    @Override public Component customName() { return customName; }
    @Override public void customName(Component name) { customName = name; }
    @Override public EntityScheduler getScheduler() {
        if (scheduler == null) scheduler = new StandInEntityScheduler(this);
        return scheduler;
    }

    /** A mob or other living entity. */
    public static class Living extends StandInEntity implements LivingEntity {
        protected double health = 20;
        protected Player killer;

        public Living(EntityType type, Location loc, UUID uuid) { super(type, loc, uuid); }

        @Override public double getHealth() { return health; }
        /**
         * Every living type gets 20 here; in Minecraft the maximum depends on the type, and an
         * iron golem has 100.
         */
        @Override public double getMaxHealth() { return 20; }
        /**
         * The full amount is taken off with no armor, invulnerability ticks or damage event,
         * unlike Paper.
         */
        @Override public void damage(double amount, Entity source) {
            if (source instanceof Player p) killer = p;
            health = Math.max(0, health - amount);
            if (health <= 0) die();
        }
        /** Health reached 0: a mob is gone (players override this). */
        protected void die() { remove(); }
        @Override public Player getKiller() { return killer; }
    }

    public static class ItemEntity extends StandInEntity implements Item {
        private final ItemStack stack;
        public ItemEntity(Location loc, ItemStack stack) { super(EntityType.ITEM, loc, null); this.stack = stack.clone(); }
        @Override public ItemStack getItemStack() { return stack.clone(); }
    }

    public static class VillagerEntity extends Living implements Villager {
        public VillagerEntity(EntityType type, Location loc) { super(type, loc, null); }
    }

    public static class CrystalEntity extends StandInEntity implements EnderCrystal {
        public CrystalEntity(Location loc) { super(EntityType.END_CRYSTAL, loc, null); }
    }

    public static class ProjectileEntity extends StandInEntity implements Projectile {
        private ProjectileSource shooter;
        public ProjectileEntity(EntityType type, Location loc) { super(type, loc, null); }
        /**
         * Nothing in this class assigns the shooter, so this always gives null, unlike Bukkit,
         * which reports what launched the projectile.
         */
        @Override public ProjectileSource getShooter() { return shooter; }
    }
}
