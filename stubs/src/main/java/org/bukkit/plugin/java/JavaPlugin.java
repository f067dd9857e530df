// Stand-in for the Bukkit API (Backbone's stand-in server): base class of a plug-in's main class.
package org.bukkit.plugin.java;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.Locale;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.bukkit.Bukkit;
import org.bukkit.Server;
import org.bukkit.command.Command;
import org.bukkit.command.PluginCommand;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.PluginDescriptionFile;
import standin.StandInServer;

/**
 * Gives a plug-in's main class its description, data folder, config and embedded resources; the
 * server creates it, then calls setEnabled to run onEnable or onDisable.
 */
public abstract class JavaPlugin implements Plugin {
    private final PluginDescriptionFile description;
    private final File dataFolder;
    private final File file;
    private final ClassLoader classLoader;
    private final File configFile;
    private final Logger logger;
    private boolean isEnabled;
    private FileConfiguration newConfig;

    // Like Bukkit's class loader handshake: only the server creates plug-ins, and it hands over
    // description, folders and loader before the main class's constructor runs.
    public JavaPlugin() {
        StandInServer.PluginInit init = StandInServer.takePluginInit();
        if (init == null) throw new IllegalStateException("JavaPlugin is created by the stand-in server only");
        this.description = init.description();
        this.dataFolder = init.dataFolder();
        this.file = init.file();
        this.classLoader = init.classLoader();
        this.configFile = new File(dataFolder, "config.yml");
        // Unlike Bukkit's PluginLogger, this plain named logger adds no plug-in prefix to
        // messages.
        this.logger = Logger.getLogger(description.getName());
    }

    public void onEnable() {
    }

    public void onDisable() {
    }

    // Called by the server; onEnable/onDisable run when the state changes.
    public final void setEnabled(boolean enabled) {
        if (isEnabled == enabled) return;
        isEnabled = enabled;
        if (enabled) onEnable();
        else onDisable();
    }

    @Override
    public final boolean isEnabled() {
        return isEnabled;
    }

    @Override
    public final String getName() {
        return description.getName();
    }

    @Override
    public final PluginDescriptionFile getDescription() {
        return description;
    }

    @Override
    public final File getDataFolder() {
        return dataFolder;
    }

    @Override
    public Logger getLogger() {
        return logger;
    }

    protected File getFile() {
        return file;
    }

    public final Server getServer() {
        return Bukkit.getServer();
    }

    // Null when the command is not this plug-in's (not declared, or its labels were taken away).
    public PluginCommand getCommand(String name) {
        String alias = name.toLowerCase(Locale.ROOT);
        Command command = ((StandInServer) getServer()).getCommandMap().getCommand(alias);
        if (!(command instanceof PluginCommand pc) || pc.getPlugin() != this) {
            command = ((StandInServer) getServer()).getCommandMap().getCommand(getName().toLowerCase(Locale.ROOT) + ":" + alias);
        }
        return command instanceof PluginCommand pc && pc.getPlugin() == this ? pc : null;
    }

    public FileConfiguration getConfig() {
        if (newConfig == null) reloadConfig();
        return newConfig;
    }

    public void reloadConfig() {
        // Unlike Bukkit, no defaults are taken from the plug-in's own embedded config.yml, so the
        // config holds only what the file on disk has.
        newConfig = YamlConfiguration.loadConfiguration(configFile);
    }

    public void saveConfig() {
        try {
            getConfig().save(configFile);
        } catch (IOException ex) {
            logger.log(Level.SEVERE, "Could not save config to " + configFile, ex);
        }
    }

    public InputStream getResource(String filename) {
        try {
            URL url = classLoader.getResource(filename);
            if (url == null) return null;
            URLConnection connection = url.openConnection();
            connection.setUseCaches(false);
            return connection.getInputStream();
        } catch (IOException ex) {
            return null;
        }
    }

    // Copies a resource of the plug-in into its data folder; an existing file is kept unless replace.
    public void saveResource(String resourcePath, boolean replace) {
        // Unlike Bukkit, an empty path is not rejected up front.
        resourcePath = resourcePath.replace('\\', '/');
        InputStream in = getResource(resourcePath);
        if (in == null) throw new IllegalArgumentException("The embedded resource '" + resourcePath + "' cannot be found in " + file);
        File outFile = new File(dataFolder, resourcePath);
        try (in) {
            outFile.getParentFile().mkdirs();
            if (!outFile.exists() || replace) Files.copy(in, outFile.toPath(), StandardCopyOption.REPLACE_EXISTING);
            else logger.log(Level.WARNING, "Could not save " + outFile.getName() + " to " + outFile + " because " + outFile.getName() + " already exists.");
        } catch (IOException ex) {
            logger.log(Level.SEVERE, "Could not save " + outFile.getName() + " to " + outFile, ex);
        }
    }

    public static <T extends JavaPlugin> T getPlugin(Class<T> clazz) {
        for (Plugin p : Bukkit.getPluginManager().getPlugins()) {
            // Matches the exact class among loaded plug-ins, where Bukkit finds the plug-in
            // through the class's own loader.
            if (p.getClass() == clazz) return clazz.cast(p);
        }
        throw new IllegalStateException("Cannot get plugin for " + clazz + ": it is not loaded");
    }
}
