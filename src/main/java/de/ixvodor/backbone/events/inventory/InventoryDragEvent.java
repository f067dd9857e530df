/*
 * Validates drags into the inventory viewer and flags both viewer kinds as modified. If any
 * dragged raw slot inside the view is locked (41..53) or holds a placeholder, the whole drag is
 * cancelled; otherwise the sync runs next tick, as for clicks. Ender chest drags are only flagged
 * and are written when the view closes.
 */
package de.ixvodor.backbone.events.inventory;

import de.ixvodor.backbone.Backbone;
import de.ixvodor.backbone.commands.inventory.EnderchestViewSession;
import de.ixvodor.backbone.commands.inventory.InventoryViewSession;

import org.bukkit.Bukkit;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.inventory.ItemStack;

public class InventoryDragEvent implements Listener {

    @EventHandler(priority = EventPriority.HIGHEST)
    public void onInventoryDrag(org.bukkit.event.inventory.InventoryDragEvent event) {
        if (event.getInventory().getHolder() instanceof InventoryViewSession session) {
            for (int slot : event.getRawSlots()) {
                // Raw slots from 54 up are in the viewer's own inventory and carry no restriction.
                if (slot < 54) {
                    // 1. Sperrt das Ziehen in die Slots 41-53
                    if (slot >= 41 && slot <= 53) {
                        event.setCancelled(true);
                        return;
                    }

                    // 2. Verhindert das Ziehen auf Platzhalter-Slots
                    ItemStack currentItem = event.getInventory().getItem(slot);
                    // Unlike a click, a drag cannot fill an empty armor or offhand slot, because
                    // that slot's placeholder blocks it.
                    if (InventoryViewSession.isPlaceholder(currentItem)) {
                        event.setCancelled(true);
                        return;
                    }
                }
            }

            // 3. Speichert die Items im nächsten Tick
            session.markModified();
            Bukkit.getScheduler().runTask(Backbone.getInstance(), () ->
                    InventoryClickEvent.applyGuiChangesToTarget(session));
        } else if (event.getInventory().getHolder() instanceof EnderchestViewSession enderchestSession) {
            enderchestSession.markModified();
        }
    }
}
