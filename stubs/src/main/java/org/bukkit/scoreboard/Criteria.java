// Stand-in for the Bukkit API (Backbone's stand-in server): what drives an objective's scores.
package org.bukkit.scoreboard;

public final class Criteria {
    public static final Criteria DUMMY = new Criteria();

    private Criteria() {
    }
}
