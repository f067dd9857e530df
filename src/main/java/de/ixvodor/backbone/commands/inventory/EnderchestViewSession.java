package de.ixvodor.backbone.commands.inventory;

import de.ixvodor.backbone.util.Lang;
import de.ixvodor.backbone.util.inventory.OfflineInventoryManager;

import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;
import org.bukkit.inventory.ItemStack;

/**
 * The ender chest of an offline player, shown as a 27-slot copy. Edits only mark it modified; the
 * close listener writes the slots back to the stored data (or to the live chest if the player has
 * come online).
 */
public class EnderchestViewSession implements InventoryHolder {

    private final UUID targetUuid;
    private final Inventory inventory;
    private boolean modified = false;

    public EnderchestViewSession(UUID targetUuid, String targetName) {
        this.targetUuid = targetUuid;
        // This session as the holder is how the inventory listeners recognise the view.
        this.inventory = Bukkit.createInventory(this, 27, Lang.get("enderchest.gui.title", "player", targetName));
        ItemStack[] contents = OfflineInventoryManager.loadPlayerData(targetUuid).getEnderChestContents();
        for (int i = 0; i < 27; i++) {
            inventory.setItem(i, contents[i]);
        }
    }

    @Override
    public Inventory getInventory() {
        return inventory;
    }

    public UUID getTargetUuid() {
        return targetUuid;
    }

    public boolean isModified() {
        return modified;
    }

    public void markModified() {
        this.modified = true;
    }
}
