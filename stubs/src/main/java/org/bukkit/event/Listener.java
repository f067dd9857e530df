// Stand-in for the Bukkit API (Backbone's stand-in server): marks a class holding @EventHandler methods.
package org.bukkit.event;

public interface Listener {
}
