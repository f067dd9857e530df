// Stand-in for the Bukkit API (Backbone's stand-in server): plug-in list and event dispatch; standin.StandInPluginManager implements it.
package org.bukkit.plugin;

import org.bukkit.event.Listener;

public interface PluginManager {
    void registerEvents(Listener listener, Plugin plugin);

    Plugin[] getPlugins();

    Plugin getPlugin(String name);
}
