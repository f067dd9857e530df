// Stand-in for the Bukkit API (Backbone's stand-in server): options of a YAML configuration.
package org.bukkit.configuration.file;

import java.util.Arrays;

public class YamlConfigurationOptions extends FileConfigurationOptions {

    // bStats calls these two with YamlConfigurationOptions as the declared return type.
    @Override
    public YamlConfigurationOptions copyDefaults(boolean value) {
        super.copyDefaults(value);
        return this;
    }

    public YamlConfigurationOptions header(String value) {
        setHeader(value == null ? null : Arrays.asList(value.split("\n")));
        return this;
    }
}
