// Stand-in for the Bukkit API (Backbone's stand-in server): where commands are registered and looked up.
package org.bukkit.command;

public interface CommandMap {
}
