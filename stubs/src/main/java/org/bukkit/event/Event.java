// Stand-in for the Paper API (not the real project): base of every event the stand-in server dispatches.
package org.bukkit.event;

public abstract class Event {
    public String getEventName() { return getClass().getSimpleName(); }
}
