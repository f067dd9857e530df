/*
 * Builds player-facing AutoMod texts for warn, mute, kick, ban and the muted-chat notice, each in
 * an automatic and a manual operator variant. Every public getter chooses a config key and a Lang
 * key. getTemplate then resolves the template text, and format fills in its placeholders. A config
 * value is used as written only when it is non-blank and differs from every built-in default;
 * otherwise the Lang text is used, so localisation applies until a message is customised. format
 * reads the clock on each call and keeps no state.
 */
package de.ixvodor.backbone.util.automod.message;

import de.ixvodor.backbone.util.DataManager;
import de.ixvodor.backbone.util.Lang;
import de.ixvodor.backbone.util.PrefixManager;
import de.ixvodor.backbone.util.automod.core.AutoMod;
import de.ixvodor.backbone.util.automod.punish.MuteUtil;

import java.time.LocalTime;
import java.time.format.DateTimeFormatter;
import java.util.Set;

/**
 * Zentraler Manager für alle AutoMod-Nachrichten (Warn, Mute, Kick, Ban, Chat-Muted).
 * Liest Templates aus automod/config.yml (benutzerdefiniert) oder Lang-Dateien als Fallback.
 *
 * <p>Schema {@code messages.automod.*} / {@code messages.manual.*}.</p>
 */
public class AutoModMessages {

    /**
     * Templates and the prefix both come from the same config.yml that AutoMod.setupFiles seeds.
     */
    private static final String FOLDER = "automod";
    private static final String FILE = "config.yml";

    /**
     * Separate two-digit formatters supply the current hour on a 24-hour clock, the minute and the
     * second for the {HH}, {mm} and {ss} placeholders.
     */
    private static final DateTimeFormatter TIME_HH = DateTimeFormatter.ofPattern("HH");
    private static final DateTimeFormatter TIME_MM = DateTimeFormatter.ofPattern("mm");
    private static final DateTimeFormatter TIME_SS = DateTimeFormatter.ofPattern("ss");

    /**
     * Matching is an exact string comparison, so a value changed by even one character or a space
     * counts as custom and stops the Lang fallback. English and German stock texts, plus alternate
     * spellings, are all listed so that either language's unedited text is still treated as a
     * default.
     */
    private static final Set<String> BUILTIN_DEFAULT_TEMPLATES = Set.of(
            // Englische Standardwerte.
            "{automod_prefix} &rWarning: This message was flagged by AutoMod. &7Reason: &e{reason}",
            "{automod_prefix} &cYou were muted for {until} due to repeated violations! &7Reason: &e{reason}",
            "{automod_prefix}\n&cYou were kicked by AutoMod!\n&7Reason: &e{reason}",
            "{automod_prefix}\n\n&c&lYou have been banned from the server!\n\n&7Reason: &e{reason}\n&7Remaining time: &c{until}",
            "&cYou were warned by &e{operator}&c! &7Reason: &e{reason}",
            "&cYou were muted by &e{operator} &cfor {until}! &7Reason: &e{reason}",
            "&cYou were kicked by &e{operator}&c!\n&7Reason: &e{reason}",
            "&cYou were kicked by &e{operator}!\n&7Reason: &e{reason}",
            "&c&lYou have been banned from the server!\n\n&7Reason: &e{reason}\n&7Banned by: &e{operator}\n&7Remaining time: &c{until}",
            "{automod_prefix} &cYou are currently muted. &7({until})",
            // Deutsche Standardwerte.
            "{automod_prefix} &rVerwarnung: Diese Nachricht wurde von AutoMod markiert. &7Grund: &e{reason}",
            "{automod_prefix} &cDu wurdest aufgrund wiederholter Verstöße für {until} gemutet! &7Grund: &e{reason}",
            "{automod_prefix}\n&cDu wurdest vom AutoMod gekickt!\n&7Grund: &e{reason}",
            "{automod_prefix}\n\n&c&lDu wurdest vom Server gebannt!\n\n&7Grund: &e{reason}\n&7Verbleibende Zeit: &c{until}",
            "&cDu wurdest von &e{operator} &cverwarnt! &7Grund: &e{reason}",
            "&cDu wurdest von &e{operator} &cfür {until} gemutet! &7Grund: &e{reason}",
            "&cDu wurdest von &e{operator} &cgekickt!\n&7Grund: &e{reason}",
            "&c&lDu wurdest vom Server gebannt!\n\n&7Grund: &e{reason}\n&7Gebannt von: &e{operator}\n&7Verbleibende Zeit: &c{until}",
            "{automod_prefix} &cDu bist momentan gemuted. &7({until})",
            // Schreibvariante mit "gemutet".
            "{automod_prefix} &cDu bist momentan gemutet. &7({until})"
    );

    /**
     * Warn passes 0L as the deadline, so {until} renders as N/A and the time parts as 00.
     */
    public static String getWarnMessage(String playerName, String reason, String operator, boolean isAutoMod) {
        String key = isAutoMod ? "messages.automod.warn" : "messages.manual.warn";
        String langKey = isAutoMod ? "automod.messages.automod.warn" : "automod.messages.manual.warn";
        String template = getTemplate(key, langKey);
        return format(template, playerName, reason, operator, 0L);
    }

    /**
     * untilMillis is an absolute epoch-millisecond deadline, or -1 for permanent, as interpreted
     * in format.
     */
    public static String getMuteMessage(String playerName, String reason, String operator, boolean isAutoMod, long untilMillis) {
        String key = isAutoMod ? "messages.automod.mute" : "messages.manual.mute";
        String langKey = isAutoMod ? "automod.messages.automod.mute" : "automod.messages.manual.mute";
        String template = getTemplate(key, langKey);
        return format(template, playerName, reason, operator, untilMillis);
    }

    /**
     * Kick has no deadline either and passes 0L, giving N/A for {until}.
     */
    public static String getKickMessage(String playerName, String reason, String operator, boolean isAutoMod) {
        String key = isAutoMod ? "messages.automod.kick" : "messages.manual.kick";
        String langKey = isAutoMod ? "automod.messages.automod.kick" : "automod.messages.manual.kick";
        String template = getTemplate(key, langKey);
        return format(template, playerName, reason, operator, 0L);
    }

    public static String getBanMessage(String playerName, String reason, String operator, boolean isAutoMod, long untilMillis) {
        String key = isAutoMod ? "messages.automod.ban" : "messages.manual.ban";
        String langKey = isAutoMod ? "automod.messages.automod.ban" : "automod.messages.manual.ban";
        String template = getTemplate(key, langKey);
        return format(template, playerName, reason, operator, untilMillis);
    }

    /**
     * This message has no automatic or manual split, so one key serves both cases.
     */
    public static String getChatMutedMessage(String playerName, String reason, String operator, long untilMillis) {
        String key = "messages.chat-muted";
        String langKey = "automod.messages.chat-muted";
        String template = getTemplate(key, langKey);
        return format(template, playerName, reason, operator, untilMillis);
    }

    private static String getTemplate(String key, String langKey) {
        String val = DataManager.getString(FOLDER, FILE, key);
        // Leere Werte oder unveränderte eingebaute Standardwerte werden durch die lokalisierte Version ersetzt;
        // benutzerdefinierte Texte aus der Konfiguration bleiben erhalten.
        if (val == null || val.isBlank() || BUILTIN_DEFAULT_TEMPLATES.contains(val)) {
            // Whatever Lang returns is used as is; a null template later becomes an empty string
            // in format.
            return Lang.getRaw(langKey);
        }
        return val;
    }

    public static String format(String template, String playerName, String reason, String operator, long untilMillis) {
        if (template == null) return "";

        // The time is read once, in the system default zone, so {HH}, {mm} and {ss} all come from
        // the same instant.
        var now = LocalTime.now();
        String currentHH = now.format(TIME_HH);
        String currentMM = now.format(TIME_MM);
        String currentSS = now.format(TIME_SS);

        String prefix = AutoMod.getPrefix();
        // Blank or null inputs fall back: the prefix to the built-in text, the player and reason
        // to Lang entries, and the operator to the literal AutoMod.
        String safePrefix = (prefix == null || prefix.isBlank()) ? "&9[AutoMod]" : prefix;
        String safePlayer = (playerName == null || playerName.isBlank()) ? Lang.get("common.unknown") : playerName;
        String safeReason = (reason == null || reason.isBlank()) ? Lang.get("common.no-reason") : reason;
        String safeOperator = (operator == null || operator.isBlank()) ? "AutoMod" : operator;

        String untilFormatted;
        String untilHH;
        String untilMM;
        String untilSS;

        // -1 is the permanent marker and must be tested before the <= 0 branch, which would
        // otherwise catch it and show N/A.
        if (untilMillis == -1L) {
            untilFormatted = Lang.get("common.permanent");
            untilHH = Lang.get("common.permanent");
            untilMM = "00";
            untilSS = "00";
        } else if (untilMillis <= 0L) {
            untilFormatted = "N/A";
            untilHH = "00";
            untilMM = "00";
            untilSS = "00";
        } else {
            // A deadline already past clamps to zero remaining. Example: 3,725,000 ms left gives
            // 3725 s, so hours 1, minutes 125 / 60 = 2 and seconds 5, rendered 01, 02, 05. Hours
            // are not wrapped at 24, so 90,000 s gives 25.
            long remainingMillis = Math.max(0L, untilMillis - System.currentTimeMillis());
            long totalSeconds = remainingMillis / 1000L;
            long hours = totalSeconds / 3600L;
            long minutes = (totalSeconds % 3600L) / 60L;
            long seconds = totalSeconds % 60L;

            untilFormatted = MuteUtil.formatDuration(remainingMillis);
            untilHH = String.format("%02d", hours);
            untilMM = String.format("%02d", minutes);
            untilSS = String.format("%02d", seconds);
        }

        // Colour codes are translated only in the template and prefix, before substitution, so
        // values such as the reason or player name are inserted without colour translation.
        String formattedTemplate = PrefixManager.formatColors(template);
        String formattedPrefix = PrefixManager.formatColors(safePrefix);

        // Replacing {until} first does not disturb {until_HH} and its siblings, since {until} with
        // its closing brace is not a substring of them. Each time placeholder accepts both letter
        // cases, and {hh} still yields the 24-hour value.
        return formattedTemplate
                .replace("{automod_prefix}", formattedPrefix)
                .replace("{pluginPrefix}", formattedPrefix)
                .replace("{playername}", safePlayer)
                .replace("{operator}", safeOperator)
                .replace("{reason}", safeReason)
                .replace("{until}", untilFormatted)
                .replace("{until_HH}", untilHH)
                .replace("{until_hh}", untilHH)
                .replace("{until_mm}", untilMM)
                .replace("{until_MM}", untilMM)
                .replace("{until_ss}", untilSS)
                .replace("{until_SS}", untilSS)
                .replace("{HH}", currentHH)
                .replace("{hh}", currentHH)
                .replace("{mm}", currentMM)
                .replace("{ss}", currentSS);
    }
}
