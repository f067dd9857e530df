// Stand-in for the Bukkit API (Backbone's stand-in server): a configuration stored in a file.
package org.bukkit.configuration.file;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.configuration.InvalidConfigurationException;

/**
 * Saving creates missing parent folders and writes the text as UTF-8; loading reads the whole file
 * as UTF-8 into loadFromString, as Bukkit does.
 */
public abstract class FileConfiguration extends ConfigurationSection {

    public abstract FileConfigurationOptions options();

    @Override
    protected boolean copyDefaults() {
        return options().copyDefaults;
    }

    public void save(File file) throws IOException {
        File parent = file.getAbsoluteFile().getParentFile();
        if (parent != null) parent.mkdirs();
        Files.writeString(file.toPath(), saveToString(), StandardCharsets.UTF_8);
    }

    // A missing file throws FileNotFoundException, which loadConfiguration ignores, as in Bukkit.
    public void load(File file) throws IOException, InvalidConfigurationException {
        try (InputStream in = new FileInputStream(file)) {
            loadFromString(new String(in.readAllBytes(), StandardCharsets.UTF_8));
        }
    }

    public abstract String saveToString();

    public abstract void loadFromString(String contents) throws InvalidConfigurationException;
}
