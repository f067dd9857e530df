/*
 * Creates and reads the AutoMod settings kept under the automod folder. initialize first runs
 * setupFiles to register defaults for config.yml and badwords.yml. It then logs whether the
 * enabled flag is set. The static getters hold no state of their own and pass each read to
 * DataManager on every call. setupFiles must run before the getters are relied on, because it is
 * what writes the default files to disk.
 */
package de.ixvodor.backbone.util.automod.core;

import de.ixvodor.backbone.Backbone;
import de.ixvodor.backbone.util.DataManager;
import de.ixvodor.backbone.util.PrefixManager;

import java.io.File;
import java.util.List;

import org.bukkit.configuration.file.FileConfiguration;

public class AutoMod {

    /**
     * File setup runs before the log line, so the enabled flag is read from a configuration that
     * already has its defaults registered.
     */
    public static void initialize() {
        setupFiles();

        Backbone.infoMsg("AutoMod is " + (isActive() ? "enabled and armed" : "not enabled and is inactive"));
    }

    private static void setupFiles() {
        File configFile = DataManager.getFile("automod", "config.yml");
        // Existence is recorded before the configuration is loaded, so the save decision below
        // reflects the disk state before loading.
        boolean isNewConfig = !configFile.exists();
        FileConfiguration automodConfig = DataManager.getConfiguration("automod", "config.yml");

        automodConfig.addDefault("settings.enabled", true);
        automodConfig.addDefault("settings.prefix", "&9[AutoMod]");
        automodConfig.addDefault("settings.chat.scan", true);
        automodConfig.addDefault("settings.chat.block-domains", true);
        automodConfig.addDefault("settings.chat.block-ips", true);
        automodConfig.addDefault("settings.chat.block-discord-invites", true);
        // Strike counts 1, 3, 5 and 8 are the only thresholds given defaults, and each maps to one
        // action name.
        automodConfig.addDefault("settings.chat.strikes.1.action", "WARN");
        automodConfig.addDefault("settings.chat.strikes.3.action", "MUTE");
        automodConfig.addDefault("settings.chat.strikes.5.action", "KICK");
        automodConfig.addDefault("settings.chat.strikes.8.action", "BAN");

        // AutoMod-Nachrichten
        automodConfig.addDefault("messages.automod.warn", "{automod_prefix} &rWarning: This message was flagged by AutoMod. &7Reason: &e{reason}");
        automodConfig.addDefault("messages.automod.mute", "{automod_prefix} &cYou were muted for {until} due to repeated violations! &7Reason: &e{reason}");
        automodConfig.addDefault("messages.automod.kick", "{automod_prefix}\n&cYou were kicked by AutoMod!\n&7Reason: &e{reason}");
        // The text block strips indentation and trailing blanks and has no final newline. It
        // therefore equals the matching built-in default in AutoModMessages, which is how an
        // untouched ban text is recognised as unchanged.
        automodConfig.addDefault("messages.automod.ban", """
                {automod_prefix}
                
                &c&lYou have been banned from the server!
                
                &7Reason: &e{reason}
                &7Remaining time: &c{until}""");

        // Manuelle Moderation (operator-basiert)
        automodConfig.addDefault("messages.manual.warn", "&cYou were warned by &e{operator}&c! &7Reason: &e{reason}");
        automodConfig.addDefault("messages.manual.mute", "&cYou were muted by &e{operator} &cfor {until}! &7Reason: &e{reason}");
        automodConfig.addDefault("messages.manual.kick", "&cYou were kicked by &e{operator}&c!\n&7Reason: &e{reason}");
        automodConfig.addDefault("messages.manual.ban", """
                &c&lYou have been banned from the server!
                
                &7Reason: &e{reason}
                &7Banned by: &e{operator}
                &7Remaining time: &c{until}""");

        // Chat Muted Notice
        automodConfig.addDefault("messages.chat-muted", "{automod_prefix} &cYou are currently muted. &7({until})");

        // copyDefaults makes Bukkit include the registered defaults in the configuration's values,
        // which is what lets the save below write them out.
        automodConfig.options().copyDefaults(true);
        // The file is saved only when it was missing or zero-length. An existing non-empty file is
        // left as it is on disk, so user edits survive, but default keys added here later are not
        // written into it.
        if (isNewConfig || configFile.length() == 0L) {
            DataManager.saveConfiguration("automod", "config.yml", automodConfig);
        }

        File wordsFile = DataManager.getFile("automod", "badwords.yml");
        boolean isNewWords = !wordsFile.exists();
        FileConfiguration wordsConfig = DataManager.getConfiguration("automod", "badwords.yml");
        // The default word list is subject to the same save rule as config.yml: it is written only
        // for a missing or empty file.
        wordsConfig.addDefault("blocked-words", List.of("hurensohn", "hs", "bastard", "arschloch", "wichser", "fotze", "schlampe", "hure", "nutte", "missgeburt", "spast", "spasti", "behindert", "schwuchtel", "kanake", "fuck", "bitch", "asshole", "motherfucker", "retard", "cunt", "whore", "slut", "kys"));
        wordsConfig.options().copyDefaults(true);
        if (isNewWords || wordsFile.length() == 0L) {
            DataManager.saveConfiguration("automod", "badwords.yml", wordsConfig);
        }
    }

    public static boolean isActive() {
        return DataManager.getBoolean("automod", "config.yml", "settings.enabled");
    }

    public static boolean isChatActive() {
        return DataManager.getBoolean("automod", "config.yml", "settings.chat.scan");
    }

    /**
     * The allow getters invert their block flag, so block-domains set to true makes this return
     * false; the same holds for IPs and invites.
     */
    public static boolean areDomainsAllowed() {
        return !DataManager.getBoolean("automod", "config.yml", "settings.chat.block-domains");
    }

    public static boolean areIpsAllowed() {
        return !DataManager.getBoolean("automod", "config.yml", "settings.chat.block-ips");
    }

    public static boolean areDiscordInvitesAllowed() {
        return !DataManager.getBoolean("automod", "config.yml", "settings.chat.block-discord-invites");
    }

    public static String getPrefix() {
        String raw = DataManager.getString("automod", "config.yml", "settings.prefix");
        // Falls back to the built-in prefix text when the key yields null, then translates its
        // colour codes.
        return PrefixManager.formatColors(raw != null ? raw : "&9[AutoMod]");
    }

    public static List<String> getBlockedWords() {
        return DataManager.getStringList("automod", "badwords.yml", "blocked-words");
    }
}
