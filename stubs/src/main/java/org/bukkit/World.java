// Stand-in for the Bukkit API (Backbone's stand-in server): a world that holds time, weather and spawn.
package org.bukkit;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.entity.Entity;
import org.bukkit.entity.Player;

public class World {
    private final String name;
    private long time;
    private boolean storm, thundering;
    private Location spawn;

    public World(String name) {
        this.name = name;
        this.spawn = new Location(this, 0.5, 64, 0.5);
    }

    public String getName() { return name; }

    public long getTime() { return time; }

    // Like Bukkit, the time of day wraps at 24000 ticks.
    public void setTime(long time) { this.time = ((time % 24000) + 24000) % 24000; }

    public boolean hasStorm() { return storm; }
    public void setStorm(boolean storm) { this.storm = storm; }
    public boolean isThundering() { return thundering; }
    public void setThundering(boolean thundering) { this.thundering = thundering; }

    public Location getSpawnLocation() { return spawn.clone(); }

    // The spawn is the centre of the given block, like the default spawn.
    public boolean setSpawnLocation(int x, int y, int z) {
        spawn = new Location(this, x + 0.5, y, z + 0.5);
        return true;
    }

    // No terrain is simulated: no chunks are loaded and the ground is flat at 64.
    public Chunk[] getLoadedChunks() { return new Chunk[0]; }

    public int getHighestBlockYAt(int x, int z) { return 64; }

    public List<Entity> getEntities() { return new ArrayList<>(getPlayers()); }

    public List<Player> getPlayers() {
        List<Player> result = new ArrayList<>();
        for (Player p : Bukkit.getOnlinePlayers()) {
            if (p.getWorld() == this) result.add(p);
        }
        return result;
    }
}
