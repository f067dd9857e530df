// Stand-in for the Bukkit API (Backbone's stand-in server): how an inventory slot was clicked.
package org.bukkit.event.inventory;

public enum ClickType {
    LEFT, SHIFT_LEFT, RIGHT, SHIFT_RIGHT, NUMBER_KEY, DOUBLE_CLICK, SWAP_OFFHAND
}
