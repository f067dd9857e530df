// Stand-in for the Bukkit API (Backbone's stand-in server): an item's display name, lore and tags.
package org.bukkit.inventory.meta;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.bukkit.NamespacedKey;
import org.bukkit.persistence.PersistentDataContainer;
import org.bukkit.persistence.PersistentDataType;

/**
 * Holds an item's display name, lore and tags, and copies and compares itself through serialize();
 * unlike Bukkit, where ItemMeta is an interface, this is a class, and tags are rebuilt only as
 * bytes.
 */
public class ItemMeta {
    private String displayName;
    private List<String> lore;
    private final PersistentDataContainer data = new PersistentDataContainer();

    // Built from the serialized form (an empty map gives empty meta).
    @SuppressWarnings("unchecked")
    public ItemMeta(Map<?, ?> values) {
        displayName = (String) values.get("display-name");
        if (values.get("lore") instanceof List<?> l) lore = new ArrayList<>((List<String>) l);
        if (values.get("persistent-data") instanceof Map<?, ?> m) {
            m.forEach((k, v) -> data.set(NamespacedKey.fromString(String.valueOf(k)), PersistentDataType.BYTE, ((Number) v).byteValue()));
        }
    }

    public void setDisplayName(String name) { displayName = name; }

    public boolean hasLore() { return lore != null && !lore.isEmpty(); }

    public List<String> getLore() { return lore == null ? null : new ArrayList<>(lore); }

    public void setLore(List<String> lore) { this.lore = lore == null ? null : new ArrayList<>(lore); }

    public PersistentDataContainer getPersistentDataContainer() { return data; }

    @Override
    public ItemMeta clone() {
        return new ItemMeta(serialize());
    }

    // Only what is set; an empty map means the meta is empty.
    public Map<String, Object> serialize() {
        Map<String, Object> out = new LinkedHashMap<>();
        if (displayName != null) out.put("display-name", displayName);
        if (lore != null) out.put("lore", new ArrayList<>(lore));
        if (!data.getKeys().isEmpty()) {
            Map<String, Object> tags = new LinkedHashMap<>();
            for (NamespacedKey key : data.getKeys()) tags.put(key.toString(), data.get(key, PersistentDataType.BYTE));
            out.put("persistent-data", tags);
        }
        return out;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof ItemMeta m && m.getClass() == getClass() && m.serialize().equals(serialize());
    }
}
