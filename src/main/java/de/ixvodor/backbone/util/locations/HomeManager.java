/*
 * Stores per-player named homes in locations/homes.yml and keeps a list of worlds where homes are
 * disabled under homes.disabled-worlds in config.yml, all through DataManager. Each home sits
 * under the path "<uuid>.<sanitized name>", with world, x, y, z, yaw, pitch and created-at
 * children. Every lookup, write and delete runs the name through sanitizeKey first, so all methods
 * agree on the same key. Methods that read a home call homeExists before touching the coordinate
 * keys.
 */
package de.ixvodor.backbone.util.locations;

import de.ixvodor.backbone.util.DataManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.TreeSet;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.configuration.file.FileConfiguration;

public class HomeManager {

    private static final String FOLDER = "locations";
    private static final String FILE = "homes.yml";
    private static final String KEY_BLACKLIST = "homes.disabled-worlds";

    // --- World Blacklist Management ---

    public static boolean isWorldBlacklisted(String worldName) {
        // A null or blank name counts as not blacklisted. Only the input is trimmed, so a stored
        // entry with surrounding spaces never matches.
        if (worldName == null || worldName.isBlank()) return false;

        List<String> list = getBlacklistedWorlds();
        for (String w : list) {
            if (w.equalsIgnoreCase(worldName.trim())) {
                return true;
            }
        }
        return false;
    }

    public static List<String> getBlacklistedWorlds() {
        return DataManager.getStringList("", "config.yml", KEY_BLACKLIST);
    }

    public static boolean toggleWorldBlacklist(String worldName) {
        if (worldName == null || worldName.isBlank()) return false;

        String clean = worldName.trim();
        // Working on a copy leaves the list returned by getStringList unchanged while entries are
        // removed or added.
        List<String> list = new ArrayList<>(getBlacklistedWorlds());

        // The match ignores case, so toggling "World_Nether" removes a stored "world_nether".
        boolean removed = list.removeIf(w -> w.equalsIgnoreCase(clean));

        boolean added = false;
        if (!removed) {
            list.add(clean);
            added = true;
        }

        DataManager.setConfig(KEY_BLACKLIST, list);
        // True means the world was added. False means it was removed, or the name was blank.
        return added;
    }

    // --- Home Management ---

    private static String sanitizeKey(String name) {
        // Lowercases the name and turns '.', '/' and '\' into '_'. The dot has to go because
        // Bukkit configuration paths use it as the separator. For example, " My.Home " becomes
        // "my_home", so that name and "my_home" address the same home.
        if (name == null) return "";
        return name.trim()
                .toLowerCase(Locale.ROOT)
                .replace(".", "_")
                .replace("/", "_")
                .replace("\\", "_");
    }

    public static int getMaxHomes() {
        // Falls back to 5 homes when the key is absent. The getInt default of 5 covers a value
        // that is present but not an integer.
        if (!DataManager.getConfig().contains("homes.max-homes")) {
            return 5;
        }
        return DataManager.getConfig().getInt("homes.max-homes", 5);
    }

    public static boolean homeExists(UUID uuid, String name) {
        if (uuid == null || name == null || name.isBlank()) return false;
        String cleanName = sanitizeKey(name);
        if (cleanName.isEmpty()) return false;

        // Checks the section "<uuid>.<name>", not any one child key.
        return DataManager.contains(FOLDER, FILE, uuid + "." + cleanName);
    }

    public static Location getHome(UUID uuid, String name) {
        if (!homeExists(uuid, name)) return null;

        String path = uuid + "." + sanitizeKey(name);
        String worldName = DataManager.getString(FOLDER, FILE, path + ".world");

        // Returns null when no world with the stored name is currently loaded.
        World world = Bukkit.getWorld(worldName);
        if (world == null) return null;

        double x = DataManager.getDouble(FOLDER, FILE, path + ".x");
        double y = DataManager.getDouble(FOLDER, FILE, path + ".y");
        double z = DataManager.getDouble(FOLDER, FILE, path + ".z");
        // Yaw and pitch are stored as doubles, so they are narrowed back to float here.
        float yaw = (float) DataManager.getDouble(FOLDER, FILE, path + ".yaw");
        float pitch = (float) DataManager.getDouble(FOLDER, FILE, path + ".pitch");

        return new Location(world, x, y, z, yaw, pitch);
    }

    public static boolean setHome(UUID uuid, String name, Location loc) {
        // A location without a world is refused, because the world name is what getHome later
        // resolves.
        if (uuid == null || name == null || name.isBlank() || loc == null || loc.getWorld() == null) return false;

        String cleanName = sanitizeKey(name);
        if (cleanName.isEmpty()) return false;

        String path = uuid + "." + cleanName;
        // Editing the loaded configuration and saving it once writes all seven keys together. An
        // existing home with the same key is overwritten.
        FileConfiguration cfg = DataManager.getConfiguration(FOLDER, FILE);

        cfg.set(path + ".world", loc.getWorld().getName());
        cfg.set(path + ".x", loc.getX());
        cfg.set(path + ".y", loc.getY());
        cfg.set(path + ".z", loc.getZ());
        cfg.set(path + ".yaw", (double) loc.getYaw());
        cfg.set(path + ".pitch", (double) loc.getPitch());
        // Creation time in epoch milliseconds, refreshed on every overwrite.
        cfg.set(path + ".created-at", System.currentTimeMillis());

        DataManager.saveConfiguration(FOLDER, FILE, cfg);
        return true;
    }

    public static boolean deleteHome(UUID uuid, String name) {
        if (!homeExists(uuid, name)) return false;

        String cleanName = sanitizeKey(name);
        FileConfiguration cfg = DataManager.getConfiguration(FOLDER, FILE);

        // Setting the home's section to null removes it with all its children.
        cfg.set(uuid + "." + cleanName, null);
        DataManager.saveConfiguration(FOLDER, FILE, cfg);

        return true;
    }

    public static Set<String> getHomes(UUID uuid) {
        if (uuid == null || !DataManager.fileExists(FOLDER, FILE)) return Collections.emptySet();

        FileConfiguration cfg = DataManager.getConfiguration(FOLDER, FILE);
        ConfigurationSection section = cfg.getConfigurationSection(uuid.toString());

        if (section == null) return Collections.emptySet();
        // Returns the sanitized names, not the names as typed, sorted alphabetically.
        // getKeys(false) yields only the direct children of the player's section.
        return new TreeSet<>(section.getKeys(false));
    }
}
