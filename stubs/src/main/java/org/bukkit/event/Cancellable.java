// Stand-in for the Paper API (not the real project): an event a handler can cancel.
package org.bukkit.event;

public interface Cancellable {
    boolean isCancelled();
    void setCancelled(boolean cancel);
}
