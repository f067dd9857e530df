// Stand-in for the Bukkit API (Backbone's stand-in server): fired when a player's open inventory view closes.
package org.bukkit.event.inventory;

import org.bukkit.inventory.InventoryView;

public class InventoryCloseEvent extends InventoryEvent {
    public InventoryCloseEvent(InventoryView view) {
        super(view);
    }
}
