// Stand-in for the Paper API (not the real project): an objective's criteria.
package org.bukkit.scoreboard;

public final class Criteria {
    public static final Criteria DUMMY = new Criteria();
    private Criteria() {}
}
