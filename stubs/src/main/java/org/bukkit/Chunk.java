// Stand-in for the Bukkit API (Backbone's stand-in server): a chunk (the stand-in loads none).
package org.bukkit;

import org.bukkit.block.BlockState;
import org.bukkit.entity.Entity;

public abstract class Chunk {
    public abstract int getX();
    public abstract int getZ();
    public abstract Entity[] getEntities();
    public abstract BlockState[] getTileEntities();
}
