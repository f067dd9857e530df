/*
 * Keeps a custom spawn point per world in locations/spawns.yml, keyed by the world's name, with a
 * per-world spawn-on-join flag beside it. Reads fall back to the world's own spawn when no entry
 * exists. Writes update both the file and the world's native spawn.
 */
package de.ixvodor.backbone.util.locations;

import de.ixvodor.backbone.util.DataManager;

import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.configuration.file.FileConfiguration;

public class SpawnManager {

    private static final String FOLDER = "locations";
    private static final String FILE = "spawns.yml";

    /**
     * An entry exists when the world name is a key in spawns.yml.
     */
    public static boolean hasWorldSpawn(World world) {
        if (world == null) return false;
        return DataManager.contains(FOLDER, FILE, world.getName());
    }

    public static Location getWorldSpawn(World world) {
        if (world == null) return null;
        String key = world.getName();

        // Falls back to the server-side spawn, so this returns null only for a null world.
        if (!hasWorldSpawn(world)) {
            return world.getSpawnLocation();
        }

        // No world name is stored, because the key itself is the world name and the caller
        // supplies the World.
        double x = DataManager.getDouble(FOLDER, FILE, key + ".x");
        double y = DataManager.getDouble(FOLDER, FILE, key + ".y");
        double z = DataManager.getDouble(FOLDER, FILE, key + ".z");
        float yaw = (float) DataManager.getDouble(FOLDER, FILE, key + ".yaw");
        float pitch = (float) DataManager.getDouble(FOLDER, FILE, key + ".pitch");

        return new Location(world, x, y, z, yaw, pitch);
    }

    public static void setWorldSpawn(Location loc, Boolean spawnOnJoin) {
        if (loc == null || loc.getWorld() == null) return;
        World world = loc.getWorld();
        String key = world.getName();

        FileConfiguration cfg = DataManager.getConfiguration(FOLDER, FILE);
        cfg.set(key + ".x", loc.getX());
        cfg.set(key + ".y", loc.getY());
        cfg.set(key + ".z", loc.getZ());
        cfg.set(key + ".yaw", (double) loc.getYaw());
        cfg.set(key + ".pitch", (double) loc.getPitch());

        // An explicit value always wins. With null, an existing flag is kept, and a missing one is
        // set to false so every saved spawn carries the key.
        if (spawnOnJoin != null) {
            cfg.set(key + ".spawn-on-join-world", spawnOnJoin);
        } else if (!cfg.contains(key + ".spawn-on-join-world")) {
            cfg.set(key + ".spawn-on-join-world", false);
        }

        DataManager.saveConfiguration(FOLDER, FILE, cfg);

        // The native spawn takes block coordinates only, so fractions and rotation are dropped.
        // For example, x = 10.7 becomes 10 and x = -0.5 becomes -1.
        world.setSpawnLocation(loc.getBlockX(), loc.getBlockY(), loc.getBlockZ());
    }

    public static boolean isSpawnOnJoin(World world) {
        if (world == null) return false;
        // Reads only the flag, so it works whether or not a spawn position was saved.
        return DataManager.getBoolean(FOLDER, FILE, world.getName() + ".spawn-on-join-world");
    }

    public static void setSpawnOnJoin(World world, boolean enable) {
        if (world == null) return;
        String key = world.getName();
        // Writing the flag alone can create an entry holding no coordinates. hasWorldSpawn then
        // reports true for that world.
        FileConfiguration cfg = DataManager.getConfiguration(FOLDER, FILE);
        cfg.set(key + ".spawn-on-join-world", enable);
        DataManager.saveConfiguration(FOLDER, FILE, cfg);
    }
}
