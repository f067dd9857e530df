// Stand-in for the Bukkit API (Backbone's stand-in server): handler order, LOWEST first, MONITOR last.
package org.bukkit.event;

public enum EventPriority {
    LOWEST, NORMAL, HIGH, HIGHEST, MONITOR
}
