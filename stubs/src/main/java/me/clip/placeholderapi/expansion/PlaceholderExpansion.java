// Stand-in for the PlaceholderAPI API (not the real project): an expansion resolving %identifier_params%.
package me.clip.placeholderapi.expansion;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import org.bukkit.OfflinePlayer;

public abstract class PlaceholderExpansion {
    private static final List<PlaceholderExpansion> REGISTERED = new CopyOnWriteArrayList<>();

    public abstract String getIdentifier();
    public abstract String getAuthor();
    public abstract String getVersion();
    public boolean persist() { return false; }
    public String onRequest(OfflinePlayer player, String params) { return null; }

    public boolean register() {
        for (PlaceholderExpansion e : REGISTERED) if (e.getIdentifier().equalsIgnoreCase(getIdentifier())) return false;
        return REGISTERED.add(this);
    }

    /** Stand-in: the registered expansions, read by the console's papi line. */
    public static List<PlaceholderExpansion> registered() { return REGISTERED; }
}
