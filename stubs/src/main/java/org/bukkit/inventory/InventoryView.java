// Stand-in for the Bukkit API (Backbone's stand-in server): what a player has open (top and own inventory, cursor).
package org.bukkit.inventory;

import org.bukkit.entity.HumanEntity;
import org.bukkit.event.inventory.InventoryType;

public class InventoryView {
    private final HumanEntity player;
    private final Inventory top, bottom;
    private ItemStack cursor;

    public InventoryView(HumanEntity player, Inventory top, Inventory bottom) {
        this.player = player;
        this.top = top;
        this.bottom = bottom;
    }

    public Inventory getTopInventory() { return top; }
    public Inventory getBottomInventory() { return bottom; }
    public HumanEntity getPlayer() { return player; }
    public ItemStack getCursor() { return cursor; }
    public void setCursor(ItemStack item) { cursor = item; }
    public String getTitle() { return top.getTitle(); }

    // Raw slots count through the top inventory first, then the bottom one.
    public Inventory getInventory(int rawSlot) {
        if (rawSlot < 0) return null;
        return rawSlot < top.getSize() ? top : bottom;
    }

    // As in Bukkit, a player's inventory shows its main rows (slots 9-35) above its hotbar (0-8).
    public int convertSlot(int rawSlot) {
        if (rawSlot < top.getSize()) return rawSlot;
        int slot = rawSlot - top.getSize();
        if (bottom.getType() != InventoryType.PLAYER || slot >= 36) return slot;
        return slot >= 27 ? slot - 27 : slot + 9;
    }
}
