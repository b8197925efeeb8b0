/*
 * Keeps at most one bounty per target in a concurrent map keyed by the target's UUID. The placer
 * is charged through EconomyManager before any entry is added or stacked, and the whole stacked
 * amount is paid to the killer on collection. Repeat bounties on one target merge into a single
 * entry whose amount is the sum. The map is filled from bounties.yml in the constructor and
 * written back only when save is called.
 */
package me.pelvora.core.bounty;

import java.io.File;
import java.io.IOException;
import java.util.Collection;
import java.util.Collections;
import java.util.Map;
import java.util.Optional;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.logging.Level;

import me.pelvora.core.MessageService;
import me.pelvora.core.VerseCore;
import me.pelvora.core.economy.EconomyManager;

import org.bukkit.Bukkit;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Player;

/**
 * Manages player bounties — one active bounty per player, stackable in value.
 * Only one bounty may exist per target at a time; placing another on someone
 * already bountied adds the amount to the existing total.
 *
 * All financial operations go through {@link EconomyManager}.
 * Bounty state is persisted to bounties.yml in the plugin data folder.
 */
public final class BountyManager {

    private final VerseCore       plugin;
    private final EconomyManager  economy;
    private final File            dataFile;
    /**
     * The GUI reads this map from the async scheduler while setBounty and collectBounty modify it,
     * so a concurrent map is used.
     */
    private final ConcurrentHashMap<UUID, BountyEntry> bounties = new ConcurrentHashMap<>();

    public BountyManager(VerseCore plugin, EconomyManager economy) {
        this.plugin   = plugin;
        this.economy  = economy;
        this.dataFile = new File(plugin.getDataFolder(), "bounties.yml");
        // Loading in the constructor means saved bounties are in the map before the manager is
        // handed to any command or GUI.
        load();
    }

    // -----------------------------------------------------------------------
    // Place / stack
    // -----------------------------------------------------------------------

    /**
     * Places or stacks a bounty on {@code target}.
     * Withdraws {@code amount} from {@code setter}'s account.
     * Returns {@code true} on success, {@code false} when the setter targets
     * themselves or funds are insufficient.
     */
    public boolean setBounty(Player setter, Player target, long amount) {
        MessageService msgs = plugin.getMessages();

        // Self-bounties are rejected before any money moves.
        if (setter.getUniqueId().equals(target.getUniqueId())) {
            msgs.send(setter, "bounty.self");
            return false;
        }

        // The withdrawal comes before the map update, so a failed withdrawal leaves the map
        // untouched. The balance shown is re-read after the failed attempt.
        if (!economy.withdraw(setter.getUniqueId(), amount)) {
            msgs.send(setter, "bounty.insufficient-funds",
                    "balance", String.format("%,d", economy.getBalance(setter.getUniqueId())));
            return false;
        }

        long now = System.currentTimeMillis();
        // merge stacks onto an existing entry. The amounts add (500 then 1000 gives 1500), the
        // first target name, placer name and placer UUID are kept, and the timestamp moves to the
        // latest placement, which NEWEST sorting uses.
        bounties.merge(
                target.getUniqueId(),
                new BountyEntry(target.getUniqueId(), target.getName(),
                        setter.getUniqueId(), setter.getName(), amount, now),
                (existing, incoming) -> new BountyEntry(
                        existing.targetUuid(), existing.targetName(),
                        existing.placerUuid(), existing.placerName(),
                        existing.amount() + incoming.amount(),
                        incoming.timestamp())
        );

        // The broadcast and the confirmation both show this placement's amount, not the stacked
        // total.
        Bukkit.broadcast(msgs.get("bounty.set-broadcast",
                "amount", String.format("%,d", amount),
                "target", target.getName()));
        msgs.send(setter, "bounty.set-confirm",
                "amount", String.format("%,d", amount),
                "target", target.getName());
        return true;
    }

    // -----------------------------------------------------------------------
    // Collect
    // -----------------------------------------------------------------------

    /**
     * Collects the bounty on {@code victim} and deposits it into {@code killer}'s
     * account.  No-op if {@code victim} has no active bounty.
     */
    public void collectBounty(Player killer, Player victim) {
        // remove reads and clears the entry in one atomic step, so two collect calls for the same
        // victim pay out at most once.
        BountyEntry entry = bounties.remove(victim.getUniqueId());
        if (entry == null) return;

        MessageService msgs = plugin.getMessages();
        economy.deposit(killer.getUniqueId(), entry.amount());

        Bukkit.broadcast(msgs.get("bounty.claimed-broadcast",
                "killer", killer.getName(),
                "amount", String.format("%,d", entry.amount()),
                "victim", victim.getName()));

        // The personal message is sent on the killer's own scheduler. Its retired callback is
        // null, so the message is dropped if the killer is no longer valid, while the broadcast
        // above has already gone out.
        killer.getScheduler().run(plugin, t ->
                msgs.send(killer, "bounty.claimed-personal",
                        "amount", String.format("%,d", entry.amount())), null);
    }

    // -----------------------------------------------------------------------
    // Queries
    // -----------------------------------------------------------------------

    public Optional<BountyEntry> getBounty(UUID targetUuid) {
        return Optional.ofNullable(bounties.get(targetUuid));
    }

    public Collection<BountyEntry> getActiveBounties() {
        // This is a read-only live view of the map's values, not a copy. It reflects later
        // changes, which is why BountyGUI copies it before sorting.
        return Collections.unmodifiableCollection(bounties.values());
    }

    // -----------------------------------------------------------------------
    // Persistence
    // -----------------------------------------------------------------------

    public void save() {
        // A fresh configuration is built on each save, so collected bounties vanish from the file.
        // The target UUID is the section key and is not written as a separate field.
        YamlConfiguration config = new YamlConfiguration();
        for (Map.Entry<UUID, BountyEntry> e : bounties.entrySet()) {
            BountyEntry entry = e.getValue();
            String key = e.getKey().toString();
            config.set(key + ".targetName",  entry.targetName());
            config.set(key + ".placerUuid",  entry.placerUuid().toString());
            config.set(key + ".placerName",  entry.placerName());
            config.set(key + ".amount",      entry.amount());
            config.set(key + ".timestamp",   entry.timestamp());
        }
        try {
            config.save(dataFile);
        } catch (IOException ex) {
            // Failures are only logged, and the in-memory bounties stay as they are.
            plugin.getLogger().log(Level.SEVERE, "Failed to save bounty data", ex);
        }
    }

    private void load() {
        // With no file present, the manager starts with an empty map.
        if (!dataFile.exists()) return;
        YamlConfiguration config = YamlConfiguration.loadConfiguration(dataFile);
        for (String key : config.getKeys(false)) {
            try {
                // A key that isn't a valid UUID, or a malformed placerUuid, throws
                // IllegalArgumentException, and only that entry is skipped.
                UUID targetUuid = UUID.fromString(key);
                String  targetName = config.getString(key + ".targetName", "Unknown");
                UUID    placerUuid = UUID.fromString(config.getString(key + ".placerUuid", new UUID(0, 0).toString()));
                String  placerName = config.getString(key + ".placerName", "Unknown");
                // A missing amount loads as 0.
                long    amount     = config.getLong(key + ".amount");
                // Entries without a timestamp load as 0 and so sort last under NEWEST.
                long    timestamp  = config.getLong(key + ".timestamp", 0L);
                bounties.put(targetUuid, new BountyEntry(targetUuid, targetName,
                        placerUuid, placerName, amount, timestamp));
            } catch (IllegalArgumentException ignored) {}
        }
        plugin.getLogger().info("Loaded " + bounties.size() + " active bounty(s).");
    }
}
