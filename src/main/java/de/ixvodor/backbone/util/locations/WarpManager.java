/*
 * Stores server-wide named warps in locations/warps.yml and keeps a list of worlds where warps are
 * disabled under warps.disabled-worlds in config.yml. Each warp is a top-level section named by
 * the sanitized warp name, holding world, coordinates, rotation, creator and creation time.
 * Lookups, writes and deletes all pass the name through sanitizeKey, and readers check warpExists
 * before reading the coordinate keys.
 */
package de.ixvodor.backbone.util.locations;

import de.ixvodor.backbone.util.DataManager;
import de.ixvodor.backbone.util.Lang;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.TreeSet;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.configuration.file.FileConfiguration;

public class WarpManager {

    private static final String FOLDER = "locations";
    private static final String FILE = "warps.yml";
    private static final String KEY_BLACKLIST = "warps.disabled-worlds";

    // --- World Blacklist Management ---

    public static boolean isWorldBlacklisted(String worldName) {
        // Blank names are never blacklisted. The trimmed input is compared case-insensitively
        // against each stored entry.
        if (worldName == null || worldName.isBlank()) return false;
        List<String> list = getBlacklistedWorlds();
        for (String w : list) {
            if (w.equalsIgnoreCase(worldName.trim())) return true;
        }
        return false;
    }

    public static List<String> getBlacklistedWorlds() {
        return DataManager.getStringList("", "config.yml", KEY_BLACKLIST);
    }

    public static boolean toggleWorldBlacklist(String worldName) {
        if (worldName == null || worldName.isBlank()) return false;
        String clean = worldName.trim();
        // Edits a copy, then writes the whole list back in one setConfig call.
        List<String> list = new ArrayList<>(getBlacklistedWorlds());
        boolean removed = list.removeIf(w -> w.equalsIgnoreCase(clean));
        boolean added = false;
        if (!removed) {
            list.add(clean);
            added = true;
        }
        DataManager.setConfig(KEY_BLACKLIST, list);
        // True when the world was added. False when it was removed or the input was blank.
        return added;
    }

    // --- Warp Management ---

    private static String sanitizeKey(String name) {
        // Same rule as the home keys: trim, lowercase, and turn '.', '/' and '\' into '_'. For
        // example, "Spawn.Area" becomes "spawn_area".
        if (name == null) return "";
        return name.trim()
                .toLowerCase(Locale.ROOT)
                .replace(".", "_")
                .replace("/", "_")
                .replace("\\", "_");
    }

    public static boolean warpExists(String name) {
        if (name == null || name.isBlank()) return false;
        String key = sanitizeKey(name);
        if (key.isEmpty()) return false;
        // Because warps sit at the top level, any top-level key in warps.yml counts as a warp.
        return DataManager.contains(FOLDER, FILE, key);
    }

    public static Location getWarp(String name) {
        if (!warpExists(name)) return null;

        String key = sanitizeKey(name);
        String worldName = DataManager.getString(FOLDER, FILE, key + ".world");
        // A warp whose world is not loaded yields null, the same as a missing warp.
        World world = Bukkit.getWorld(worldName);
        if (world == null) return null;

        double x = DataManager.getDouble(FOLDER, FILE, key + ".x");
        double y = DataManager.getDouble(FOLDER, FILE, key + ".y");
        double z = DataManager.getDouble(FOLDER, FILE, key + ".z");
        // Rotation is saved as double and narrowed back to float.
        float yaw = (float) DataManager.getDouble(FOLDER, FILE, key + ".yaw");
        float pitch = (float) DataManager.getDouble(FOLDER, FILE, key + ".pitch");

        return new Location(world, x, y, z, yaw, pitch);
    }

    public static boolean setWarp(String name, Location loc, String creator) {
        // Returns false without writing for a blank name or a location without a world.
        if (name == null || name.isBlank() || loc == null || loc.getWorld() == null) return false;
        String key = sanitizeKey(name);
        if (key.isEmpty()) return false;

        FileConfiguration cfg = DataManager.getConfiguration(FOLDER, FILE);
        cfg.set(key + ".world", loc.getWorld().getName());
        cfg.set(key + ".x", loc.getX());
        cfg.set(key + ".y", loc.getY());
        cfg.set(key + ".z", loc.getZ());
        cfg.set(key + ".yaw", (double) loc.getYaw());
        cfg.set(key + ".pitch", (double) loc.getPitch());
        // A null creator is recorded as the text from the language key common.unknown.
        cfg.set(key + ".created-by", (creator != null ? creator : Lang.getRaw("common.unknown")));
        // Saving again under the same key replaces the warp, including its creator and timestamp.
        cfg.set(key + ".created-at", System.currentTimeMillis());

        DataManager.saveConfiguration(FOLDER, FILE, cfg);
        return true;
    }

    public static boolean deleteWarp(String name) {
        if (!warpExists(name)) return false;
        String key = sanitizeKey(name);

        FileConfiguration cfg = DataManager.getConfiguration(FOLDER, FILE);
        // Setting the whole section to null removes the warp and all its fields.
        cfg.set(key, null);
        DataManager.saveConfiguration(FOLDER, FILE, cfg);
        return true;
    }

    public static Set<String> getWarps() {
        if (!DataManager.fileExists(FOLDER, FILE)) return Collections.emptySet();
        FileConfiguration cfg = DataManager.getConfiguration(FOLDER, FILE);
        // Returns the sorted top-level keys, which are the sanitized names. A missing file gives
        // an empty set without loading anything.
        return new TreeSet<>(cfg.getKeys(false));
    }
}
