// Stand-in for the Bukkit API (Backbone's stand-in server): entity attributes.
package org.bukkit.attribute;

public enum Attribute {
    MAX_HEALTH
}
