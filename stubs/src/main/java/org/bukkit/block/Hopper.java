// Stand-in for the Bukkit API (Backbone's stand-in server): a hopper block entity.
package org.bukkit.block;

public class Hopper extends BlockState {
}
