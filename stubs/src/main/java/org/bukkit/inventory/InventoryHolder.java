// Stand-in for the Bukkit API (Backbone's stand-in server): something that owns an inventory.
package org.bukkit.inventory;

public interface InventoryHolder {
    Inventory getInventory();
}
