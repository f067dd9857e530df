// Stand-in for the Bukkit API (Backbone's stand-in server): a configuration section addressed by dotted paths.
package org.bukkit.configuration;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.bukkit.Location;
import org.bukkit.inventory.ItemStack;

/**
 * Each section keeps its values in a LinkedHashMap, and nested sections share one root whose
 * defaults tree answers reads that miss. In Bukkit, ConfigurationSection is an interface that
 * MemorySection implements; here it is the class itself, and the path separator is always '.',
 * with no option to change it.
 */
public class ConfigurationSection {
    private final Map<String, Object> map = new LinkedHashMap<>();
    private final ConfigurationSection root;
    private final String path;
    // Only the root holds the defaults; they form a separate tree without defaults of its own.
    private ConfigurationSection defaults;

    protected ConfigurationSection() {
        this.root = this;
        this.path = "";
    }

    private ConfigurationSection(ConfigurationSection root, String path) {
        this.root = root;
        this.path = path;
    }

    // Overridden by FileConfiguration, whose options decide whether defaults count as set.
    protected boolean copyDefaults() {
        return false;
    }

    public Set<String> getKeys(boolean deep) {
        Set<String> keys = new LinkedHashSet<>();
        ConfigurationSection def = defaultSection();
        if (def != null && root.copyDefaults()) keys.addAll(def.getKeys(deep));
        collectKeys(keys, this, "", deep);
        return keys;
    }

    // Like Bukkit, a deep listing holds the section keys themselves as well as their leaves.
    private static void collectKeys(Set<String> out, ConfigurationSection s, String prefix, boolean deep) {
        for (Map.Entry<String, Object> e : s.map.entrySet()) {
            out.add(prefix + e.getKey());
            if (deep && e.getValue() instanceof ConfigurationSection c) collectKeys(out, c, prefix + e.getKey() + ".", true);
        }
    }

    public boolean contains(String path) {
        return get(path) != null;
    }

    public boolean isSet(String path) {
        return root.copyDefaults() ? contains(path) : get(path, null) != null;
    }

    public boolean isString(String path) {
        return get(path) instanceof String;
    }

    public boolean isConfigurationSection(String path) {
        return get(path) instanceof ConfigurationSection;
    }

    public Object get(String path) {
        return get(path, getDefault(path));
    }

    public Object get(String path, Object def) {
        if (path.isEmpty()) return this;
        ConfigurationSection s = this;
        int dot;
        while ((dot = path.indexOf('.')) >= 0) {
            if (!(s.map.get(path.substring(0, dot)) instanceof ConfigurationSection child)) return def;
            s = child;
            path = path.substring(dot + 1);
        }
        Object value = s.map.get(path);
        return value == null ? def : value;
    }

    // A null value removes the key; missing sections on the way are created.
    public void set(String path, Object value) {
        ConfigurationSection s = this;
        int dot;
        while ((dot = path.indexOf('.')) >= 0) {
            String key = path.substring(0, dot);
            ConfigurationSection child = s.map.get(key) instanceof ConfigurationSection c ? c : null;
            if (child == null) {
                if (value == null) return;
                child = new ConfigurationSection(root, s.childPath(key));
                s.map.put(key, child);
            }
            s = child;
            path = path.substring(dot + 1);
        }
        if (value == null) s.map.remove(path);
        else s.map.put(path, value);
    }

    public void addDefault(String path, Object value) {
        if (root.defaults == null) root.defaults = new ConfigurationSection();
        root.defaults.set(childPath(path), value);
    }

    public ConfigurationSection getConfigurationSection(String path) {
        Object value = get(path, null);
        if (value != null) return value instanceof ConfigurationSection c ? c : null;
        // As in Bukkit, a section that exists only in the defaults is created on first access.
        return getDefault(path) instanceof ConfigurationSection ? createSection(path) : null;
    }

    public String getString(String path) {
        Object value = get(path);
        // Unlike Bukkit, which returns toString() of any non-null value, a list, map or section
        // gives null here, or def in the overload below.
        return isScalar(value) ? String.valueOf(value) : null;
    }

    public String getString(String path, String def) {
        Object value = get(path, def);
        return isScalar(value) ? String.valueOf(value) : def;
    }

    public int getInt(String path) { return get(path) instanceof Number n ? n.intValue() : 0; }
    public int getInt(String path, int def) { return get(path, def) instanceof Number n ? n.intValue() : def; }
    public long getLong(String path) { return get(path) instanceof Number n ? n.longValue() : 0L; }
    public long getLong(String path, long def) { return get(path, def) instanceof Number n ? n.longValue() : def; }
    public double getDouble(String path) { return get(path) instanceof Number n ? n.doubleValue() : 0D; }
    public double getDouble(String path, double def) { return get(path, def) instanceof Number n ? n.doubleValue() : def; }
    public boolean getBoolean(String path) { return get(path) instanceof Boolean b && b; }
    public boolean getBoolean(String path, boolean def) { return get(path, def) instanceof Boolean b ? b : def; }

    public Location getLocation(String path) {
        return get(path) instanceof Location l ? l : null;
    }

    public List<?> getList(String path) {
        return get(path) instanceof List<?> l ? l : null;
    }

    // Scalars are turned into strings; nulls, sections and maps in the list are skipped (as in Bukkit).
    public List<String> getStringList(String path) {
        List<String> result = new ArrayList<>();
        List<?> list = getList(path);
        if (list != null) for (Object o : list) if (isScalar(o)) result.add(String.valueOf(o));
        return result;
    }

    public List<Map<?, ?>> getMapList(String path) {
        List<Map<?, ?>> result = new ArrayList<>();
        List<?> list = getList(path);
        if (list != null) for (Object o : list) if (o instanceof Map<?, ?> m) result.add(m);
        return result;
    }

    private static boolean isScalar(Object o) {
        return o instanceof String || o instanceof Number || o instanceof Boolean || o instanceof Character;
    }

    private ConfigurationSection createSection(String path) {
        ConfigurationSection section = new ConfigurationSection(root, childPath(path));
        set(path, section);
        return section;
    }

    private String childPath(String key) {
        return path.isEmpty() ? key : path + "." + key;
    }

    private Object getDefault(String path) {
        return root.defaults == null ? null : root.defaults.get(childPath(path), null);
    }

    private ConfigurationSection defaultSection() {
        return root.defaults == null ? null
                : root.defaults.get(path, null) instanceof ConfigurationSection d ? d : null;
    }

    // --- conversion to and from the plain maps and lists a YAML library reads and writes ---

    // Sections become maps (merged over their defaults when copyDefaults is on), stored objects
    // become maps with a "==" type key like Bukkit's, arrays become lists.
    protected Map<String, Object> toMap() {
        Map<String, Object> out = new LinkedHashMap<>();
        ConfigurationSection def = defaultSection();
        if (def != null && root.copyDefaults()) def.map.forEach((k, v) -> out.put(k, toPlain(v)));
        map.forEach((k, v) -> out.put(k, toPlain(v)));
        return out;
    }

    /**
     * Only sections, ItemStack and Location are converted here; any other
     * ConfigurationSerializable passes through unchanged, whereas Bukkit writes every such object
     * as a map with a "==" type key.
     */
    private static Object toPlain(Object v) {
        if (v instanceof ConfigurationSection s) return s.toMap();
        if (v instanceof ItemStack item) return toPlain(item.serialize());
        if (v instanceof Location loc) return loc.serialize();
        if (v instanceof Object[] array) v = Arrays.asList(array);
        if (v instanceof Collection<?> c) {
            List<Object> out = new ArrayList<>();
            for (Object e : c) out.add(toPlain(e));
            return out;
        }
        if (v instanceof Map<?, ?> m) {
            Map<Object, Object> out = new LinkedHashMap<>();
            m.forEach((k, x) -> out.put(k, toPlain(x)));
            return out;
        }
        return v;
    }

    // Replaces the content with the given tree; nested maps become sections, maps inside lists stay
    // maps. Nothing changes when a stored object cannot be read (IllegalArgumentException).
    protected void replaceWith(Map<?, ?> data) {
        Object values = fromPlain(data);
        map.clear();
        fill((Map<?, ?>) values);
    }

    private void fill(Map<?, ?> values) {
        values.forEach((k, v) -> {
            if (v instanceof Map<?, ?> m) createSection(String.valueOf(k)).fill(m);
            else set(String.valueOf(k), v);
        });
    }

    @SuppressWarnings("unchecked")
    private static Object fromPlain(Object o) {
        if (o instanceof List<?> list) {
            List<Object> out = new ArrayList<>();
            for (Object e : list) out.add(fromPlain(e));
            return out;
        }
        if (!(o instanceof Map<?, ?> m)) return o;
        Map<Object, Object> out = new LinkedHashMap<>();
        m.forEach((k, v) -> out.put(k, fromPlain(v)));
        Object type = out.get("==");
        if (type == null) return out;
        Map<String, Object> args = (Map<String, Object>) (Map<?, ?>) out;
        // Only Location and ItemStack are known here; Bukkit deserializes every class registered
        // with ConfigurationSerialization, so any other type key fails here with this exception.
        return switch (String.valueOf(type)) {
            case "org.bukkit.Location" -> Location.deserialize(args);
            case "org.bukkit.inventory.ItemStack" -> ItemStack.deserialize(args);
            default -> throw new IllegalArgumentException("Specified class does not exist ('" + type + "')");
        };
    }
}
