// Stand-in for the Bukkit API (Backbone's stand-in server): the four game modes.
package org.bukkit;

public enum GameMode {
    SURVIVAL, CREATIVE, ADVENTURE, SPECTATOR
}
