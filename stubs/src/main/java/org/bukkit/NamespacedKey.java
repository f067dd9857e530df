// Stand-in for the Bukkit API (Backbone's stand-in server): a "namespace:key" identifier.
package org.bukkit;

import java.util.Locale;

import org.bukkit.plugin.Plugin;

public final class NamespacedKey {
    private final String namespace, key;

    private NamespacedKey(String namespace, String key) {
        this.namespace = namespace;
        this.key = key;
    }

    public NamespacedKey(Plugin plugin, String key) {
        this(plugin.getName().toLowerCase(Locale.ROOT), key.toLowerCase(Locale.ROOT));
    }

    // Without a namespace the key belongs to "minecraft"; an empty part makes the string invalid.
    public static NamespacedKey fromString(String string) {
        int colon = string.indexOf(':');
        String ns = colon < 0 ? "minecraft" : string.substring(0, colon);
        String key = string.substring(colon + 1);
        return ns.isEmpty() || key.isEmpty() ? null : new NamespacedKey(ns, key);
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof NamespacedKey k && k.namespace.equals(namespace) && k.key.equals(key);
    }

    @Override
    public int hashCode() {
        return toString().hashCode();
    }

    @Override
    public String toString() {
        return namespace + ":" + key;
    }
}
