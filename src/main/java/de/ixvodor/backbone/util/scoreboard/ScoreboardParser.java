/*
 * Renders a configured text line for one player, who may be null, into a finished scoreboard or
 * chat line. Brace placeholders are first replaced with live server, player, economy, rank, mute
 * and clock values. Then `<switch>` and `<if>` tags are resolved in alternating passes until a
 * pass changes nothing. A second placeholder pass follows, then color formatting through
 * PrefixManager and optional centering. Join and leave messages enter through
 * formatJoinLeaveMessage, which swaps prefix tokens and then runs the same parse; the only shared
 * state is static constants and a per-thread number format.
 */
package de.ixvodor.backbone.util.scoreboard;

import com.sun.management.OperatingSystemMXBean;

import de.ixvodor.backbone.ranks.Rank;
import de.ixvodor.backbone.ranks.RankManager;
import de.ixvodor.backbone.util.HideManager;
import de.ixvodor.backbone.util.Lang;
import de.ixvodor.backbone.util.MotdFormatter;
import de.ixvodor.backbone.util.PrefixManager;
import de.ixvodor.backbone.util.TpsTracker;
import de.ixvodor.backbone.util.automod.punish.MuteUtil;
import de.ixvodor.backbone.util.economy.EconomyManager;
import de.ixvodor.backbone.util.vault.VaultManager;

import java.lang.management.ManagementFactory;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.time.Instant;
import java.time.LocalDate;
import java.time.LocalTime;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.bukkit.Bukkit;
import org.bukkit.attribute.Attribute;
import org.bukkit.attribute.AttributeInstance;
import org.bukkit.entity.Player;

/**
 * Has only static members; every call recomputes its values, so results reflect the moment of the
 * call.
 */
public class ScoreboardParser {

    /* =========================
       INTERNE KONSTANTEN / CACHES
       ========================= */

    public static final ThreadLocal<DecimalFormat> CASH_FORMAT = ThreadLocal.withInitial(() -> new DecimalFormat("#,##0.00", new DecimalFormatSymbols(Locale.GERMANY)));
    /**
     * Day, month and year without zero padding. The zone is required because an Instant has no
     * calendar fields of its own; the JVM default zone is used.
     */
    private static final DateTimeFormatter DATE_FORMAT_MUTE = DateTimeFormatter.ofPattern("d.M.yyyy")
            .withZone(ZoneId.systemDefault());

    /**
     * Accepts <switch>, <switch 5> and <switch sec=5> (also time= or a bare =). The seconds are in
     * group 1 or 2. The content is either everything up to </switch> with no nested <switch
     * (group 3) or, where no </switch> follows, a run of items each ending in </s> (group 4). A
     * switch holding a closed switch is left for a later pass, once the inner one is resolved.
     */
    private static final Pattern SWITCH_PATTERN = Pattern.compile(
            "<switch(?:\\s+(?:sek|sec|time)?\\s*=\\s*(\\d+)|\\s+(\\d+))?>" +
                    "(?:((?:(?!<switch\\b).)*?)</switch>|(?!.*</switch>)((?:(?:(?!</?switch\\b).)*?</s>)+))",
            Pattern.DOTALL | Pattern.CASE_INSENSITIVE
    );

    /**
     * Group 1 is the left operand, which may not contain `>`, `=`, `<` or `!`. Group 2 is the
     * operator and group 3 is the right operand, which runs up to the next `>`. Group 4 is the
     * true branch and group 5 the optional false branch, introduced by `<else>`, `</else>`,
     * `<if=false>` or `</if=false>`. Branches cannot contain `<if`, so only innermost ifs match in
     * a pass. Example: `<if 8 < 10>low<else>ok</if>` yields left "8", op "<", right "10", and
     * resolves to "low".
     */
    private static final Pattern IF_PATTERN = Pattern.compile(
            "<if\\s+([^>=<!]+?)\\s*([><!=]=?|=)\\s*([^>]+?)>((?:(?!<if\\b).)*?)" +
                    "(?:<(?:/?else|/?if\\s*=\\s*false)>((?:(?!<if\\b).)*?)(?:</else>)?)?</if>",
            Pattern.DOTALL | Pattern.CASE_INSENSITIVE
    );

    /**
     * Line width that formatCentering centers against, in the units returned by
     * MotdFormatter.getPixelWidth.
     */
    private static final int SCOREBOARD_TARGET_PIXELS = 130;
    /**
     * Width counted per padding space when turning pixel padding into a number of spaces.
     */
    private static final int SPACE_PIXELS = 4;

    /**
     * Null when the platform bean is not the com.sun extension or the lookup throws; both CPU
     * helpers then report 0.
     */
    private static final OperatingSystemMXBean OS_BEAN;
    static {
        OperatingSystemMXBean found = null;
        try {
            java.lang.management.OperatingSystemMXBean b = ManagementFactory.getOperatingSystemMXBean();
            if (b instanceof OperatingSystemMXBean sun) found = sun;
        } catch (Throwable ignored) {}
        OS_BEAN = found;
    }

    /* =========================
       HELFERFUNKTIONEN (Performance-Stats)
       ========================= */

    public static double getProcessCpuLoad() {
        // Returns a percentage clamped to 0–100, for example a load of 0.237 gives 23.7. A
        // negative reading means the value is unavailable, so the process load falls back to the
        // system-wide load before giving up with 0.
        if (OS_BEAN == null) return 0.0;
        try {
            double v = OS_BEAN.getProcessCpuLoad();
            if (v < 0) v = OS_BEAN.getCpuLoad();
            if (v < 0) return 0.0;
            return Math.max(0.0, Math.min(100.0, v * 100.0));
        } catch (Throwable ignored) {
            return 0.0;
        }
    }

    public static double getSystemCpuLoad() {
        // Same scaling and clamping as getProcessCpuLoad, but reads the whole system's load only.
        if (OS_BEAN == null) return 0.0;
        try {
            double v = OS_BEAN.getCpuLoad();
            if (v < 0) return 0.0;
            return Math.max(0.0, Math.min(100.0, v * 100.0));
        } catch (Throwable ignored) {
            return 0.0;
        }
    }

    public static String getFormattedUptime() {
        try {
            // JVM uptime in milliseconds. Example: 93,784,000 ms is 93,784 s, which is 1 day with
            // remainder 7,384 s, or 2 h, so the result is "1d 2h". The same time without the day
            // would be shown as "2h 3m".
            long ms = ManagementFactory.getRuntimeMXBean().getUptime();
            long totalSeconds = ms / 1000;
            long days = totalSeconds / 86400;
            long hours = (totalSeconds % 86400) / 3600;
            long minutes = (totalSeconds % 3600) / 60;
            if (days > 0) return days + "d " + hours + "h";
            if (hours > 0) return hours + "h " + minutes + "m";
            // Seconds are only shown when the uptime is under an hour, as in "3m 4s".
            long seconds = totalSeconds % 60;
            return minutes + "m " + seconds + "s";
        } catch (Throwable ignored) {
            return "0m";
        }
    }

    /* =========================
       ÖFFENTLICHE API
       ========================= */

    public static String formatJoinLeaveMessage(String rawText, Player player) {
        // Null or empty input gives an empty string without touching any manager.
        if (rawText == null || rawText.isEmpty()) return "";

        String pluginPrefix = Lang.getPrefix();
        if (pluginPrefix == null || pluginPrefix.isEmpty()) {
            // Fallback prefix used when Lang has none configured; a trailing space is then ensured
            // so the spaced token variants below insert exactly one space.
            pluginPrefix = "§9[Backbone] ";
        }
        if (!pluginPrefix.endsWith(" ")) pluginPrefix += " ";
        String pluginPrefixTrimmed = pluginPrefix.trim();
        String customPlayerPrefix = (player != null) ? PrefixManager.getPrefix(player) : "";

        // Spaced variants are replaced before bare ones, so "{prefix} Hi" becomes the full prefix
        // plus "Hi" with one space, while a bare token gets the trimmed prefix. Here `{prefix}`
        // means the plugin prefix. Because this runs before parse, join and leave messages never
        // see the player's custom prefix that replacePlaceholders would put there.
        String prepared = rawText
                .replace("{playerPrefix}", customPlayerPrefix != null ? customPlayerPrefix : "")
                // Plugin prefix variants (with space then without space)
                .replace("{pluginPrefix} ", pluginPrefix)
                .replace("{pluginPrefix}", pluginPrefixTrimmed)
                .replace("{plugin_prefix} ", pluginPrefix)
                .replace("{plugin_prefix}", pluginPrefixTrimmed)
                .replace("{plugin-prefix} ", pluginPrefix)
                .replace("{plugin-prefix}", pluginPrefixTrimmed)
                .replace("{Plugin-Prefix} ", pluginPrefix)
                .replace("{Plugin-Prefix}", pluginPrefixTrimmed)
                .replace("{Plugin-Präfix} ", pluginPrefix)
                .replace("{Plugin-Präfix}", pluginPrefixTrimmed)
                .replace("{plugin-präfix} ", pluginPrefix)
                .replace("{plugin-präfix}", pluginPrefixTrimmed)
                // generic {prefix}
                .replace("{prefix} ", pluginPrefix)
                .replace("{prefix}", pluginPrefixTrimmed);

        return parse(prepared, player);
    }

    public static String parse(String rawText, Player player) {
        if (rawText == null || rawText.isEmpty()) return "";

        // Placeholders go first so that switch items and if conditions work on real values such as
        // "8" instead of "{health}".
        String parsed = replacePlaceholders(rawText, player);

        // Each pass peels off one nesting level: innermost switches, then innermost ifs. The loop
        // stops early once a pass changes nothing. Tags nested more than five levels deep stay in
        // the text as written.
        for (int i = 0; i < 5; i++) {
            boolean changed = false;

            if (parsed.contains("<switch")) {
                String afterSwitch = parseSwitch(parsed);
                if (!afterSwitch.equals(parsed)) {
                    parsed = afterSwitch;
                    changed = true;
                }
            }

            if (parsed.contains("<if")) {
                String afterIf = parseIf(parsed);
                if (!afterIf.equals(parsed)) {
                    parsed = afterIf;
                    changed = true;
                }
            }

            if (!changed) break;
        }

        // Runs a second replacement when braces remain, so tokens brought in by the first pass,
        // for example inside an inserted prefix or MOTD line, are also filled.
        if (parsed.contains("{")) {
            parsed = replacePlaceholders(parsed, player);
        }

        // Colors are applied only after the tags are resolved, so conditions compare plain values.
        parsed = PrefixManager.formatColors(parsed);

        // Either tag centers the whole resulting line, not just the tagged part.
        if (parsed.contains("<center>") || parsed.contains("</c>")) {
            parsed = formatCentering(parsed);
        }

        return parsed;
    }

    /* =========================
       INTERNE VERARBEITUNG
       ========================= */

    private static String replacePlaceholders(String text, Player player) {
        // Heap figures in MiB, where 1,048,576 bytes make one MiB. "Used" is the allocated heap
        // minus its free part, not measured against the maximum heap.
        Runtime rt = Runtime.getRuntime();
        long maxMb = rt.maxMemory() / 1048576;
        long totalMb = rt.totalMemory() / 1048576;
        long freeMb = rt.freeMemory() / 1048576;
        long usedMb = totalMb - freeMb;
        LocalDate today = LocalDate.now();
        LocalTime now = LocalTime.now();
        double tps = TpsTracker.getTps();
        // Locale.ROOT keeps a decimal point, for example 19.96 becomes "20.0", so `<if {tps} >=
        // 19.5>` compares cleanly in parseNumber.
        String tpsString = String.format(Locale.ROOT, "%.1f", tps);
        double cashVal = 0.0;
        String cashSymbol = EconomyManager.getCurrencySymbol();
        // The internal economy balance is used when it is enabled. Otherwise a finite Vault
        // balance wins, with the internal balance as fallback, and a non-blank Vault currency
        // symbol replaces the default symbol.
        if (player != null) {
            if (EconomyManager.isEconomyEnabled()) {
                cashVal = EconomyManager.getBalance(player.getUniqueId());
            } else {
                Double extBal = VaultManager.getExternalBalance(player);
                if (extBal != null && Double.isFinite(extBal)) {
                    cashVal = extBal;
                } else {
                    cashVal = EconomyManager.getBalance(player.getUniqueId());
                }
                String extSym = VaultManager.getExternalCurrencySymbol();
                if (extSym != null && !extSym.isBlank()) cashSymbol = extSym;
            }
        }
        // German grouping, so 1234.5 becomes "1.234,50"; parseNumber reads that back as 1234.5 in
        // conditions.
        String cashString = CASH_FORMAT.get().format(cashVal);
        String cashCirc = CASH_FORMAT.get().format(EconomyManager.getTotalCirculation());
        String worldName = (player != null && player.getWorld() != null) ? player.getWorld().getName() : "";
        String playerName = (player != null) ? player.getName() : "";
        String playerUuid = (player != null) ? player.getUniqueId().toString() : "";
        boolean isMuted = (player != null && MuteUtil.isMuted(player.getUniqueId()));
        String muteString = isMuted ? "true" : "false";
        // The default text is kept when the player is not muted or no mute info exists. A
        // permanent mute shows the localized word, and any other mute shows its end date.
        String muteUntilString = Lang.get("scoreboard.placeholder.mute-none");
        if (isMuted && player != null) {
            MuteUtil.MuteInfo info = MuteUtil.getMuteInfo(player.getUniqueId());
            if (info != null) {
                if (info.permanent()) {
                    muteUntilString = Lang.get("common.permanent");
                } else {
                    muteUntilString = DATE_FORMAT_MUTE.format(Instant.ofEpochMilli(info.until()));
                }
            }
        }
        // Both counts stay 0 when no server is present or the lookup throws. "players" counts only
        // those visible to this player.
        int slots = 0;
        int players = 0;
        try {
            if (Bukkit.getServer() != null) {
                slots = Bukkit.getMaxPlayers();
                players = HideManager.getVisibleOnlineCount(player);
            }
        } catch (Exception ignored) {}

        double cpuPercent = getProcessCpuLoad();
        String cpuString = String.format(Locale.ROOT, "%.1f", cpuPercent);
        // CPU is offered three ways: one decimal, a rounded integer, and the system-wide load.
        String cpuIntString = String.valueOf((int) Math.round(cpuPercent));
        String cpuSystemString = String.format(Locale.ROOT, "%.1f", getSystemCpuLoad());

        int ping = (player != null) ? player.getPing() : 0;
        // Health is rounded up, so 7.2 shows as 8. Max health falls back to 20 when the attribute
        // is missing or unreadable, and otherwise its value is cut to an int.
        int health = (player != null) ? (int) Math.ceil(player.getHealth()) : 0;
        int maxHealth = 20;
        if (player != null) {
            try {
                AttributeInstance attr = player.getAttribute(Attribute.MAX_HEALTH);
                if (attr != null) maxHealth = (int) attr.getValue();
            } catch (Throwable ignored) {}
        }
        // Without a player, food reads as 20 and level as 0.
        int food = (player != null) ? player.getFoodLevel() : 20;
        int level = (player != null) ? player.getLevel() : 0;
        String gamemode = (player != null && player.getGameMode() != null) ? player.getGameMode().name() : "";
        boolean isFlying = (player != null) && player.isFlying();

        // Block coordinates as text, left at "0" when no player or location is available.
        String x = "0";
        String y = "0";
        String z = "0";
        if (player != null) {
            try {
                if (player.getLocation() != null) {
                    x = String.valueOf(player.getLocation().getBlockX());
                    y = String.valueOf(player.getLocation().getBlockY());
                    z = String.valueOf(player.getLocation().getBlockZ());
                }
            } catch (Throwable ignored) {}
        }

        int worldPlayers = (player != null && player.getWorld() != null) ? HideManager.getVisibleWorldPlayerCount(player.getWorld(), player) : 0;
        String rankName = "";
        String rankPrefix = "";
        String customPrefix = "";
        String nameColor = "";
        if (player != null) {
            try {
                // The plugin's own rank is used when ranks are enabled or Vault is absent. Any
                // field still empty afterwards is filled from Vault. Failures leave the fields
                // empty rather than aborting the line.
                Rank rank = RankManager.getRankOfPlayer(player);
                if (rank != null && (RankManager.isRanksEnabled() || !VaultManager.isVaultAvailable())) {
                    rankName = safe(rank.getName());
                    rankPrefix = safe(rank.getPrefix());
                }
                if (rankName.isEmpty()) {
                    rankName = safe(VaultManager.getExternalRankName(player));
                }
                if (rankPrefix.isEmpty()) {
                    rankPrefix = safe(VaultManager.getExternalRankPrefix(player));
                }
            } catch (Throwable ignored) {}
            try {
                // A Vault player prefix is the fallback when PrefixManager gives none.
                customPrefix = safe(PrefixManager.getPrefix(player));
                if (customPrefix.isEmpty()) {
                    customPrefix = safe(VaultManager.getExternalPlayerPrefix(player));
                }
                nameColor = safe(PrefixManager.getNameColor(player));
            } catch (Throwable ignored) {}
        }

        String uptime = getFormattedUptime();
        String rawPluginPrefix = Lang.getPrefix();
        // Same fallback and trailing-space rule as formatJoinLeaveMessage, so both entry points
        // insert identical prefixes.
        String pluginPrefixFull = (rawPluginPrefix != null && !rawPluginPrefix.isEmpty()) ? rawPluginPrefix : "§9[Backbone] ";
        if (!pluginPrefixFull.endsWith(" ")) pluginPrefixFull += " ";
        String pluginPrefixTrimmed = pluginPrefixFull.trim();

        // Order matters only where one token is a prefix of another's spaced form: each spaced
        // plugin-prefix variant must come before its bare form. In this pass `{prefix}` is the
        // player's custom prefix. Clock tokens are zero-padded 24-hour values.
        return text
                .replace("{pluginPrefix} ", safe(pluginPrefixFull))
                .replace("{pluginPrefix}", safe(pluginPrefixTrimmed))
                .replace("{plugin_prefix} ", safe(pluginPrefixFull))
                .replace("{plugin_prefix}", safe(pluginPrefixTrimmed))
                .replace("{plugin-prefix} ", safe(pluginPrefixFull))
                .replace("{plugin-prefix}", safe(pluginPrefixTrimmed))
                .replace("{Plugin-Prefix} ", safe(pluginPrefixFull))
                .replace("{Plugin-Prefix}", safe(pluginPrefixTrimmed))
                .replace("{Plugin-Präfix} ", safe(pluginPrefixFull))
                .replace("{Plugin-Präfix}", safe(pluginPrefixTrimmed))
                .replace("{plugin-präfix} ", safe(pluginPrefixFull))
                .replace("{plugin-präfix}", safe(pluginPrefixTrimmed))
                .replace("{playerPrefix}", safe(customPrefix))
                .replace("{playername}", safe(playerName))
                .replace("{playeruuid}", safe(playerUuid))
                .replace("{freemb}", String.valueOf(freeMb))
                .replace("{usedmb}", String.valueOf(usedMb))
                .replace("{maxmb}", String.valueOf(maxMb))
                .replace("{slots}", String.valueOf(slots))
                .replace("{players}", String.valueOf(players))
                .replace("{online}", String.valueOf(players))
                .replace("{maxplayers}", String.valueOf(slots))
                .replace("{TPS}", safe(tpsString))
                .replace("{tps}", safe(tpsString))
                .replace("{cpu}", safe(cpuString))
                .replace("{cpu_int}", safe(cpuIntString))
                .replace("{cpu_system}", safe(cpuSystemString))
                .replace("{uptime}", safe(uptime))
                .replace("{ping}", String.valueOf(ping))
                .replace("{health}", String.valueOf(health))
                .replace("{maxhealth}", String.valueOf(maxHealth))
                .replace("{food}", String.valueOf(food))
                .replace("{level}", String.valueOf(level))
                .replace("{gamemode}", safe(gamemode))
                .replace("{fly}", isFlying ? "true" : "false")
                .replace("{x}", safe(x))
                .replace("{y}", safe(y))
                .replace("{z}", safe(z))
                .replace("{rank}", safe(rankName))
                .replace("{rankPrefix}", safe(rankPrefix))
                .replace("{prefix}", safe(customPrefix))
                .replace("{nameColor}", safe(nameColor))
                .replace("{world_players}", String.valueOf(worldPlayers))
                .replace("{cash}", safe(cashString))
                .replace("{cashSymbol}", safe(cashSymbol))
                .replace("{cashCirc}", safe(cashCirc))
                .replace("{worldName}", safe(worldName))
                .replace("{world}", safe(worldName))
                .replace("{mute}", safe(muteString))
                .replace("{muteUntil}", safe(muteUntilString))
                .replace("{motdLine1}", safe(MotdFormatter.getMotdLine(1)))
                .replace("{motdLine2}", safe(MotdFormatter.getMotdLine(2)))
                .replace("{day}", String.valueOf(today.getDayOfMonth()))
                .replace("{month}", String.valueOf(today.getMonthValue()))
                .replace("{year}", String.valueOf(today.getYear()))
                .replace("{hh}", now.format(DateTimeFormatter.ofPattern("HH")))
                .replace("{mm}", now.format(DateTimeFormatter.ofPattern("mm")))
                .replace("{ss}", now.format(DateTimeFormatter.ofPattern("ss")));
    }

    private static String safe(String value) {
        // Turns null into "" so that replace never receives null.
        return value != null ? value : "";
    }

    /**
     * The interval comes from group 1 or 2 and defaults to 5 s, with a minimum of 1. An oversized
     * number fails to parse and keeps 5. Items are chosen by wall-clock epoch seconds, so every
     * viewer sees the same item at the same time. Example: interval 5, three items, epoch second
     * 1000 gives 200 % 3 = 2, the third item.
     */
    private static String parseSwitch(String text) {
        Matcher matcher = SWITCH_PATTERN.matcher(text);
        StringBuilder sb = new StringBuilder();

        while (matcher.find()) {
            String secondsStr = matcher.group(1);
            if (secondsStr == null) secondsStr = matcher.group(2);
            int seconds = 5;
            if (secondsStr != null) {
                try {
                    seconds = Math.max(1, Integer.parseInt(secondsStr.trim()));
                } catch (NumberFormatException ignored) {}
            }

            String content = matcher.group(3);
            if (content == null) content = matcher.group(4);
            if (content == null) content = "";
            // A trailing `</s>` is dropped before splitting, so "a</s>b</s>" gives two items, not
            // a third empty one. Content without `</s>` is a single item.
            String trimmedContent = content.endsWith("</s>") ? content.substring(0, content.length() - 4) : content;
            String[] items = trimmedContent.split("</s>", -1);
            if (items.length == 0) {
                matcher.appendReplacement(sb, "");
                continue;
            }
            long currentSeconds = System.currentTimeMillis() / 1000;
            int index = (int) ((currentSeconds / seconds) % items.length);
            if (index < 0) index = 0;
            String selected = items[index];
            // Quoting keeps `$` and `\` in items literal instead of being read as group
            // references.
            matcher.appendReplacement(sb, Matcher.quoteReplacement(selected));
        }
        matcher.appendTail(sb);
        return sb.toString();
    }

    private static String parseIf(String text) {
        Matcher matcher = IF_PATTERN.matcher(text);
        StringBuilder sb = new StringBuilder();

        while (matcher.find()) {
            String left = cleanOperand(matcher.group(1));
            String op = matcher.group(2).trim();
            String right = cleanOperand(matcher.group(3));

            // Without an else branch the false result is empty, so a failed condition removes the
            // whole block.
            String trueText = matcher.group(4) != null ? matcher.group(4) : "";
            String falseText = matcher.group(5) != null ? matcher.group(5) : "";

            boolean conditionMet = evaluateCondition(left, op, right);
            String result = conditionMet ? trueText : falseText;
            matcher.appendReplacement(sb, Matcher.quoteReplacement(result));
        }
        matcher.appendTail(sb);
        return sb.toString();
    }

    /**
     * Removes one pair of matching quotes, so `'Admin'` becomes "Admin". A lone quote character is
     * kept as it is because of the length check.
     */
    private static String cleanOperand(String raw) {
        if (raw == null) return "";
        String s = raw.trim();
        if ((s.startsWith("\"") && s.endsWith("\"")) || (s.startsWith("'") && s.endsWith("'"))) {
            if (s.length() >= 2) return s.substring(1, s.length() - 1).trim();
        }
        return s;
    }

    private static boolean evaluateCondition(String left, String op, String right) {
        // If either side is "true" or "false", both sides are read as booleans. Any other text
        // then counts as false, so `<if yes = false>` holds. Booleans only support equality, and
        // other operators give false.
        boolean leftIsBool = left.equalsIgnoreCase("true") || left.equalsIgnoreCase("false");
        boolean rightIsBool = right.equalsIgnoreCase("true") || right.equalsIgnoreCase("false");
        if (leftIsBool || rightIsBool) {
            boolean leftVal = Boolean.parseBoolean(left);
            boolean rightVal = Boolean.parseBoolean(right);
            return switch (op) {
                case "=", "==" -> leftVal == rightVal;
                case "!=" -> leftVal != rightVal;
                default -> false;
            };
        }
        // Ordering operators work only when both sides are numbers. Equality allows a difference
        // below 0.0001, so "20.0" equals "20".
        Double leftNum = parseNumber(left);
        Double rightNum = parseNumber(right);
        if (leftNum != null && rightNum != null) {
            return switch (op) {
                case "=", "==" -> Math.abs(leftNum - rightNum) < 0.0001;
                case "!=" -> Math.abs(leftNum - rightNum) >= 0.0001;
                case "<" -> leftNum < rightNum;
                case ">" -> leftNum > rightNum;
                case "<=" -> leftNum <= rightNum;
                case ">=" -> leftNum >= rightNum;
                default -> false;
            };
        }
        // Text is compared ignoring case, and only with equality operators.
        return switch (op) {
            case "=", "==" -> left.equalsIgnoreCase(right);
            case "!=" -> !left.equalsIgnoreCase(right);
            default -> false;
        };
    }

    private static Double parseNumber(String str) {
        if (str == null || str.isBlank()) return null;
        // A `%` sign is dropped, so "45%" reads as 45. When both separators appear, the later one
        // is the decimal mark: "1.234,50" and "1,234.50" both give 1234.5. A comma alone is a
        // decimal mark, so "3,5" gives 3.5. Several dots are thousands separators, so "1.234.567"
        // gives 1234567, while a single dot stays decimal. Text that cannot be parsed gives null.
        String s = str.trim().replace("%", "");
        try {
            if (s.contains(".") && s.contains(",")) {
                if (s.indexOf('.') < s.indexOf(',')) {
                    s = s.replace(".", "").replace(",", ".");
                } else {
                    s = s.replace(",", "");
                }
            } else if (s.contains(",")) {
                s = s.replace(",", ".");
            } else {
                int firstDot = s.indexOf('.');
                int lastDot = s.lastIndexOf('.');
                if (firstDot != lastDot) {
                    s = s.replace(".", "");
                }
            }
            return Double.parseDouble(s);
        } catch (NumberFormatException e) {
            return null;
        }
    }

    private static String formatCentering(String text) {
        String clean = text.replace("<center>", "").replace("</c>", "");
        int pixelWidth = MotdFormatter.getPixelWidth(clean);
        // Half of the remaining width, counted in spaces. Example: width 70 gives (130 − 70) / 2 =
        // 30, and 30 / 4 = 7 spaces. A line wider than 130 gets none.
        int padding = Math.max(0, (SCOREBOARD_TARGET_PIXELS - pixelWidth) / 2);
        int spacesCount = padding / SPACE_PIXELS;
        return " ".repeat(spacesCount) + clean;
    }
}
