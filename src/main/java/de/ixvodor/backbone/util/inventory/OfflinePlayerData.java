package de.ixvodor.backbone.util.inventory;

import org.bukkit.inventory.ItemStack;

/**
 * A saved copy of a player's items. The arrays always have the full Bukkit sizes (storage 36 with
 * hotbar 0-8 and main 9-35, armour 4 from boots to helmet, ender chest 27), because the GUI code
 * copies into them in place.
 */
public class OfflinePlayerData {

    static final int STORAGE_SIZE = 36;
    static final int ARMOR_SIZE = 4;
    static final int ENDER_CHEST_SIZE = 27;

    private final ItemStack[] storageContents;
    private final ItemStack[] armorContents;
    private ItemStack offHand;
    private final ItemStack[] enderChestContents;

    OfflinePlayerData(ItemStack[] storageContents, ItemStack[] armorContents, ItemStack offHand, ItemStack[] enderChestContents) {
        this.storageContents = copy(storageContents, STORAGE_SIZE);
        this.armorContents = copy(armorContents, ARMOR_SIZE);
        this.offHand = copy(offHand);
        this.enderChestContents = copy(enderChestContents, ENDER_CHEST_SIZE);
    }

    /** The backing array: changes to it are part of the data. */
    public ItemStack[] getStorageContents() {
        return storageContents;
    }

    public ItemStack[] getArmorContents() {
        return armorContents;
    }

    public ItemStack getOffHand() {
        return offHand;
    }

    public void setOffHand(ItemStack offHand) {
        this.offHand = offHand;
    }

    public ItemStack[] getEnderChestContents() {
        return enderChestContents;
    }

    /**
     * Copies into an array of exactly the given size, cloning each item, so the snapshot shares no
     * item objects with a live inventory or with the cached file.
     */
    static ItemStack[] copy(ItemStack[] source, int size) {
        ItemStack[] result = new ItemStack[size];
        if (source == null) return result;
        for (int i = 0; i < Math.min(size, source.length); i++) {
            result[i] = copy(source[i]);
        }
        return result;
    }

    static ItemStack copy(ItemStack item) {
        return item == null ? null : item.clone();
    }
}
