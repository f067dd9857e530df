/*
 * Keeps YAML files under the plugin's data folder in a cache keyed by "folder/file.yml", loading
 * each file from disk the first time it is read. A root-level config.yml is not cached here while
 * the plugin is reachable; reads, saves and reloads of it go to the plugin's own config. Each set
 * method changes the cached configuration and then writes the whole file at once. While the plugin
 * reports itself uninstalled, folders, files and saves are not written to disk, but paths are
 * still returned. Every public method is synchronized on the class, so nested calls such as set
 * into getConfiguration take the same lock again.
 */
package de.ixvodor.backbone.util;

import de.ixvodor.backbone.Backbone;
import de.ixvodor.backbone.util.automod.chat.MessageReview;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.bukkit.plugin.java.JavaPlugin;

public class DataManager {

    private static JavaPlugin plugin;
    /**
     * Keys come only from getCacheKey, so each holds exactly one added slash, and the folder part
     * keeps its dots, e.g. "playerdata.inventories/data.yml".
     */
    private static final Map<String, FileConfiguration> configCache = new ConcurrentHashMap<>();

    /**
     * reloadAll runs before createDefaultConfig, so defaults and migrations apply to the config as
     * freshly read from disk, and no file stays cached from an earlier run.
     */
    public static void init(JavaPlugin pluginInstance) {
        plugin = pluginInstance;
        if (plugin != null && !plugin.getDataFolder().exists()) {
            plugin.getDataFolder().mkdirs();
        }
        reloadAll();
        createDefaultConfig();
    }

    /**
     * Resolves the plugin on first use when init was not called, first from the Backbone
     * singleton, then through Bukkit's plugin lookup; a failed lookup leaves it null, and callers
     * then fall back to a relative folder or skip plugin-config work.
     */
    private static JavaPlugin getPlugin() {
        if (plugin == null) {
            if (Backbone.getInstance() != null) {
                plugin = Backbone.getInstance();
            } else {
                try {
                    plugin = JavaPlugin.getPlugin(Backbone.class);
                } catch (Exception ignored) {}
            }
        }
        return plugin;
    }

    /**
     * fileName must not be null. Only names without any dot get ".yml" added: "data" becomes
     * "data.yml", while "englisch.lang" stays as it is.
     */
    private static String normalizeFileName(String fileName) {
        return fileName.contains(".") ? fileName : fileName + ".yml";
    }

    /**
     * The folder is trimmed and a null folder becomes empty, so the root config maps to
     * "/config.yml" and (" homes ", "data") to "homes/data.yml".
     */
    private static String getCacheKey(String folderPath, String fileName) {
        String cleanFolder = (folderPath == null) ? "" : folderPath.trim();
        return cleanFolder + "/" + normalizeFileName(fileName);
    }

    /**
     * Dots in folderPath become directory separators, so "automod.playerdata" resolves to
     * dataFolder/automod/playerdata. Without a plugin the base is the relative path
     * plugins/Backbone.
     */
    public static File getFolder(String folderPath) {
        JavaPlugin p = getPlugin();
        File dataFolder = (p != null) ? p.getDataFolder() : new File("plugins/Backbone");
        if (folderPath == null || folderPath.isEmpty()) {
            return dataFolder;
        }
        String relativePath = folderPath.replace(".", File.separator);
        return new File(dataFolder, relativePath);
    }

    public static boolean isUninstalled() {
        JavaPlugin p = getPlugin();
        // Only a Backbone instance can report the uninstalled state; any other plugin, or none,
        // counts as installed.
        if (p instanceof Backbone bb) {
            return bb.isPluginUninstalled();
        }
        return false;
    }

    public static File createFolder(String folderPath) {
        // When uninstalled, the path is returned without creating anything, so callers still get a
        // File that may not exist.
        if (isUninstalled()) return getFolder(folderPath);

        File folder = getFolder(folderPath);
        if (!folder.exists()) {
            folder.mkdirs();
        }
        return folder;
    }

    public static File getFile(String folderPath, String fileName) {
        return new File(getFolder(folderPath), normalizeFileName(fileName));
    }

    public static File createFile(String folderPath, String fileName) {
        // Like createFolder, an uninstalled plugin gets the path back with no folder or file
        // created.
        if (isUninstalled()) return getFile(folderPath, fileName);

        createFolder(folderPath);
        File file = getFile(folderPath, fileName);
        // A failed createNewFile is only logged, and the File is returned anyway; later loads of a
        // missing file yield an empty configuration.
        if (!file.exists()) {
            try {
                file.createNewFile();
            } catch (IOException e) {
                Backbone.warnMsg("Could not create file: " + file.getPath() + " (" + e.getMessage() + ")");
            }
        }
        return file;
    }

    public static boolean fileExists(String folderPath, String fileName) {
        // A cached entry counts as existing even if its file is gone from disk, so files known
        // only in memory still report true.
        if (configCache.containsKey(getCacheKey(folderPath, fileName))) {
            return true;
        }
        return getFile(folderPath, fileName).exists();
    }

    // --- Configuration Access & Caching ---

    public static synchronized FileConfiguration getConfiguration(String folderPath, String fileName) {
        // The root config.yml is served from the plugin's config only when a plugin is found;
        // otherwise it falls through to the cache like any other file.
        if ((folderPath == null || folderPath.isEmpty()) && normalizeFileName(fileName).equalsIgnoreCase("config.yml") && getPlugin() != null) {
            return getConfig();
        }

        String cacheKey = getCacheKey(folderPath, fileName);
        // First access creates the folder and an empty file if needed, then caches the parsed
        // result; later calls return the same object, so edits to it are visible to every caller
        // before any save.
        return configCache.computeIfAbsent(cacheKey, k -> {
            File file = createFile(folderPath, fileName);
            return YamlConfiguration.loadConfiguration(file);
        });
    }

    public static synchronized void saveConfiguration(String folderPath, String fileName, FileConfiguration config) {
        if (isUninstalled()) return;

        // For the root config the passed object is not written; saveConfig persists the plugin's
        // own in-memory config, which is the object getConfiguration hands out for that file.
        if ((folderPath == null || folderPath.isEmpty()) && normalizeFileName(fileName).equalsIgnoreCase("config.yml")) {
            saveConfig();
            return;
        }

        String cacheKey = getCacheKey(folderPath, fileName);
        // The passed object replaces the cached one before writing, so a configuration built
        // outside the cache becomes the one later reads see.
        configCache.put(cacheKey, config);
        File file = createFile(folderPath, fileName);
        try {
            config.save(file);
        } catch (IOException e) {
            Backbone.warnMsg("Could not save file: " + file.getPath() + " (" + e.getMessage() + ")");
        }
    }

    public static synchronized void saveAll() {
        if (isUninstalled()) return;

        // saveConfiguration puts into the map during this loop; ConcurrentHashMap allows that
        // without a ConcurrentModificationException, and replacing an existing key adds no new
        // entries.
        for (Map.Entry<String, FileConfiguration> entry : configCache.entrySet()) {
            String key = entry.getKey();
            // The key is split at its first slash back into the folder and file arguments, e.g.
            // "homes/data.yml" gives "homes" and "data.yml".
            int slashIndex = key.indexOf('/');
            String folderPath = slashIndex != -1 ? key.substring(0, slashIndex) : "";
            String fileName = slashIndex != -1 ? key.substring(slashIndex + 1) : key;

            // Config, badword and language files are skipped so a bulk save does not overwrite
            // them with cached copies.
            if (isConfigFile(folderPath, fileName)) continue;

            File file = getFile(folderPath, fileName);
            // Files deleted from disk are skipped instead of being created again from the cache.
            if (!file.exists()) continue;

            saveConfiguration(folderPath, fileName, entry.getValue());
        }
    }

    /**
     * Both parts are matched case-insensitively: ("Automod", "BadWords") normalizes to "automod"
     * and "badwords.yml" and returns true. Any ".lang" file counts, in whatever folder.
     */
    private static boolean isConfigFile(String folderPath, String fileName) {
        String cleanFile = normalizeFileName(fileName).toLowerCase();
        String cleanFolder = (folderPath != null) ? folderPath.toLowerCase().trim() : "";

        if (cleanFolder.isEmpty() && cleanFile.equals("config.yml")) return true;

        if (cleanFolder.equals("automod") && (cleanFile.equals("config.yml") || cleanFile.equals("badwords.yml"))) {
            return true;
        }

        if (cleanFolder.equals("languages") || cleanFile.endsWith(".lang")) return true;

        return false;
    }

    public static synchronized void reloadFile(String folderPath, String fileName) {
        if ((folderPath == null || folderPath.isEmpty()) && normalizeFileName(fileName).equalsIgnoreCase("config.yml")) {
            reloadConfig();
            return;
        }

        // Any unsaved edits in the cached object are replaced by the file's contents; a missing
        // file is created empty first, unless uninstalled.
        String cacheKey = getCacheKey(folderPath, fileName);
        File file = createFile(folderPath, fileName);
        configCache.put(cacheKey, YamlConfiguration.loadConfiguration(file));
    }

    public static synchronized void reloadAll() {
        // The cache is cleared, not reloaded: each file is read again lazily on its next access,
        // and unsaved in-memory edits are dropped.
        reloadConfig();
        configCache.clear();
    }

    public static synchronized void evictFromCache(String folderPath, String fileName) {
        // Only edits made directly on a returned FileConfiguration and not yet saved are lost; the
        // set methods have already written theirs.
        configCache.remove(getCacheKey(folderPath, fileName));
    }

    public static synchronized int getCachedFileCount() {
        return configCache.size();
    }

    public static synchronized int getCachedKeyCount() {
        int totalKeys = 0;
        for (FileConfiguration cfg : configCache.values()) {
            try {
                // getKeys(true) counts sections as well as leaves, so a file holding a.b: 1 adds 2
                // ("a" and "a.b"). A file whose keys cannot be read adds nothing.
                totalKeys += cfg.getKeys(true).size();
            } catch (Exception ignored) {}
        }
        return totalKeys;
    }

    public static synchronized int compactCache(boolean aggressive) {
        // When uninstalled nothing is saved or evicted, and 0 is returned.
        if (isUninstalled()) return 0;

        // Saving first means evicted entries reload from disk with their changes, except those
        // saveAll skips: config-type files and files missing on disk.
        saveAll();

        if (aggressive) {
            // The count is read before clearing, so aggressive mode returns the number of entries
            // dropped.
            int count = configCache.size();
            configCache.clear();
            return count;
        }

        int evicted = 0;
        Iterator<Map.Entry<String, FileConfiguration>> iterator = configCache.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry<String, FileConfiguration> entry = iterator.next();
            String key = entry.getKey();

            // Prefixes match raw cache keys, whose folder part keeps its dots:
            // "automod/playerdata" matches files in the automod folder whose names begin with
            // "playerdata", not files in the automod/playerdata directory.
            if (key.startsWith("playerdata.inventories/") || 
                key.startsWith("locations/") || 
                key.startsWith("automod/playerdata")) {
                iterator.remove();
                evicted++;
            }
        }
        return evicted;
    }

    // --- Data Methods for other Files ---

    public static synchronized void set(String folder, String file, String key, Object value) {
        // Inventories and reviews cannot be stored as plain values, so they are split into subkeys
        // by their own writers, which also save.
        if (value instanceof Inventory inventory) {
            setInventory(folder, file, key, inventory);
            return;
        }
        if (value instanceof MessageReview review) {
            setMessageReview(folder, file, key, review);
            return;
        }
        FileConfiguration cfg = getConfiguration(folder, file);
        // Each call writes the whole file to disk right after the change; a null value removes the
        // key.
        cfg.set(key, value);
        saveConfiguration(folder, file, cfg);
    }

    public static synchronized boolean contains(String folder, String file, String key) {
        // Checking existence first keeps getConfiguration from creating an empty file just to
        // answer false.
        if (!fileExists(folder, file)) return false;
        return getConfiguration(folder, file).contains(key);
    }

    public static synchronized Object get(String folder, String file, String key) {
        // All getters below go through getConfiguration, so reading from a missing file creates it
        // empty and caches it; absent keys give Bukkit's defaults such as null, 0 or false.
        return getConfiguration(folder, file).get(key);
    }

    public static synchronized String getString(String folder, String file, String key) {
        return getConfiguration(folder, file).getString(key);
    }

    public static synchronized int getInt(String folder, String file, String key) {
        return getConfiguration(folder, file).getInt(key);
    }

    public static synchronized long getLong(String folder, String file, String key) {
        return getConfiguration(folder, file).getLong(key);
    }

    public static synchronized double getDouble(String folder, String file, String key) {
        return getConfiguration(folder, file).getDouble(key);
    }

    public static synchronized boolean getBoolean(String folder, String file, String key) {
        return getConfiguration(folder, file).getBoolean(key);
    }

    public static synchronized Location getLocation(String folder, String file, String key) {
        return getConfiguration(folder, file).getLocation(key);
    }

    public static synchronized List<String> getStringList(String folder, String file, String key) {
        return getConfiguration(folder, file).getStringList(key);
    }

    public static synchronized List<?> getList(String folder, String file, String key) {
        return getConfiguration(folder, file).getList(key);
    }

    // --- Special Methods for Inventory and MessageReview ---

    public static synchronized void setInventory(String folder, String file, String key, Inventory inventory) {
        FileConfiguration cfg = getConfiguration(folder, file);
        if (inventory == null) {
            // A null inventory removes the whole key, including both subkeys.
            cfg.set(key, null);
        } else {
            // The size is stored next to the contents because getInventory needs it to build the
            // inventory before filling it.
            cfg.set(key + ".size", inventory.getSize());
            cfg.set(key + ".contents", inventory.getContents());
        }
        saveConfiguration(folder, file, cfg);
    }

    public static synchronized Inventory getInventory(String folder, String file, String key) {
        // Uses the fixed title "Inventory"; the overload below takes a caller's title.
        return getInventory(folder, file, key, "Inventory");
    }

    public static synchronized Inventory getInventory(String folder, String file, String key, String title) {
        FileConfiguration cfg = getConfiguration(folder, file);
        // A key without a size subkey means no stored inventory, so null is returned instead of an
        // empty one.
        if (!cfg.contains(key + ".size")) return null;

        int size = cfg.getInt(key + ".size", 27);
        Inventory inv = Bukkit.createInventory(null, size, title);

        Object rawContents = cfg.get(key + ".contents");
        // Contents read back from YAML arrive as a list, while a cached object that has not been
        // reloaded still holds the ItemStack array set by setInventory; both forms are accepted,
        // and any other value leaves the inventory empty.
        if (rawContents instanceof List<?> list) {
            ItemStack[] contents = list.toArray(new ItemStack[0]);
            inv.setContents(contents);
        } else if (rawContents instanceof ItemStack[] array) {
            inv.setContents(array);
        }
        return inv;
    }

    public static synchronized void setMessageReview(String folder, String file, String key, MessageReview review) {
        FileConfiguration cfg = getConfiguration(folder, file);
        if (review == null) {
            cfg.set(key, null);
        } else {
            // The UUID is stored as a string, or null when absent, which leaves that subkey out.
            cfg.set(key + ".player-uuid", review.getPlayerUuid() != null ? review.getPlayerUuid().toString() : null);
            cfg.set(key + ".player-name", review.getPlayerName());
            cfg.set(key + ".message", review.getMessage());
            cfg.set(key + ".timestamp", review.getTimestamp());
            // formatted-time is written for readers of the file but not read by getMessageReview.
            cfg.set(key + ".formatted-time", review.getFormattedTimestamp());
            cfg.set(key + ".description", review.getDescription());
            cfg.set(key + ".strikes", review.getStrikes());
        }
        saveConfiguration(folder, file, cfg);
    }

    public static synchronized MessageReview getMessageReview(String folder, String file, String key) {
        FileConfiguration cfg = getConfiguration(folder, file);
        // A review counts as present if either message or timestamp exists; only when both are
        // missing is null returned.
        if (!cfg.contains(key + ".message") && !cfg.contains(key + ".timestamp")) return null;

        String uuidString = cfg.getString(key + ".player-uuid");
        UUID playerUuid = null;
        // A blank or malformed UUID string yields a review with a null UUID instead of failing.
        if (uuidString != null && !uuidString.isBlank()) {
            try {
                playerUuid = UUID.fromString(uuidString);
            } catch (IllegalArgumentException ignored) {}
        }

        // Missing fields get defaults: the localized unknown name, empty message and description,
        // zero strikes, and the current time as timestamp.
        String playerName = cfg.getString(key + ".player-name", Lang.getRaw("common.unknown"));
        String message = cfg.getString(key + ".message", "");
        long timestamp = cfg.getLong(key + ".timestamp", System.currentTimeMillis());
        String description = cfg.getString(key + ".description", "");
        int strikes = cfg.getInt(key + ".strikes", 0);

        return new MessageReview(playerUuid, playerName, message, timestamp, description, strikes);
    }

    // --- Convenience Methods for config.yml ---

    public static synchronized void createDefaultConfig() {
        JavaPlugin p = getPlugin();
        if (p != null && !p.getDataFolder().exists()) {
            p.getDataFolder().mkdirs();
        }
        createFolder("");
        File configFile = getFile("", "config.yml");
        // Existence is read before getConfig, so modified starts true for a new file and the
        // defaults are always written out for it.
        boolean fileExisted = configFile.exists();

        FileConfiguration cfg = getConfig();

        boolean modified = !fileExisted;

        // An old string-valued server.motd is moved into server.motd.normal before the defaults
        // run; otherwise the default below would turn server.motd into a section and the old text
        // would be lost.
        if (cfg.contains("server.motd") && cfg.isString("server.motd")) {
            String oldMotd = cfg.getString("server.motd");
            cfg.set("server.motd", null);
            cfg.set("server.motd.normal", oldMotd);
            modified = true;
        }

        // The old flat maintenance MOTD key moves under server.motd.maintenance.text, and its
        // default below is then skipped.
        if (cfg.contains("server.maintenance-motd")) {
            String oldMaintMotd = cfg.getString("server.maintenance-motd");
            cfg.set("server.maintenance-motd", null);
            cfg.set("server.motd.maintenance.text", oldMaintMotd);
            modified = true;
        }

        // Each default is set only when its key is absent, so values chosen by the admin are kept
        // and any addition marks the file for saving.
        if (!cfg.contains("server.name")) { cfg.set("server.name", "My Minecraft Server"); modified = true; }
        if (!cfg.contains("server.backbone.language")) { cfg.set("server.backbone.language", "englisch.lang"); modified = true; }
        if (!cfg.contains("server.backbone.setup-completed")) { cfg.set("server.backbone.setup-completed", false); modified = true; }
        
        if (!cfg.contains("server.join")) { cfg.set("server.join", "{pluginPrefix} &e{playername} &7joined the server!"); modified = true; }
        if (!cfg.contains("server.leave")) { cfg.set("server.leave", "{pluginPrefix} &e{playername} &7left the server!"); modified = true; }
        if (!cfg.contains("server.motd.normal")) { cfg.set("server.motd.normal", "A Minecraft Server"); modified = true; }
        if (!cfg.contains("server.motd.maintenance.change")) { cfg.set("server.motd.maintenance.change", true); modified = true; }
        if (!cfg.contains("server.motd.maintenance.text")) {
            cfg.set("server.motd.maintenance.text", "&cThe server is currently in maintenance mode!\n&7We will be back soon!"); modified = true;
        }
        if (!cfg.contains("server.maintenance")) { cfg.set("server.maintenance", false); modified = true; }
        if (!cfg.contains("server.maintenance-message")) {
            cfg.set("server.maintenance-message", "&cThe server is currently in maintenance mode!\n&7Please try again later."); modified = true;
        }

        if (!cfg.contains("chat.color")) { cfg.set("chat.color", true); modified = true; }
        if (!cfg.contains("chat.format")) { cfg.set("chat.format", "{playername} | {msg}"); modified = true; }

        if (!cfg.contains("ranks.enabled")) { cfg.set("ranks.enabled", false); modified = true; }
        if (!cfg.contains("ranks.default-rank")) { cfg.set("ranks.default-rank", ""); modified = true; }
        if (!cfg.contains("ranks.use-rank-prefix")) { cfg.set("ranks.use-rank-prefix", true); modified = true; }

        if (!cfg.contains("prefix.enabled")) { cfg.set("prefix.enabled", true); modified = true; }
        if (!cfg.contains("namecolor.enabled")) { cfg.set("namecolor.enabled", true); modified = true; }
        if (!cfg.contains("essentials.enabled")) { cfg.set("essentials.enabled", true); modified = true; }
        if (!cfg.contains("lobby.enabled")) { cfg.set("lobby.enabled", true); modified = true; }
        if (!cfg.contains("lobby.teleport-on-join")) { cfg.set("lobby.teleport-on-join", false); modified = true; }
        if (!cfg.contains("warps.enabled")) { cfg.set("warps.enabled", true); modified = true; }
        if (!cfg.contains("warps.disabled-worlds")) { cfg.set("warps.disabled-worlds", new ArrayList<String>()); modified = true; }
        if (!cfg.contains("homes.enabled")) { cfg.set("homes.enabled", true); modified = true; }
        if (!cfg.contains("homes.max-homes")) { cfg.set("homes.max-homes", 5); modified = true; }
        if (!cfg.contains("homes.disabled-worlds")) { cfg.set("homes.disabled-worlds", new ArrayList<String>()); modified = true; }
        if (!cfg.contains("spawn.enabled")) { cfg.set("spawn.enabled", true); modified = true; }
        if (!cfg.contains("economy.enabled")) { cfg.set("economy.enabled", true); modified = true; }
        if (!cfg.contains("economy.starting-balance")) { cfg.set("economy.starting-balance", 1000.0); modified = true; }
        if (!cfg.contains("economy.currency-symbol")) { cfg.set("economy.currency-symbol", "$"); modified = true; }
        if (!cfg.contains("economy.currency-name")) { cfg.set("economy.currency-name", "Coins"); modified = true; }
        if (!cfg.contains("scoreboard.enabled")) { cfg.set("scoreboard.enabled", true); modified = true; }
        if (!cfg.contains("scoreboard.toggle.allow-player-toggle")) { cfg.set("scoreboard.toggle.allow-player-toggle", true); modified = true; }
        if (!cfg.contains("scoreboard.toggle.disabled-worlds")) { cfg.set("scoreboard.toggle.disabled-worlds", new ArrayList<String>()); modified = true; }
        if (!cfg.contains("performance.ram-mode")) { cfg.set("performance.ram-mode", "BALANCED"); modified = true; }

        String currentFormat = cfg.getString("chat.format");
        // Migrates older chat formats: "{status} {playername} | {message}" loses "{status} " and
        // gets {msg}, giving "{playername} | {msg}".
        if (currentFormat != null && currentFormat.contains("{status}")) {
            String cleaned = currentFormat.replace("{status} ", "").replace("{status}", "").replace("{message}", "{msg}").trim();
            // A format holding only a status, such as "{status} |", would leave just "|", so the
            // default format is set instead.
            if (cleaned.isEmpty() || cleaned.equals("|")) cleaned = "{playername} | {msg}";
            cfg.set("chat.format", cleaned);
            modified = true;
        }

        // Writing only when something changed leaves an unchanged file and its layout as they are.
        if (modified) saveConfig();
    }

    public static synchronized FileConfiguration getConfig() {
        JavaPlugin p = getPlugin();
        // With a plugin this returns Bukkit's plugin config; only without one is config.yml read
        // from the cache under "/config.yml".
        if (p != null) return p.getConfig();

        String cacheKey = getCacheKey("", "config.yml");
        return configCache.computeIfAbsent(cacheKey, k -> {
            File file = createFile("", "config.yml");
            return YamlConfiguration.loadConfiguration(file);
        });
    }

    public static synchronized void saveConfig() {
        if (isUninstalled()) return;
        JavaPlugin p = getPlugin();
        // Without a plugin nothing is written, including changes made to the fallback config from
        // the cache.
        if (p != null) p.saveConfig();
    }

    public static synchronized void reloadConfig() {
        JavaPlugin p = getPlugin();
        if (p != null) p.reloadConfig();
    }

    public static synchronized void setConfig(String key, Object value) {
        // Routes through the same special writers as set, with the root config.yml as target;
        // those writers reach the plugin config through getConfiguration.
        if (value instanceof Inventory inventory) {
            setInventory("", "config.yml", key, inventory);
            return;
        }
        if (value instanceof MessageReview review) {
            setMessageReview("", "config.yml", key, review);
            return;
        }
        // Writes the whole config.yml after every single change.
        getConfig().set(key, value);
        saveConfig();
    }

    public static synchronized String getConfigString(String key) { return getConfig().getString(key); }
    public static synchronized int getConfigInt(String key) { return getConfig().getInt(key); }
    public static synchronized long getConfigLong(String key) { return getConfig().getLong(key); }
    public static synchronized boolean getConfigBoolean(String key) { return getConfig().getBoolean(key); }
    public static synchronized Location getConfigLocation(String key) { return getConfig().getLocation(key); }
    /**
     * These two reuse the general readers with the root config.yml, which getConfiguration
     * redirects to the plugin config when a plugin is found.
     */
    public static synchronized Inventory getConfigInventory(String key) { return getInventory("", "config.yml", key); }
    public static synchronized MessageReview getConfigMessageReview(String key) { return getMessageReview("", "config.yml", key); }
}
