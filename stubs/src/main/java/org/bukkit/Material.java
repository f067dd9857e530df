// Stand-in for the Bukkit API (Backbone's stand-in server): item and block types.
package org.bukkit;

public enum Material {
    AIR, STONE, DIRT, DIAMOND, DIAMOND_SWORD, IRON_HELMET, IRON_BOOTS,
    SHIELD, BREAD, ARROW, ANVIL, CHEST, CRAFTING_TABLE, ENCHANTING_TABLE, SMITHING_TABLE, PLAYER_HEAD,
    GRAY_STAINED_GLASS_PANE, BLACK_STAINED_GLASS_PANE, RED_STAINED_GLASS_PANE;

    public boolean isAir() {
        return this == AIR;
    }
}
