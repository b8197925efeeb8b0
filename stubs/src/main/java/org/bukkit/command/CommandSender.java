// Stand-in for the Paper API (not the real project): whoever runs a command: a player or the console.
package org.bukkit.command;

import net.kyori.adventure.audience.Audience;
import net.kyori.adventure.text.Component;

public interface CommandSender extends Audience {
    String getName();
    @Override void sendMessage(Component message);
    boolean hasPermission(String node);
}
