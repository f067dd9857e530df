// Stand-in for the Bukkit API (Backbone's stand-in server): a click in an open inventory view; raw slots count the top inventory first.
package org.bukkit.event.inventory;

import org.bukkit.entity.HumanEntity;
import org.bukkit.event.Cancellable;
import org.bukkit.inventory.InventoryView;
import org.bukkit.inventory.ItemStack;

/**
 * Unlike Bukkit, the constructor takes no slot type, and cancellation is a plain flag rather than
 * an allow or deny result.
 */
public class InventoryClickEvent extends InventoryEvent implements Cancellable {
    private final int rawSlot;
    private final ClickType click;
    private final InventoryAction action;
    private boolean cancel;

    public InventoryClickEvent(InventoryView view, int rawSlot, ClickType click, InventoryAction action) {
        super(view);
        this.rawSlot = rawSlot;
        this.click = click;
        this.action = action;
    }

    public int getRawSlot() {
        return rawSlot;
    }

    public ClickType getClick() {
        return click;
    }

    public InventoryAction getAction() {
        return action;
    }

    public boolean isShiftClick() {
        return click == ClickType.SHIFT_LEFT || click == ClickType.SHIFT_RIGHT;
    }

    public HumanEntity getWhoClicked() {
        return transaction.getPlayer();
    }

    public ItemStack getCurrentItem() {
        return transaction.getInventory(rawSlot).getItem(transaction.convertSlot(rawSlot));
    }

    public ItemStack getCursor() {
        return transaction.getCursor();
    }

    @Override
    public boolean isCancelled() {
        return cancel;
    }

    public void setCancelled(boolean cancel) {
        this.cancel = cancel;
    }
}
