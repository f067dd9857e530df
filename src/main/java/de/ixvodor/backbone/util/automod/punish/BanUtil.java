/*
 * Stores, checks and lifts player bans in a YAML store shared with HistoryUtil, keyed by player
 * UUID, under each player's "ban" section, and parses and formats the duration strings used for
 * temporary bans. Every ban and unban writes its fields through DataManager and then appends a
 * record through HistoryUtil.addEntry. A ban also kicks the player if they are online, using the
 * message built from the fields just stored. An until value of -1 marks a permanent ban. isBanned
 * expires timed bans lazily, so every query that goes through it may also write to the store.
 */
package de.ixvodor.backbone.util.automod.punish;

import de.ixvodor.backbone.util.DataManager;
import de.ixvodor.backbone.util.Lang;
import de.ixvodor.backbone.util.automod.message.AutoModMessages;

import java.time.Instant;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.bukkit.Bukkit;
import org.bukkit.OfflinePlayer;
import org.bukkit.entity.Player;

public class BanUtil {

    /**
     * Same folder and file names as HistoryUtil, so ban fields, strikes and history entries all
     * live under the same top-level UUID keys.
     */
    private static final String FOLDER = "automod";
    private static final String FILE = "playerdata.yml";
    /**
     * Uses the server's default time zone, so the same stored epoch value renders differently on
     * hosts configured with different zones.
     */
    private static final DateTimeFormatter DATE_FORMAT =
            DateTimeFormatter.ofPattern("dd.MM.yyyy HH:mm:ss").withZone(ZoneId.systemDefault());

    /**
     * Snapshot of the stored ban fields; permanent is derived from until == -1, while the
     * remaining-time methods compare against the clock at each call.
     */
    public record BanInfo(UUID playerUuid, boolean active, String reason, String bannedBy, long bannedAt,
                          long until, boolean permanent) {
        public String getFormattedBannedAt() {
            return DATE_FORMAT.format(Instant.ofEpochMilli(bannedAt));
        }
        public String getFormattedUntil() {
            if (permanent) return Lang.get("common.permanent");
            return DATE_FORMAT.format(Instant.ofEpochMilli(until));
        }
        /**
         * Returns 0 when inactive, -1 for permanent, otherwise the time left clamped at 0 so an
         * expired but still active snapshot never goes negative.
         */
        public long getRemainingMillis() {
            if (!active) return 0;
            if (permanent) return -1;
            return Math.max(0, until - System.currentTimeMillis());
        }
        public String getFormattedRemainingTime() {
            if (!active) return Lang.get("punish.status.not-banned");
            if (permanent) return Lang.get("common.permanent");
            return BanUtil.formatDuration(getRemainingMillis());
        }
    }

    public static void ban(Player player, String reason, String bannedBy) {
        if (player == null) return;
        ban(player.getUniqueId(), player.getName(), reason, bannedBy);
    }
    public static void ban(UUID playerUuid, String reason, String bannedBy) {
        ban(playerUuid, null, reason, bannedBy);
    }

    /**
     * The fields are written before the kick because getBanMessage reads reason, banned-by and
     * until back from the store; kicking first would show the previous or missing values.
     */
    public static void ban(UUID playerUuid, String playerName, String reason, String bannedBy) {
        setBanData(playerUuid, playerName, reason, bannedBy, -1);
        HistoryUtil.addEntry(playerUuid, "BAN", reason, bannedBy, Lang.get("common.permanent"));
        Player online = Bukkit.getPlayer(playerUuid);
        if (online != null && online.isOnline()) {
            kickPlayerSafe(online, getBanMessage(playerUuid, online.getName()));
        }
    }

    public static void tempBan(Player player, long durationMillis, String reason, String bannedBy) {
        if (player == null) return;
        tempBan(player.getUniqueId(), player.getName(), durationMillis, reason, bannedBy);
    }

    public static void tempBan(UUID playerUuid, long durationMillis, String reason, String bannedBy) {
        tempBan(playerUuid, null, durationMillis, reason, bannedBy);
    }

    /**
     * Negative durations are clamped to 0, making until equal to now, so the ban lapses at the
     * next isBanned check; e.g. 3600000 ms at time T stores T + 3600000.
     */
    public static void tempBan(UUID playerUuid, String playerName, long durationMillis, String reason, String bannedBy) {
        long until = System.currentTimeMillis() + Math.max(0, durationMillis);
        setBanData(playerUuid, playerName, reason, bannedBy, until);
        // The history records the raw duration argument, so a zero or negative value is written as
        // the localized zero-duration text.
        HistoryUtil.addEntry(playerUuid, "BAN", reason, bannedBy, formatDuration(durationMillis));
        Player online = Bukkit.getPlayer(playerUuid);
        if (online != null && online.isOnline()) {
            kickPlayerSafe(online, getBanMessage(playerUuid, online.getName()));
        }
    }

    private static void setBanData(UUID uuid, String reason, String bannedBy, long until) {
        setBanData(uuid, null, reason, bannedBy, until);
    }

    /**
     * Resolves a missing or blank name from the online player, then the offline player record;
     * until is stored as given, with -1 written as the localized permanent text in
     * formatted-until.
     */
    private static void setBanData(UUID uuid, String playerName, String reason, String bannedBy, long until) {
        if (uuid == null) return;
        String basePath = uuid + ".ban.";
        long now = System.currentTimeMillis();
        if (playerName == null || playerName.isBlank()) {
            Player p = Bukkit.getPlayer(uuid);
            if (p != null) playerName = p.getName();
            else {
                OfflinePlayer op = Bukkit.getOfflinePlayer(uuid);
                if (op.getName() != null) playerName = op.getName();
            }
        }
        DataManager.set(FOLDER, FILE, basePath + "active", true);
        // The name keys are only overwritten when a non-blank name was resolved, so a previously
        // stored name survives a ban issued by UUID alone.
        if (playerName != null && !playerName.isBlank()) {
            DataManager.set(FOLDER, FILE, basePath + "name", playerName);
            DataManager.set(FOLDER, FILE, uuid + ".name", playerName);
        }
        // A null reason becomes the localized no-reason text and a null issuer becomes "AutoMod",
        // which getBanMessage later treats as an automatic ban.
        DataManager.set(FOLDER, FILE, basePath + "reason", reason != null ? reason : Lang.get("common.no-reason"));
        DataManager.set(FOLDER, FILE, basePath + "banned-by", bannedBy != null ? bannedBy : "AutoMod");
        DataManager.set(FOLDER, FILE, basePath + "banned-at", now);
        DataManager.set(FOLDER, FILE, basePath + "until", until);
        DataManager.set(FOLDER, FILE, basePath + "formatted-until",
                (until == -1) ? Lang.get("common.permanent") : DATE_FORMAT.format(Instant.ofEpochMilli(until)));
    }

    public static void unban(Player player) {
        if (player == null) return;
        unban(player.getUniqueId(), "System");
    }
    public static void unban(Player player, String unbannedBy) {
        if (player == null) return;
        unban(player.getUniqueId(), unbannedBy);
    }
    public static void unban(UUID playerUuid) {
        unban(playerUuid, "System");
    }

    /**
     * Only the active flag is cleared and the strike count reset to 0; reason, issuer and dates
     * stay stored, so getters still return the last ban's values after an unban.
     */
    public static void unban(UUID playerUuid, String unbannedBy) {
        if (playerUuid == null) return;
        String basePath = playerUuid + ".ban.";
        DataManager.set(FOLDER, FILE, basePath + "active", false);
        DataManager.set(FOLDER, FILE, playerUuid + ".strikes", 0);
        HistoryUtil.addEntry(playerUuid, "UNBAN", Lang.get("punish.history.unban"), unbannedBy != null ? unbannedBy : "System", "-");
    }

    public static boolean isBanned(Player player) {
        if (player == null) return false;
        return isBanned(player.getUniqueId());
    }

    /**
     * Permanent bans (until == -1) stay active indefinitely; a timed ban whose until has passed is
     * flipped to inactive in the store here, e.g. until = 1000 checked at time 1000 writes false
     * and returns false.
     */
    public static boolean isBanned(UUID playerUuid) {
        if (playerUuid == null) return false;
        String basePath = playerUuid + ".ban.";
        boolean active = DataManager.getBoolean(FOLDER, FILE, basePath + "active");
        if (!active) return false;
        long until = DataManager.getLong(FOLDER, FILE, basePath + "until");
        if (until == -1) return true;
        if (System.currentTimeMillis() >= until) {
            DataManager.set(FOLDER, FILE, basePath + "active", false);
            return false;
        }
        return true;
    }

    /**
     * Checked through isBanned first, so an expired or lifted ban is never reported as permanent
     * even though its until value may still be -1.
     */
    public static boolean isPermanent(UUID playerUuid) {
        if (!isBanned(playerUuid)) return false;
        long until = DataManager.getLong(FOLDER, FILE, playerUuid + ".ban.until");
        return until == -1;
    }

    /**
     * These getters read the stored fields regardless of the active flag and return "" or 0 only
     * for a null UUID.
     */
    public static String getReason(UUID playerUuid) {
        if (playerUuid == null) return "";
        return DataManager.getString(FOLDER, FILE, playerUuid + ".ban.reason");
    }
    public static String getBannedBy(UUID playerUuid) {
        if (playerUuid == null) return "";
        return DataManager.getString(FOLDER, FILE, playerUuid + ".ban.banned-by");
    }
    public static long getBannedAt(UUID playerUuid) {
        if (playerUuid == null) return 0;
        return DataManager.getLong(FOLDER, FILE, playerUuid + ".ban.banned-at");
    }
    public static long getUntil(UUID playerUuid) {
        if (playerUuid == null) return 0;
        return DataManager.getLong(FOLDER, FILE, playerUuid + ".ban.until");
    }

    /**
     * Same result rules as BanInfo.getRemainingMillis, but read live from the store and after the
     * lazy expiry check.
     */
    public static long getRemainingMillis(UUID playerUuid) {
        if (!isBanned(playerUuid)) return 0;
        long until = getUntil(playerUuid);
        if (until == -1) return -1;
        return Math.max(0, until - System.currentTimeMillis());
    }

    public static String getFormattedRemainingTime(UUID playerUuid) {
        if (!isBanned(playerUuid)) return Lang.get("punish.status.not-banned");
        // isPermanent calls isBanned again, so the active check runs twice before the remaining
        // time is formatted.
        if (isPermanent(playerUuid)) return Lang.get("common.permanent");
        return formatDuration(getRemainingMillis(playerUuid));
    }

    /**
     * active comes from isBanned, which may expire the ban as a side effect, while permanent is
     * derived from until alone and can be true for a lifted ban.
     */
    public static BanInfo getBanInfo(UUID playerUuid) {
        if (playerUuid == null) return null;
        boolean active = isBanned(playerUuid);
        String reason = getReason(playerUuid);
        String bannedBy = getBannedBy(playerUuid);
        long bannedAt = getBannedAt(playerUuid);
        long until = getUntil(playerUuid);
        return new BanInfo(playerUuid, active, reason, bannedBy, bannedAt, until, until == -1);
    }

    /**
     * Lookup order is the name saved with the ban, the player-level name, the online player, then
     * the offline player record, whose name may be null.
     */
    public static String getPlayerName(UUID playerUuid) {
        if (playerUuid == null) return null;
        String name = DataManager.getString(FOLDER, FILE, playerUuid + ".ban.name");
        if (name != null && !name.isBlank()) return name;
        name = DataManager.getString(FOLDER, FILE, playerUuid + ".name");
        if (name != null && !name.isBlank()) return name;
        Player p = Bukkit.getPlayer(playerUuid);
        if (p != null) return p.getName();
        OfflinePlayer op = Bukkit.getOfflinePlayer(playerUuid);
        return op.getName();
    }

    /**
     * Walks only the top-level keys, skipping any that do not parse as a UUID, and runs isBanned
     * on each, so listing bans also clears expired ones.
     */
    public static java.util.List<UUID> getBannedPlayerUuids() {
        java.util.List<UUID> banned = new java.util.ArrayList<>();
        org.bukkit.configuration.file.FileConfiguration config = DataManager.getConfiguration(FOLDER, FILE);
        for (String key : config.getKeys(false)) {
            try {
                UUID uuid = UUID.fromString(key);
                if (isBanned(uuid)) {
                    banned.add(uuid);
                }
            } catch (IllegalArgumentException ignored) {
            }
        }
        return banned;
    }

    /**
     * Falls back to the UUID string when no name resolves, so every banned UUID yields exactly one
     * list entry.
     */
    public static java.util.List<String> getBannedPlayerNames() {
        java.util.List<String> names = new java.util.ArrayList<>();
        for (UUID uuid : getBannedPlayerUuids()) {
            String name = getPlayerName(uuid);
            if (name != null && !name.isBlank()) {
                names.add(name);
            } else {
                names.add(uuid.toString());
            }
        }
        return names;
    }

    /**
     * Tries the input as a UUID first, accepted only if that UUID is banned, then a
     * case-insensitive name match among banned players.
     */
    public static UUID resolveBannedUuid(String targetName) {
        if (targetName == null || targetName.isBlank()) return null;

        try {
            UUID directUuid = UUID.fromString(targetName);
            if (isBanned(directUuid)) return directUuid;
        } catch (IllegalArgumentException ignored) {}

        for (UUID uuid : getBannedPlayerUuids()) {
            String name = getPlayerName(uuid);
            if (name != null && name.equalsIgnoreCase(targetName)) {
                return uuid;
            }
        }

        // When neither match succeeds, the result comes from PlayerResolver and is not checked
        // against the ban state.
        return de.ixvodor.backbone.util.PlayerResolver.resolveUuid(targetName);
    }

    public static String getBanMessage(UUID playerUuid) {
        return getBanMessage(playerUuid, null);
    }
    /**
     * The name defaults to the stored or resolved name and then to the localized unknown text, so
     * AutoModMessages always receives a non-null name.
     */
    public static String getBanMessage(UUID playerUuid, String playerName) {
        if (playerName == null) {
            playerName = getPlayerName(playerUuid);
            if (playerName == null) playerName = Lang.get("common.unknown");
        }
        String reason = getReason(playerUuid);
        String by = getBannedBy(playerUuid);
        long until = getUntil(playerUuid);
        // A missing issuer or the issuers "AutoMod" and "System", compared case-insensitively,
        // mark the ban as automatic.
        boolean isAutoMod = (by == null || by.equalsIgnoreCase("AutoMod") || by.equalsIgnoreCase("System"));
        return AutoModMessages.getBanMessage(playerName, reason, by, isAutoMod, until);
    }

    /**
     * Kicks directly on the server's primary thread; from any other thread the kick is scheduled
     * onto the main thread through the plugin instance.
     */
    public static void kickPlayerSafe(Player player, String message) {
        if (player == null || !player.isOnline()) return;
        if (Bukkit.isPrimaryThread()) {
            player.kickPlayer(message);
        } else {
            Bukkit.getScheduler().runTask(de.ixvodor.backbone.Backbone.getInstance(), () -> {
                // Rechecked inside the task because the player may disconnect between scheduling
                // and execution.
                if (player.isOnline()) {
                    player.kickPlayer(message);
                }
            });
        }
    }

    /**
     * The full pattern requires the whole string to be number-unit pairs with no spaces, e.g.
     * "1d2h" matches but "1d 2h" or "2x" do not.
     */
    private static final Pattern DURATION_FULL_PATTERN =
            Pattern.compile("^(?:\\d+[wdhms])+$");
    private static final Pattern DURATION_PART_PATTERN =
            Pattern.compile("(\\d+)([wdhms])");
    // Hard ceiling for a parsed duration (~100 years). Keeps the
    // totalMillis accumulation below from exceeding Long.MAX_VALUE.
    private static final long MAX_DURATION_MILLIS = 3_153_600_000_000L;

    /**
     * Trims and lower-cases first, so " 2H " is accepted the same way parseDuration reads it.
     */
    public static boolean isDurationSyntax(String input) {
        if (input == null || input.isBlank()) return false;
        String normalized = input.trim().toLowerCase();
        return DURATION_FULL_PATTERN.matcher(normalized).matches();
    }

    /**
     * Returns milliseconds or 0 for blank or malformed input; e.g. "1d2h" gives 86400000 + 7200000
     * = 93600000.
     */
    public static long parseDuration(String input) {
        if (input == null || input.isBlank()) return 0;
        String clean = input.trim().toLowerCase();
        if (!DURATION_FULL_PATTERN.matcher(clean).matches()) {
            return 0;
        }
        Matcher matcher = DURATION_PART_PATTERN.matcher(clean);
        long totalMillis = 0;
        boolean found = false;
        while (matcher.find()) {
            found = true;
            long value;
            try {
                value = Long.parseLong(matcher.group(1));
            } catch (NumberFormatException e) {
                // Number exceeds Long range. Clamp to the ceiling.
                return MAX_DURATION_MILLIS;
            }
            // Zero-valued parts add nothing, so "0d" matches the syntax but parses to 0.
            if (value <= 0) continue;
            String unit = matcher.group(2);
            long unitMillis = switch (unit) {
                case "w" -> 7L * 24 * 60 * 60 * 1000;
                case "d" -> 24L * 60 * 60 * 1000;
                case "h" -> 60L * 60 * 1000;
                case "m" -> 60L * 1000;
                case "s" -> 1000L;
                default -> 0L;
            };
            // Overflow guard: if the incoming chunk alone would push the total
            // over the ceiling, clamp instead of wrapping around.
            if (value > MAX_DURATION_MILLIS / Math.max(1L, unitMillis)) {
                return MAX_DURATION_MILLIS;
            }
            // Each part fits under the ceiling, but the running sum is clamped again because
            // several large parts could add past it.
            totalMillis = Math.min(MAX_DURATION_MILLIS, totalMillis + value * unitMillis);
        }
        return found ? totalMillis : 0;
    }

    /**
     * Weeks are folded into days (e.g. 1w shows as 7 days) and sub-second remainders are dropped;
     * 90061000 ms yields 1 day, 1 hour, 1 minute, 1 second in the localized unit words.
     */
    public static String formatDuration(long millis) {
        if (millis <= 0) return Lang.get("duration.zero");
        long seconds = millis / 1000;
        long days = seconds / 86400;
        seconds %= 86400;
        long hours = seconds / 3600;
        seconds %= 3600;
        long minutes = seconds / 60;
        seconds %= 60;
        StringBuilder sb = new StringBuilder();
        if (days > 0) sb.append(days).append(" ")
                .append(days == 1 ? Lang.get("duration.day-singular") : Lang.get("duration.day-plural"))
                .append(", ");
        if (hours > 0) sb.append(hours).append(" ")
                .append(hours == 1 ? Lang.get("duration.hour-singular") : Lang.get("duration.hour-plural"))
                .append(", ");
        if (minutes > 0) sb.append(minutes).append(" ")
                .append(minutes == 1 ? Lang.get("duration.minute-singular") : Lang.get("duration.minute-plural"))
                .append(", ");
        // Seconds are also written when nothing else was, so 500 ms shows as 0 seconds rather than
        // an empty string.
        if (seconds > 0 || sb.isEmpty()) sb.append(seconds).append(" ")
                .append(seconds == 1 ? Lang.get("duration.second-singular") : Lang.get("duration.second-plural"));
        String result = sb.toString().trim();
        // When seconds are 0 the last part ends with ", "; trim leaves a trailing comma that is
        // cut here, e.g. 3600000 ms becomes 1 hour.
        if (result.endsWith(",")) result = result.substring(0, result.length() - 1);
        return result;
    }
}
