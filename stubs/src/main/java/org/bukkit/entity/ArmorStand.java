// Stand-in for the Bukkit API (Backbone's stand-in server): an armour stand (type only; the stand-in spawns none).
package org.bukkit.entity;

public interface ArmorStand extends LivingEntity {
}
