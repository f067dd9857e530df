// Stand-in for the Bukkit API (Backbone's stand-in server): a position in a world.
package org.bukkit;

import java.util.LinkedHashMap;
import java.util.Map;

public class Location {
    private final World world;
    private final double x, y, z;
    private final float yaw, pitch;

    public Location(World world, double x, double y, double z) {
        this(world, x, y, z, 0f, 0f);
    }

    public Location(World world, double x, double y, double z, float yaw, float pitch) {
        this.world = world;
        this.x = x;
        this.y = y;
        this.z = z;
        this.yaw = yaw;
        this.pitch = pitch;
    }

    public World getWorld() { return world; }
    public double getX() { return x; }
    public double getY() { return y; }
    public double getZ() { return z; }
    public float getYaw() { return yaw; }
    public float getPitch() { return pitch; }
    public int getBlockX() { return (int) Math.floor(x); }
    public int getBlockY() { return (int) Math.floor(y); }
    public int getBlockZ() { return (int) Math.floor(z); }

    @Override
    public Location clone() {
        return new Location(world, x, y, z, yaw, pitch);
    }

    // Same keys as Bukkit's serialized form, so stored files read like real ones.
    public Map<String, Object> serialize() {
        Map<String, Object> data = new LinkedHashMap<>();
        // Bukkit's own map has no "==" key, because ConfigurationSerialization adds it; this stub
        // writes the key itself.
        data.put("==", "org.bukkit.Location");
        if (world != null) data.put("world", world.getName());
        data.put("x", x);
        data.put("y", y);
        data.put("z", z);
        data.put("pitch", pitch);
        data.put("yaw", yaw);
        return data;
    }

    public static Location deserialize(Map<String, Object> args) {
        World world = null;
        if (args.containsKey("world")) {
            world = Bukkit.getWorld((String) args.get("world"));
            // As in Bukkit: a location in a world that is not loaded cannot be read.
            if (world == null) throw new IllegalArgumentException("unknown world");
        }
        return new Location(world, num(args.get("x")), num(args.get("y")), num(args.get("z")),
                (float) num(args.get("yaw")), (float) num(args.get("pitch")));
    }

    private static double num(Object o) {
        // Anything but a Number, including a missing key or a numeric string, reads as 0; Bukkit
        // parses numeric strings.
        return o instanceof Number n ? n.doubleValue() : 0;
    }
}
