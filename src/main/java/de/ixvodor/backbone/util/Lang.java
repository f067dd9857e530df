package de.ixvodor.backbone.util;

import de.ixvodor.backbone.Backbone;

import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.bukkit.configuration.file.FileConfiguration;

/**
 * Messages come from the language file named by server.backbone.language in the languages
 * folder. Keys missing from the file show the key itself, so a gap is visible but never fatal.
 */
public class Lang {

    private static final String FOLDER = "languages";
    private static final String[] BUNDLED = {"englisch.lang", "deutsch.lang"};
    private static final Pattern PLACEHOLDER = Pattern.compile("\\{([^{}]+)}");

    private static Backbone plugin;
    // Own reference, because DataManager.reloadAll and compactCache empty its cache. Volatile so
    // async callers (pre-login) see a finished reload; the loaded file is only ever read.
    private static volatile FileConfiguration messages;

    public static void init(Backbone pluginInstance) {
        plugin = pluginInstance;
        reload();
    }

    public static void reload() {
        if (plugin == null) return;
        // Restores a deleted bundled file instead of letting DataManager create it empty; like
        // DataManager, nothing is written once the plugin is uninstalled.
        for (String name : BUNDLED) {
            if (!DataManager.isUninstalled() && !DataManager.getFile(FOLDER, name).exists()) {
                plugin.saveResource(FOLDER + "/" + name, false);
            }
        }
        String name = DataManager.getConfig().getString("server.backbone.language", "englisch.lang");
        // Evicted first so the file is read from disk, not taken from DataManager's cache.
        DataManager.evictFromCache(FOLDER, name);
        messages = DataManager.getConfiguration(FOLDER, name);
    }

    public static String getRaw(String key) {
        FileConfiguration current = messages;
        // Before init (MessageReview, DataManager readers) there is no file yet: show the key.
        return current != null ? current.getString(key, key) : key;
    }

    public static List<String> getList(String key) {
        FileConfiguration current = messages;
        return current != null ? current.getStringList(key) : List.of();
    }

    public static String getPrefix() {
        return get("prefix");
    }

    /**
     * Colours the text before filling {name} placeholders from name/value pairs, in one pass, so
     * values stay literal: callers pass raw & codes on purpose to show them.
     */
    public static String get(String key, String... placeholders) {
        String text = PrefixManager.formatColors(getRaw(key));
        if (placeholders.length == 0) return text;
        Matcher matcher = PLACEHOLDER.matcher(text);
        StringBuilder out = new StringBuilder();
        while (matcher.find()) {
            String value = matcher.group();
            for (int i = 0; i + 1 < placeholders.length; i += 2) {
                if (placeholders[i].equals(matcher.group(1))) {
                    value = placeholders[i + 1] != null ? placeholders[i + 1] : "";
                    break;
                }
            }
            matcher.appendReplacement(out, Matcher.quoteReplacement(value));
        }
        return matcher.appendTail(out).toString();
    }
}
