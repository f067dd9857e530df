// Stand-in for the Bukkit API (Backbone's stand-in server): a projectile (type only; the stand-in spawns none).
package org.bukkit.entity;

public interface Projectile extends Entity {
}
