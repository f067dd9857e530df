// Stand-in for the Bukkit API (Backbone's stand-in server): a vehicle (type only; the stand-in spawns none).
package org.bukkit.entity;

public interface Vehicle extends Entity {
}
