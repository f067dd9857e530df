// Stand-in for the Bukkit API (Backbone's stand-in server): a block entity.
package org.bukkit.block;

public class BlockState {
}
