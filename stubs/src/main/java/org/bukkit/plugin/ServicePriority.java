// Stand-in for the Bukkit API (Backbone's stand-in server): order of providers registered for the same service.
package org.bukkit.plugin;

public enum ServicePriority {
    Normal
}
