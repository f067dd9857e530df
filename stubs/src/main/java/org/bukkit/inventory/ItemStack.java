// Stand-in for the Bukkit API (Backbone's stand-in server): a stack of items with optional meta.
package org.bukkit.inventory;

import java.util.LinkedHashMap;
import java.util.Map;

import org.bukkit.Material;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.inventory.meta.SkullMeta;

public class ItemStack {
    private final Material type;
    private int amount;
    private ItemMeta meta;

    public ItemStack(Material type) {
        this(type, 1);
    }

    public ItemStack(Material type, int amount) {
        this.type = type;
        this.amount = amount;
    }

    public Material getType() { return type; }
    public int getAmount() { return amount; }
    public void setAmount(int amount) { this.amount = amount; }

    @Override
    public ItemStack clone() {
        ItemStack copy = new ItemStack(type, amount);
        copy.meta = meta == null ? null : meta.clone();
        return copy;
    }

    // Meta with nothing set counts as no meta, as in Bukkit.
    public boolean hasItemMeta() {
        return meta != null && !meta.serialize().isEmpty();
    }

    // A copy: changes show only after setItemMeta. Air has no meta.
    public ItemMeta getItemMeta() {
        if (type.isAir()) return null;
        return meta != null ? meta.clone() : newMeta(type, Map.of());
    }

    public boolean setItemMeta(ItemMeta itemMeta) {
        meta = itemMeta == null ? null : itemMeta.clone();
        return true;
    }

    private static ItemMeta newMeta(Material type, Map<?, ?> data) {
        return type == Material.PLAYER_HEAD ? new SkullMeta(data) : new ItemMeta(data);
    }

    public boolean isSimilar(ItemStack other) {
        if (other == null) return false;
        if (other == this) return true;
        return type == other.type && hasItemMeta() == other.hasItemMeta() && (!hasItemMeta() || meta.equals(other.meta));
    }

    @Override
    public String toString() {
        Object name = meta == null ? null : meta.serialize().get("display-name");
        return type + " x" + amount + (name != null ? " \"" + name + "\"" : "");
    }

    // Same layout as Bukkit's serialized form: the amount only when not 1, the meta only when set.
    public Map<String, Object> serialize() {
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("==", "org.bukkit.inventory.ItemStack");
        data.put("type", type.name());
        if (amount != 1) data.put("amount", amount);
        if (hasItemMeta()) data.put("meta", meta.serialize());
        return data;
    }

    public static ItemStack deserialize(Map<String, Object> args) {
        Material type = Material.valueOf((String) args.get("type"));
        ItemStack item = new ItemStack(type, args.get("amount") instanceof Number n ? n.intValue() : 1);
        if (args.get("meta") instanceof Map<?, ?> m) item.meta = newMeta(type, m);
        return item;
    }
}
