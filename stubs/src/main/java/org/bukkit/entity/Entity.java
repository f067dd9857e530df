// Stand-in for the Bukkit API (Backbone's stand-in server): something in a world.
package org.bukkit.entity;

import org.bukkit.Location;
import org.bukkit.World;

public interface Entity {
    Location getLocation();

    World getWorld();

    boolean teleport(Location location);
}
