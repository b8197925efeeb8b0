package me.pelvora.core.client;

import java.util.EnumSet;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.event.player.PlayerRegisterChannelEvent;
import org.bukkit.event.player.PlayerUnregisterChannelEvent;

/**
 * Tracks which custom clients each online player is using, by watching the
 * plugin-message channels they register.
 *
 *  - Bukkit surfaces channel registrations as PlayerRegisterChannelEvent. We listen for the
 *    Lunar + Feather channel ids and remember per-player which clients they are on.
 *  - Players that register neither channel have no entry.
 *
 * Storage: ConcurrentHashMap keyed by player UUID. This is a transient runtime
 * registry that mirrors online state.
 */
public final class ClientRegistry implements Listener {

    /** UUID -> set of detected custom clients for that player. */
    private final ConcurrentHashMap<UUID, EnumSet<ClientType>> clients = new ConcurrentHashMap<>();

    private final String lunarChannel;
    private final String featherChannel;

    public ClientRegistry(String lunarChannel, String featherChannel) {
        this.lunarChannel = lunarChannel;
        this.featherChannel = featherChannel;
    }

    public boolean isUsing(UUID uuid, ClientType type) {
        EnumSet<ClientType> set = clients.get(uuid);
        // False for any player with no matched channel, offline players included.
        return set != null && set.contains(type);
    }

    public Set<ClientType> typesOf(UUID uuid) {
        EnumSet<ClientType> set = clients.get(uuid);
        // Returns a copy, so callers cannot change the registry's sets.
        return set == null ? Set.of() : Set.copyOf(set);
    }

    public boolean hasAnyCustomClient(UUID uuid) {
        EnumSet<ClientType> set = clients.get(uuid);
        return set != null && !set.isEmpty();
    }

    /**
     * MONITOR: the event is only observed, never changed.
     */
    @EventHandler(priority = EventPriority.MONITOR)
    public void onRegister(PlayerRegisterChannelEvent event) {
        ClientType detected = matchChannel(event.getChannel());
        if (detected == null) return; // not a client channel we care about
        Player player = event.getPlayer();
        // A player who registers both channels ends up with both types.
        clients.computeIfAbsent(player.getUniqueId(), k -> EnumSet.noneOf(ClientType.class))
                .add(detected);
    }

    @EventHandler(priority = EventPriority.MONITOR)
    public void onUnregister(PlayerUnregisterChannelEvent event) {
        ClientType detected = matchChannel(event.getChannel());
        if (detected == null) return;
        EnumSet<ClientType> set = clients.get(event.getPlayer().getUniqueId());
        if (set != null) {
            set.remove(detected);
            // Dropping the emptied set keeps the rule that every stored set is non-empty, which
            // hasAnyCustomClient relies on.
            if (set.isEmpty()) clients.remove(event.getPlayer().getUniqueId());
        }
    }

    @EventHandler(priority = EventPriority.MONITOR)
    public void onQuit(PlayerQuitEvent event) {
        // Entries are dropped on quit so the map holds online players only.
        clients.remove(event.getPlayer().getUniqueId());
    }

    private ClientType matchChannel(String channel) {
        if (channel == null) return null;
        // Matched case-insensitively. If both configured channels are equal, LUNAR wins.
        if (channel.equalsIgnoreCase(lunarChannel))   return ClientType.LUNAR;
        if (channel.equalsIgnoreCase(featherChannel)) return ClientType.FEATHER;
        return null;
    }
}
