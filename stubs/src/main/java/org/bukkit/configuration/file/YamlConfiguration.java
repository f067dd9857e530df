// Stand-in for the Bukkit API (Backbone's stand-in server): a configuration read from and written to YAML.
package org.bukkit.configuration.file;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.bukkit.configuration.InvalidConfigurationException;
import org.yaml.snakeyaml.DumperOptions;
import org.yaml.snakeyaml.LoaderOptions;
import org.yaml.snakeyaml.Yaml;
import org.yaml.snakeyaml.constructor.SafeConstructor;
import org.yaml.snakeyaml.error.YAMLException;
import org.yaml.snakeyaml.representer.Representer;

public class YamlConfiguration extends FileConfiguration {
    private final YamlConfigurationOptions options = new YamlConfigurationOptions();

    @Override
    public YamlConfigurationOptions options() {
        return options;
    }

    // A Yaml instance is not thread-safe, so each call gets its own.
    private static Yaml yaml() {
        DumperOptions dump = new DumperOptions();
        dump.setDefaultFlowStyle(DumperOptions.FlowStyle.BLOCK);
        dump.setIndent(2);
        dump.setAllowUnicode(true);
        LoaderOptions load = new LoaderOptions();
        load.setMaxAliasesForCollections(Integer.MAX_VALUE);
        return new Yaml(new SafeConstructor(load), new Representer(dump), dump, load);
    }

    @Override
    public String saveToString() {
        StringBuilder out = new StringBuilder();
        for (String line : options.header) out.append(line == null || line.isEmpty() ? "#" : "# " + line).append('\n');
        if (!options.header.isEmpty()) out.append('\n');
        Map<String, Object> data = toMap();
        // An empty configuration is an empty file, not "{}".
        if (!data.isEmpty()) out.append(yaml().dump(data));
        return out.toString();
    }

    @Override
    public void loadFromString(String contents) throws InvalidConfigurationException {
        Object data;
        try {
            data = yaml().load(contents);
        } catch (YAMLException e) {
            throw new InvalidConfigurationException(e);
        }
        if (data != null && !(data instanceof Map)) throw new InvalidConfigurationException("Top level is not a Map.");
        try {
            replaceWith(data == null ? Map.of() : (Map<?, ?>) data);
        } catch (IllegalArgumentException | ClassCastException e) {
            throw new InvalidConfigurationException(e);
        }
        // The comment lines at the top of the file are the header, kept for the next save.
        List<String> header = new ArrayList<>();
        for (String line : contents.split("\r?\n")) {
            if (!line.startsWith("#")) break;
            header.add(line.substring(line.startsWith("# ") ? 2 : 1));
        }
        options.setHeader(header);
    }

    // A missing file gives an empty configuration; an unreadable one too, after logging why.
    public static YamlConfiguration loadConfiguration(File file) {
        YamlConfiguration config = new YamlConfiguration();
        try {
            config.load(file);
        } catch (FileNotFoundException ignored) {
        } catch (IOException | InvalidConfigurationException e) {
            Logger.getLogger("Minecraft").log(Level.SEVERE, "Cannot load " + file, e);
        }
        return config;
    }
}
