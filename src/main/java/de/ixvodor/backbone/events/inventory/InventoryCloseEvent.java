/*
 * On close, writes pending changes from either viewer back to its target. Inventory views go
 * through InventoryClickEvent.applyGuiChangesToTarget. Ender chest views copy their 27 slots to
 * the online player's ender chest or into the stored offline data. Only sessions flagged modified
 * by the click or drag listeners are written.
 */
package de.ixvodor.backbone.events.inventory;

import de.ixvodor.backbone.commands.inventory.EnderchestViewSession;
import de.ixvodor.backbone.commands.inventory.InventoryViewSession;
import de.ixvodor.backbone.util.inventory.OfflineInventoryManager;
import de.ixvodor.backbone.util.inventory.OfflinePlayerData;

import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;

public class InventoryCloseEvent implements Listener {

    /**
     * MONITOR runs last, after every other listener has seen the close.
     */
    @EventHandler(priority = EventPriority.MONITOR)
    public void onInventoryClose(org.bukkit.event.inventory.InventoryCloseEvent event) {
        Inventory inv = event.getInventory();

        if (inv.getHolder() instanceof InventoryViewSession session) {
            if (session.isModified()) {
                InventoryClickEvent.applyGuiChangesToTarget(session);
            }
        }

        if (inv.getHolder() instanceof EnderchestViewSession session) {
            if (!session.isModified()) return;

            UUID targetId = session.getTargetUuid();
            // All 27 slots are copied, with empty ones as null, so slots cleared in the view are
            // cleared on the target too.
            ItemStack[] contents = new ItemStack[27];

            for (int i = 0; i < 27; i++) {
                contents[i] = inv.getItem(i);
            }

            Player targetPlayer = Bukkit.getPlayer(targetId);
            if (targetPlayer != null && targetPlayer.isOnline()) {
                targetPlayer.getEnderChest().setContents(contents);
            } else {
                OfflinePlayerData offData = OfflineInventoryManager.loadPlayerData(targetId);
                System.arraycopy(contents, 0, offData.getEnderChestContents(), 0, 27);
                OfflineInventoryManager.saveOfflineData(targetId, offData, true);
            }
        }
    }
}
