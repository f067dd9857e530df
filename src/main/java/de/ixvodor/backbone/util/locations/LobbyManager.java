/*
 * Keeps one lobby location and a teleport-on-join flag in config.yml, reading through
 * DataManager's file accessors and writing through DataManager.setConfig. The location is split
 * into world, x, y, z, yaw and pitch keys under lobby.location and rebuilt into a Bukkit Location
 * on demand.
 */
package de.ixvodor.backbone.util.locations;

import de.ixvodor.backbone.util.DataManager;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.World;

public class LobbyManager {

    private static final String KEY_LOC = "lobby.location";
    private static final String KEY_TELEPORT = "lobby.teleport-on-join";

    public static boolean hasLobby() {
        // Only the world key is checked, so a lobby counts as set once its world name is present.
        return DataManager.contains("", "config.yml", KEY_LOC + ".world");
    }

    public static Location getLobbyLocation() {
        if (!hasLobby()) return null;

        String worldName = DataManager.getString("", "config.yml", KEY_LOC + ".world");
        World world = Bukkit.getWorld(worldName);
        // Returns null if the stored world is not loaded.
        if (world == null) return null;

        double x = DataManager.getDouble("", "config.yml", KEY_LOC + ".x");
        double y = DataManager.getDouble("", "config.yml", KEY_LOC + ".y");
        double z = DataManager.getDouble("", "config.yml", KEY_LOC + ".z");
        float yaw = (float) DataManager.getDouble("", "config.yml", KEY_LOC + ".yaw");
        float pitch = (float) DataManager.getDouble("", "config.yml", KEY_LOC + ".pitch");

        return new Location(world, x, y, z, yaw, pitch);
    }

    /**
     * A null teleportOnJoin leaves the stored flag untouched, while true or false overwrites it.
     * Each field is written by its own setConfig call.
     */
    public static void setLobby(Location loc, Boolean teleportOnJoin) {
        if (loc == null || loc.getWorld() == null) return;
        DataManager.setConfig(KEY_LOC + ".world", loc.getWorld().getName());
        DataManager.setConfig(KEY_LOC + ".x", loc.getX());
        DataManager.setConfig(KEY_LOC + ".y", loc.getY());
        DataManager.setConfig(KEY_LOC + ".z", loc.getZ());
        DataManager.setConfig(KEY_LOC + ".yaw", (double) loc.getYaw());
        DataManager.setConfig(KEY_LOC + ".pitch", (double) loc.getPitch());
        if (teleportOnJoin != null) {
            DataManager.setConfig(KEY_TELEPORT, teleportOnJoin);
        }
    }

    public static boolean isTeleportOnJoin() {
        // Reads the flag straight from config.yml. What an absent key yields is up to
        // DataManager.getBoolean.
        return DataManager.getBoolean("", "config.yml", KEY_TELEPORT);
    }

    public static void setTeleportOnJoin(boolean enable) {
        DataManager.setConfig(KEY_TELEPORT, enable);
    }
}
