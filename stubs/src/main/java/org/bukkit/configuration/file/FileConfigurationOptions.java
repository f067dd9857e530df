// Stand-in for the Bukkit API (Backbone's stand-in server): options of a file configuration.
package org.bukkit.configuration.file;

import java.util.ArrayList;
import java.util.List;

public class FileConfigurationOptions {
    List<String> header = new ArrayList<>();
    boolean copyDefaults;

    public FileConfigurationOptions setHeader(List<String> value) {
        header = value == null ? new ArrayList<>() : new ArrayList<>(value);
        return this;
    }

    public FileConfigurationOptions copyDefaults(boolean value) {
        copyDefaults = value;
        return this;
    }
}
