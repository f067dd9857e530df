// Stand-in for the Bukkit API (Backbone's stand-in server): a chunk (the stand-in loads none).
package org.bukkit;

import org.bukkit.block.BlockState;
import org.bukkit.entity.Entity;

public class Chunk {
    private final int x, z;

    public Chunk(int x, int z) {
        this.x = x;
        this.z = z;
    }

    public int getX() { return x; }
    public int getZ() { return z; }
    public Entity[] getEntities() { return new Entity[0]; }
    public BlockState[] getTileEntities() { return new BlockState[0]; }
}
