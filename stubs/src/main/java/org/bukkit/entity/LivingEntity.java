// Stand-in for the Bukkit API (Backbone's stand-in server): an entity with health and attributes.
package org.bukkit.entity;

import org.bukkit.attribute.Attribute;
import org.bukkit.attribute.AttributeInstance;

public interface LivingEntity extends Entity {
    double getHealth();

    // Null for an attribute the entity does not have.
    AttributeInstance getAttribute(Attribute attribute);
}
