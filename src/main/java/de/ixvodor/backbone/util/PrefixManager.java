package de.ixvodor.backbone.util;

import de.ixvodor.backbone.Backbone;
import de.ixvodor.backbone.ranks.Rank;
import de.ixvodor.backbone.ranks.RankManager;

import java.util.Locale;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;

/**
 * Custom prefixes and name colours per player, the tab-list name built from them, and the
 * project's colour translation. Prefix and colour are stored raw ("&c[VIP]", "&a&l") as
 * "<uuid>.prefix" / "<uuid>.namecolor" in the root playerdata.yml.
 */
public class PrefixManager {

    private static final String FOLDER = "";
    private static final String FILE = "playerdata.yml";
    private static final Pattern HEX_CODE = Pattern.compile("&#([0-9a-fA-F]{6})");
    private static final Pattern LEGACY_CODE = Pattern.compile("&([0-9a-fk-orA-FK-OR])");
    /** A valid code in either notation, hex first so "&#" is not read as a bad single code. */
    private static final Pattern ANY_CODE = Pattern.compile("[&§]#[0-9a-fA-F]{6}|[&§][0-9a-fk-orA-FK-OR]");
    private static final Pattern STRIP_CODE = Pattern.compile("(?i)[&§]#[0-9a-f]{6}|[&§][0-9a-fk-orx]");

    private static Backbone plugin;

    public static void init(Backbone pluginInstance) {
        plugin = pluginInstance;
        // Players already online (plugin reload) get their names at once.
        updateAllTabLists();
    }

    public static void shutdown() {
        // The decorated names belong to this plugin, so they go with it.
        if (Bukkit.getServer() != null) {
            for (Player p : Bukkit.getOnlinePlayers()) p.setPlayerListName(p.getName());
        }
        plugin = null;
    }

    // --- Switches (absent key = on, as CommandRegistryManager reads them) ---

    public static boolean isPrefixEnabled() {
        return !DataManager.getConfig().contains("prefix.enabled") || DataManager.getConfigBoolean("prefix.enabled");
    }

    public static boolean isNameColorEnabled() {
        return !DataManager.getConfig().contains("namecolor.enabled") || DataManager.getConfigBoolean("namecolor.enabled");
    }

    // --- Colours ---

    /**
     * "&x" becomes "§x" and "&#RRGGBB" becomes "§x§R§R§G§G§B§B". Thread-safe (used by Lang in the
     * async pre-login); a literal backslash-n is left for the callers that turn it into a line break.
     */
    public static String formatColors(String text) {
        if (text == null) return "";
        Matcher hex = HEX_CODE.matcher(text);
        StringBuilder sb = new StringBuilder();
        while (hex.find()) {
            StringBuilder rep = new StringBuilder("§x");
            for (char c : hex.group(1).toLowerCase(Locale.ROOT).toCharArray()) rep.append('§').append(c);
            hex.appendReplacement(sb, Matcher.quoteReplacement(rep.toString()));
        }
        hex.appendTail(sb);
        Matcher legacy = LEGACY_CODE.matcher(sb.toString());
        StringBuilder out = new StringBuilder();
        while (legacy.find()) {
            legacy.appendReplacement(out, "§" + legacy.group(1).toLowerCase(Locale.ROOT));
        }
        legacy.appendTail(out);
        return out.toString();
    }

    /**
     * Only the valid codes of the input, joined and written with '&' ("&a &l" gives "&a&l",
     * "Steve" gives ""), so what is stored is the raw form the commands show back.
     */
    public static String extractColorCodes(String input) {
        if (input == null) return "";
        Matcher m = ANY_CODE.matcher(input);
        StringBuilder sb = new StringBuilder();
        while (m.find()) sb.append('&').append(m.group().substring(1));
        return sb.toString();
    }

    /**
     * The staff titles are the admin prefix templates (prefix_cmd.suggestions.admin) without their
     * colours and brackets: what only admins are offered, others may not use. Returns the first
     * title found as a whole word in the colour-stripped prefix, ignoring case, or null.
     */
    public static String getBlockedStaffTitle(String prefix) {
        if (prefix == null || prefix.isBlank()) return null;
        String plain = STRIP_CODE.matcher(prefix).replaceAll("");
        for (String template : Lang.getList("prefix_cmd.suggestions.admin")) {
            String title = STRIP_CODE.matcher(template).replaceAll("")
                    .replaceAll("[^\\p{L}\\p{N} ]", " ").trim().replaceAll(" +", " ");
            if (title.isEmpty()) continue;
            Pattern word = Pattern.compile("(?<![\\p{L}\\p{N}])" + Pattern.quote(title) + "(?![\\p{L}\\p{N}])",
                    Pattern.CASE_INSENSITIVE | Pattern.UNICODE_CASE);
            if (word.matcher(plain).find()) return title;
        }
        return null;
    }

    // --- Prefix ---

    public static void setPrefix(UUID uuid, String raw) {
        if (uuid == null) return;
        DataManager.set(FOLDER, FILE, uuid + ".prefix", raw == null || raw.isBlank() ? null : raw);
        refresh(uuid);
    }

    public static void deletePrefix(Player player) {
        if (player != null) deletePrefix(player.getUniqueId());
    }

    public static void deletePrefix(UUID uuid) {
        if (uuid == null) return;
        DataManager.set(FOLDER, FILE, uuid + ".prefix", null);
        refresh(uuid);
    }

    public static boolean hasCustomPrefix(Player player) {
        return player != null && hasCustomPrefix(player.getUniqueId());
    }

    /** Only this one can be removed; an inherited rank prefix stays. */
    public static boolean hasCustomPrefix(UUID uuid) {
        return uuid != null && !getStored(uuid, "prefix").isEmpty();
    }

    public static boolean hasPrefix(Player player) {
        return player != null && hasPrefix(player.getUniqueId());
    }

    public static boolean hasPrefix(UUID uuid) {
        return !getRawPrefix(uuid).isBlank();
    }

    public static String getPrefix(Player player) {
        return player != null ? getPrefix(player.getUniqueId()) : "";
    }

    public static String getPrefix(UUID uuid) {
        return formatColors(getRawPrefix(uuid));
    }

    public static String getRawPrefix(Player player) {
        return player != null ? getRawPrefix(player.getUniqueId()) : "";
    }

    /**
     * The effective prefix, codes untranslated: the custom one while prefixes are on, otherwise
     * the rank's while ranks are on and ranks.use-rank-prefix holds; "" if none.
     */
    public static String getRawPrefix(UUID uuid) {
        if (uuid == null) return "";
        if (isPrefixEnabled()) {
            String custom = getStored(uuid, "prefix");
            if (!custom.isEmpty()) return custom;
        }
        if (RankManager.isRanksEnabled() && RankManager.isUseRankPrefixEnabled()) {
            Rank rank = RankManager.getRankOfPlayer(uuid);
            if (rank != null) return rank.getPrefix();
        }
        return "";
    }

    // --- Name colour ---

    public static void setNameColor(UUID uuid, String codes) {
        if (uuid == null) return;
        DataManager.set(FOLDER, FILE, uuid + ".namecolor", codes == null || codes.isBlank() ? null : codes);
        refresh(uuid);
    }

    public static void removeNameColor(Player player) {
        if (player != null) removeNameColor(player.getUniqueId());
    }

    public static void removeNameColor(UUID uuid) {
        if (uuid == null) return;
        DataManager.set(FOLDER, FILE, uuid + ".namecolor", null);
        refresh(uuid);
    }

    public static boolean hasNameColor(Player player) {
        return player != null && hasNameColor(player.getUniqueId());
    }

    public static boolean hasNameColor(UUID uuid) {
        return getNameColor(uuid) != null;
    }

    public static String getNameColor(Player player) {
        return player != null ? getNameColor(player.getUniqueId()) : null;
    }

    /** The stored raw codes ("&a&l", "&#FF5500"), or null if none or name colours are off. */
    public static String getNameColor(UUID uuid) {
        if (uuid == null || !isNameColorEnabled()) return null;
        String codes = getStored(uuid, "namecolor");
        return codes.isEmpty() ? null : codes;
    }

    public static String getFormattedNameColor(Player player) {
        return player != null ? getFormattedNameColor(player.getUniqueId()) : "";
    }

    public static String getFormattedNameColor(UUID uuid) {
        return formatColors(getNameColor(uuid));
    }

    // --- Display name and tab list ---

    /**
     * Prefix, a space, name colour (own, else the rank colour while ranks are on), name, reset.
     * Used for /msg and chat and as the tab-list name.
     */
    public static String formatPlayerName(Player player) {
        if (player == null) return "";
        UUID uuid = player.getUniqueId();
        String prefix = getPrefix(uuid).stripTrailing();
        String color = getFormattedNameColor(uuid);
        if (color.isEmpty() && RankManager.isRanksEnabled()) {
            Rank rank = RankManager.getRankOfPlayer(uuid);
            if (rank != null) color = formatColors(rank.getColor());
        }
        // The reset after the prefix keeps its colour off the name.
        return (prefix.isEmpty() ? "" : prefix + "§r ") + color + player.getName() + "§r";
    }

    public static void updateTabList(Player player) {
        if (player == null || !player.isOnline()) return;
        player.setPlayerListName(formatPlayerName(player));
    }

    public static void updateAllTabLists() {
        if (Bukkit.getServer() == null) return;
        for (Player p : Bukkit.getOnlinePlayers()) updateTabList(p);
    }

    private static String getStored(UUID uuid, String field) {
        String value = DataManager.getString(FOLDER, FILE, uuid + "." + field);
        return value != null ? value : "";
    }

    private static void refresh(UUID uuid) {
        if (Bukkit.getServer() == null) return;
        Player online = Bukkit.getPlayer(uuid);
        if (online != null) updateTabList(online);
    }
}
