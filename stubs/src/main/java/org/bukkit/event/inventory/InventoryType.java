// Stand-in for the Bukkit API (Backbone's stand-in server): kinds of inventories.
package org.bukkit.event.inventory;

public enum InventoryType {
    CHEST, PLAYER, ENDER_CHEST, CRAFTING, CREATIVE, WORKBENCH, ANVIL, ENCHANTING, SMITHING
}
