// Stand-in for the Bukkit API (Backbone's stand-in server): a loaded plug-in.
package org.bukkit.plugin;

import java.io.File;
import java.util.logging.Logger;

public interface Plugin {
    String getName();

    boolean isEnabled();

    File getDataFolder();

    PluginDescriptionFile getDescription();

    Logger getLogger();
}
