// Stand-in for the Bukkit API (Backbone's stand-in server): where an objective is shown.
package org.bukkit.scoreboard;

public enum DisplaySlot {
    SIDEBAR
}
