// Stand-in for the Bukkit API (Backbone's stand-in server): a dropped item (type only; the stand-in spawns none).
package org.bukkit.entity;

public interface Item extends Entity {
}
