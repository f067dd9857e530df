// Stand-in for the Bukkit API (Backbone's stand-in server): a player's inventory (36 storage, 4 armour, off hand).
package org.bukkit.inventory;

import org.bukkit.Material;
import org.bukkit.entity.HumanEntity;
import org.bukkit.event.inventory.InventoryType;

public class PlayerInventory extends Inventory {
    private static final int ARMOR = 36, OFF_HAND = 40;

    public PlayerInventory(HumanEntity holder) {
        super(holder, 41, "Inventory", InventoryType.PLAYER);
    }

    public ItemStack[] getStorageContents() { return slots(0, 36); }
    public void setStorageContents(ItemStack[] items) { setSlots(0, 36, items); }

    // Index 0 is the boots, 3 the helmet.
    public ItemStack[] getArmorContents() { return slots(ARMOR, 4); }
    public void setArmorContents(ItemStack[] items) { setSlots(ARMOR, 4, items); }

    // Like Bukkit, an empty off hand reads as air, not null.
    public ItemStack getItemInOffHand() {
        ItemStack item = getItem(OFF_HAND);
        return item != null ? item : new ItemStack(Material.AIR, 0);
    }

    public void setItemInOffHand(ItemStack item) { setItem(OFF_HAND, item); }

    private ItemStack[] slots(int from, int count) {
        ItemStack[] result = new ItemStack[count];
        for (int i = 0; i < count; i++) result[i] = getItem(from + i);
        return result;
    }

    private void setSlots(int from, int count, ItemStack[] items) {
        if (items.length > count) throw new IllegalArgumentException("Invalid inventory size (" + items.length + "); expected " + count + " or less");
        for (int i = 0; i < count; i++) setItem(from + i, i < items.length ? items[i] : null);
    }
}
