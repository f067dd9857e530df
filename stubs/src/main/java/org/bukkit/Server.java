// Stand-in for the Bukkit API (Backbone's stand-in server): the server; standin.StandInServer implements it.
package org.bukkit;

import java.util.Collection;

import org.bukkit.entity.Player;
import org.bukkit.plugin.PluginManager;

public interface Server {
    PluginManager getPluginManager();

    // Declared here too because bStats looks it up on org.bukkit.Server by reflection.
    Collection<? extends Player> getOnlinePlayers();
}
