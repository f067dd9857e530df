// Stand-in for the Bukkit API (Backbone's stand-in server): an entity with inventories and a game mode.
package org.bukkit.entity;

import org.bukkit.GameMode;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;
import org.bukkit.inventory.InventoryView;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.PlayerInventory;

public interface HumanEntity extends LivingEntity, InventoryHolder {
    @Override
    PlayerInventory getInventory();

    Inventory getEnderChest();

    // The player's own inventory view when nothing else is open.
    InventoryView getOpenInventory();

    InventoryView openInventory(Inventory inventory);

    void closeInventory();

    void setItemOnCursor(ItemStack item);

    GameMode getGameMode();

    void setGameMode(GameMode mode);
}
