// Stand-in for the Bukkit API (Backbone's stand-in server): tagged values stored on an item's meta.
package org.bukkit.persistence;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

import org.bukkit.NamespacedKey;

/**
 * Keeps values as given, unconverted; get and has only test the stored value's class.
 */
public class PersistentDataContainer {
    private final Map<NamespacedKey, Object> values = new LinkedHashMap<>();

    public <P, C> void set(NamespacedKey key, PersistentDataType<P, C> type, C value) {
        values.put(key, value);
    }

    public boolean has(NamespacedKey key, PersistentDataType<?, ?> type) {
        return type.complexType.isInstance(values.get(key));
    }

    public <P, C> C get(NamespacedKey key, PersistentDataType<P, C> type) {
        Object value = values.get(key);
        return type.complexType.isInstance(value) ? type.complexType.cast(value) : null;
    }

    public Set<NamespacedKey> getKeys() {
        return values.keySet();
    }
}
