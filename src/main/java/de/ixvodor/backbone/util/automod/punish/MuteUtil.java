package de.ixvodor.backbone.util.automod.punish;

import de.ixvodor.backbone.util.DataManager;
import de.ixvodor.backbone.util.Lang;

import java.time.Instant;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.OfflinePlayer;
import org.bukkit.entity.Player;

/**
 * Mutes live beside the bans in automod/playerdata.yml under "<uuid>.mute", in the same layout as
 * BanUtil's ban section; until == -1 marks a permanent mute. The methods are synchronized because
 * the chat event mutes and checks off the main thread, and isMuted's expiry write must not land
 * between the writes of a new mute.
 */
public class MuteUtil {

    private static final String FOLDER = "automod";
    private static final String FILE = "playerdata.yml";
    private static final DateTimeFormatter DATE_FORMAT =
            DateTimeFormatter.ofPattern("dd.MM.yyyy HH:mm:ss").withZone(ZoneId.systemDefault());

    public record MuteInfo(String reason, String mutedBy, long until, boolean permanent) { }

    public static synchronized void mute(UUID playerUuid, String reason, String mutedBy) {
        if (playerUuid == null) return;
        setMuteData(playerUuid, null, reason, mutedBy, -1);
        HistoryUtil.addEntry(playerUuid, "MUTE", reason, mutedBy, Lang.get("common.permanent"));
    }

    public static void tempMute(Player player, long durationMillis, String reason, String mutedBy) {
        if (player == null) return;
        // The name comes from the player itself, so the async chat path needs no offline lookup.
        tempMute(player.getUniqueId(), player.getName(), durationMillis, reason, mutedBy);
    }

    public static void tempMute(UUID playerUuid, long durationMillis, String reason, String mutedBy) {
        tempMute(playerUuid, null, durationMillis, reason, mutedBy);
    }

    private static synchronized void tempMute(UUID playerUuid, String playerName, long durationMillis, String reason, String mutedBy) {
        if (playerUuid == null) return;
        // As with temp bans, a negative duration counts as zero and the mute ends at the next check.
        long until = System.currentTimeMillis() + Math.max(0, durationMillis);
        setMuteData(playerUuid, playerName, reason, mutedBy, until);
        // ChatMod's MUTE branch logs nothing itself, so the entry is written here, like BanUtil does.
        HistoryUtil.addEntry(playerUuid, "MUTE", reason, mutedBy, formatDuration(durationMillis));
    }

    /**
     * Same fields and name lookup as BanUtil.setBanData, so both sections read alike in the file.
     */
    private static void setMuteData(UUID uuid, String playerName, String reason, String mutedBy, long until) {
        String basePath = uuid + ".mute.";
        if (playerName == null || playerName.isBlank()) {
            Player p = Bukkit.getPlayer(uuid);
            if (p != null) playerName = p.getName();
            else {
                OfflinePlayer op = Bukkit.getOfflinePlayer(uuid);
                if (op.getName() != null) playerName = op.getName();
            }
        }
        DataManager.set(FOLDER, FILE, basePath + "active", true);
        if (playerName != null && !playerName.isBlank()) {
            DataManager.set(FOLDER, FILE, basePath + "name", playerName);
            DataManager.set(FOLDER, FILE, uuid + ".name", playerName);
        }
        DataManager.set(FOLDER, FILE, basePath + "reason", reason != null ? reason : Lang.get("common.no-reason"));
        DataManager.set(FOLDER, FILE, basePath + "muted-by", mutedBy != null ? mutedBy : "AutoMod");
        DataManager.set(FOLDER, FILE, basePath + "muted-at", System.currentTimeMillis());
        DataManager.set(FOLDER, FILE, basePath + "until", until);
        DataManager.set(FOLDER, FILE, basePath + "formatted-until",
                (until == -1) ? Lang.get("common.permanent") : DATE_FORMAT.format(Instant.ofEpochMilli(until)));
    }

    /**
     * Only active is cleared; the other fields stay as a record. Unlike unban the strikes are kept,
     * because a mute is not the top of the strike ladder and further strikes should still escalate.
     */
    public static synchronized void unmute(UUID playerUuid, String unmutedBy) {
        if (playerUuid == null) return;
        DataManager.set(FOLDER, FILE, playerUuid + ".mute.active", false);
        HistoryUtil.addEntry(playerUuid, "UNMUTE", Lang.get("punish.history.unmute"), unmutedBy != null ? unmutedBy : "System", "-");
    }

    /**
     * A timed mute whose end has passed is switched to inactive here, as BanUtil.isBanned does.
     */
    public static synchronized boolean isMuted(UUID playerUuid) {
        if (playerUuid == null) return false;
        String basePath = playerUuid + ".mute.";
        if (!DataManager.getBoolean(FOLDER, FILE, basePath + "active")) return false;
        long until = DataManager.getLong(FOLDER, FILE, basePath + "until");
        if (until == -1) return true;
        if (System.currentTimeMillis() >= until) {
            DataManager.set(FOLDER, FILE, basePath + "active", false);
            return false;
        }
        return true;
    }

    public static synchronized MuteInfo getMuteInfo(UUID playerUuid) {
        if (playerUuid == null) return null;
        String basePath = playerUuid + ".mute.";
        long until = DataManager.getLong(FOLDER, FILE, basePath + "until");
        return new MuteInfo(DataManager.getString(FOLDER, FILE, basePath + "reason"),
                DataManager.getString(FOLDER, FILE, basePath + "muted-by"), until, until == -1);
    }

    /**
     * Callers ask only for muted players. Without an active mute nothing remains, which reads as
     * the zero duration (no "not muted" text exists in the language files).
     */
    public static synchronized String getFormattedRemainingTime(UUID playerUuid) {
        if (!isMuted(playerUuid)) return formatDuration(0);
        long until = DataManager.getLong(FOLDER, FILE, playerUuid + ".mute.until");
        if (until == -1) return Lang.get("common.permanent");
        return formatDuration(Math.max(0, until - System.currentTimeMillis()));
    }

    // Durations use the same syntax and wording as bans.
    public static boolean isDurationSyntax(String input) {
        return BanUtil.isDurationSyntax(input);
    }

    public static long parseDuration(String input) {
        return BanUtil.parseDuration(input);
    }

    public static String formatDuration(long millis) {
        return BanUtil.formatDuration(millis);
    }
}
