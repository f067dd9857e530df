// Stand-in for the Bukkit API (Backbone's stand-in server): an inventory, a fixed array of slots.
package org.bukkit.inventory;

import org.bukkit.event.inventory.InventoryType;

public class Inventory {
    private final InventoryHolder holder;
    private final ItemStack[] items;
    private final String title;
    private final InventoryType type;

    public Inventory(InventoryHolder holder, int size, String title) {
        this(holder, size, title, InventoryType.CHEST);
    }

    public Inventory(InventoryHolder holder, int size, String title, InventoryType type) {
        this.holder = holder;
        this.items = new ItemStack[size];
        this.title = title;
        this.type = type;
    }

    public InventoryHolder getHolder() { return holder; }
    public InventoryType getType() { return type; }
    public int getSize() { return items.length; }
    public String getTitle() { return title; }

    // Like Bukkit: an empty slot reads as null, and the stack returned is the one in the slot.
    public ItemStack getItem(int index) {
        return items[index];
    }

    // Like Bukkit, the slot gets a copy; air empties it.
    public void setItem(int index, ItemStack item) {
        items[index] = item == null || item.getType().isAir() ? null : item.clone();
    }

    public ItemStack[] getContents() {
        return items.clone();
    }

    // Slots beyond the given array are emptied.
    public void setContents(ItemStack[] contents) {
        if (contents.length > items.length) throw new IllegalArgumentException("Invalid inventory size (" + contents.length + "); expected " + items.length + " or less");
        for (int i = 0; i < items.length; i++) setItem(i, i < contents.length ? contents[i] : null);
    }
}
