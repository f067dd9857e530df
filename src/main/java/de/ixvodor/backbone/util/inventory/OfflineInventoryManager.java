package de.ixvodor.backbone.util.inventory;

import de.ixvodor.backbone.util.DataManager;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.PlayerInventory;

/**
 * Keeps a copy of each player's items in playerdata/inventories/<uuid>.yml (keys storage, armor,
 * offhand, enderchest, pending) so staff can view and edit them while the player is offline.
 * Offline edits are saved with pending = true and written into the real inventory at the next
 * join. All four parts are written with one save.
 */
public class OfflineInventoryManager {

    private static final String FOLDER = "playerdata.inventories";

    /**
     * Snapshot of the live items on join, quit and shutdown. It replaces any pending edit, which
     * JoinEvent applies right before this call.
     */
    public static void savePlayer(Player player) {
        if (player == null) return;
        PlayerInventory inv = player.getInventory();
        OfflinePlayerData data = new OfflinePlayerData(inv.getStorageContents(), inv.getArmorContents(),
                inv.getItemInOffHand(), player.getEnderChest().getContents());
        saveOfflineData(player.getUniqueId(), data, false);
    }

    /**
     * Never null: a player without a saved file gets empty full-size arrays. The file is not created
     * just by looking.
     */
    public static OfflinePlayerData loadPlayerData(UUID uuid) {
        String file = uuid != null ? uuid.toString() : null;
        if (file == null || !DataManager.fileExists(FOLDER, file)) {
            return new OfflinePlayerData(null, null, null, null);
        }
        FileConfiguration cfg = DataManager.getConfiguration(FOLDER, file);
        ItemStack offHand = cfg.get("offhand") instanceof ItemStack item ? item : null;
        return new OfflinePlayerData(readItems(cfg, "storage"), readItems(cfg, "armor"), offHand, readItems(cfg, "enderchest"));
    }

    public static void saveOfflineData(UUID uuid, OfflinePlayerData data, boolean markPending) {
        if (uuid == null || data == null) return;
        String file = uuid.toString();
        FileConfiguration cfg = DataManager.getConfiguration(FOLDER, file);
        cfg.set("storage", toList(data.getStorageContents()));
        cfg.set("armor", toList(data.getArmorContents()));
        cfg.set("offhand", OfflinePlayerData.copy(data.getOffHand()));
        cfg.set("enderchest", toList(data.getEnderChestContents()));
        cfg.set("pending", markPending);
        DataManager.saveConfiguration(FOLDER, file, cfg);
    }

    /**
     * Writes pending offline edits into the joining player's inventory, the same calls as the
     * online branch of InventoryClickEvent.applyGuiChangesToTarget plus the ender chest, then
     * clears the flag.
     */
    public static void applyPendingChanges(Player player) {
        if (player == null) return;
        String file = player.getUniqueId().toString();
        if (!DataManager.fileExists(FOLDER, file)) return;
        FileConfiguration cfg = DataManager.getConfiguration(FOLDER, file);
        if (!cfg.getBoolean("pending")) return;

        OfflinePlayerData data = loadPlayerData(player.getUniqueId());
        player.getInventory().setStorageContents(data.getStorageContents());
        player.getInventory().setArmorContents(data.getArmorContents());
        player.getInventory().setItemInOffHand(data.getOffHand());
        player.getEnderChest().setContents(data.getEnderChestContents());
        player.updateInventory();

        cfg.set("pending", false);
        DataManager.saveConfiguration(FOLDER, file, cfg);
    }

    /**
     * YAML gives the arrays back as lists with nulls for empty slots; anything that is not an item
     * counts as empty.
     */
    private static ItemStack[] readItems(FileConfiguration cfg, String key) {
        List<?> list = cfg.getList(key);
        if (list == null) return null;
        ItemStack[] items = new ItemStack[list.size()];
        for (int i = 0; i < items.length; i++) {
            if (list.get(i) instanceof ItemStack item) items[i] = item;
        }
        return items;
    }

    // Clones, so later in-place edits of the data object do not change the cached file.
    private static List<ItemStack> toList(ItemStack[] items) {
        List<ItemStack> list = new ArrayList<>(items.length);
        for (ItemStack item : items) list.add(OfflinePlayerData.copy(item));
        return list;
    }
}
