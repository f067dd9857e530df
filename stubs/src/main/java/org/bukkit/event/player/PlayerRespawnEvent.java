// Stand-in for the Bukkit API (Backbone's stand-in server): fired when a player respawns; the player is moved to getRespawnLocation() afterwards.
package org.bukkit.event.player;

import org.bukkit.Location;
import org.bukkit.entity.Player;

public class PlayerRespawnEvent extends PlayerEvent {
    private Location respawnLocation;
    private final boolean isBedSpawn;
    private final boolean isAnchorSpawn;

    public PlayerRespawnEvent(Player player, Location respawnLocation, boolean isBedSpawn, boolean isAnchorSpawn) {
        super(player);
        this.respawnLocation = respawnLocation;
        this.isBedSpawn = isBedSpawn;
        this.isAnchorSpawn = isAnchorSpawn;
    }

    public Location getRespawnLocation() {
        return respawnLocation;
    }

    public void setRespawnLocation(Location respawnLocation) {
        this.respawnLocation = respawnLocation;
    }

    public boolean isBedSpawn() {
        return isBedSpawn;
    }

    public boolean isAnchorSpawn() {
        return isAnchorSpawn;
    }
}
