// Stand-in for the Bukkit API (Backbone's stand-in server): the contents of a plugin.yml.
package org.bukkit.plugin;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.yaml.snakeyaml.Yaml;

/**
 * Reads a plugin.yml into the name, version, main class, authors and raw command and permission
 * maps, or takes the first three directly.
 */
public final class PluginDescriptionFile {
    private final String name;
    private final String version;
    private final String main;
    private final List<String> authors = new ArrayList<>();
    private final Map<String, Map<String, Object>> commands = new LinkedHashMap<>();
    private final Map<String, Map<String, Object>> permissions = new LinkedHashMap<>();

    @SuppressWarnings("unchecked")
    public PluginDescriptionFile(InputStream stream) {
        Map<String, Object> map = new Yaml().load(stream);
        // Unlike Bukkit, which rejects a plugin.yml lacking name, version or main, a missing key
        // here becomes the text "null".
        name = String.valueOf(map.get("name"));
        version = String.valueOf(map.get("version"));
        main = String.valueOf(map.get("main"));
        // Like Bukkit: "author" comes first, then the "authors" list.
        if (map.get("author") != null) authors.add(map.get("author").toString());
        if (map.get("authors") instanceof List<?> list) list.forEach(a -> authors.add(a.toString()));
        if (map.get("commands") instanceof Map<?, ?> c) {
            c.forEach((k, v) -> commands.put(k.toString(), v instanceof Map ? (Map<String, Object>) v : new LinkedHashMap<>()));
        }
        if (map.get("permissions") instanceof Map<?, ?> p) {
            p.forEach((k, v) -> permissions.put(k.toString(), v instanceof Map ? (Map<String, Object>) v : new LinkedHashMap<>()));
        }
    }

    public PluginDescriptionFile(String name, String version, String mainClass) {
        this.name = name;
        this.version = version;
        this.main = mainClass;
    }

    public String getName() {
        return name;
    }

    public String getVersion() {
        return version;
    }

    public String getMain() {
        return main;
    }

    public List<String> getAuthors() {
        return authors;
    }

    // Command name -> its keys (aliases, description, usage, permission).
    public Map<String, Map<String, Object>> getCommands() {
        return commands;
    }

    // Permission node -> its keys (default, children), as written in plugin.yml.
    public Map<String, Map<String, Object>> getPermissions() {
        return permissions;
    }
}
