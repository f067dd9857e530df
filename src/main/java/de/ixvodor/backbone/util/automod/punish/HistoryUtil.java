/*
 * Keeps an ordered punishment history per player UUID in the same YAML file that BanUtil writes
 * ban data to. addEntry reads the player's existing list, appends one map with defaults for
 * missing values, and saves the whole configuration back. getHistory turns the stored maps into
 * HistoryEntry records in stored order, oldest first, tolerating missing or mistyped fields.
 */
package de.ixvodor.backbone.util.automod.punish;

import de.ixvodor.backbone.util.DataManager;
import de.ixvodor.backbone.util.Lang;

import java.time.Instant;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.bukkit.configuration.file.FileConfiguration;

public class HistoryUtil {

    private static final String FOLDER = "automod";
    private static final String FILE = "playerdata.yml";

    private static final DateTimeFormatter DATE_FORMAT =
            DateTimeFormatter.ofPattern("dd.MM.yyyy HH:mm:ss").withZone(ZoneId.systemDefault());

    /**
     * Read-only view of one stored map; date is the text captured at write time, and timestamp is
     * 0 when no numeric value was stored.
     */
    public record HistoryEntry(String action, String reason, long timestamp, String date, String by, String duration) { }

    /**
     * Read-modify-write of the full list, so two calls that interleave on the same configuration
     * can drop one entry; a null UUID writes nothing.
     */
    public static void addEntry(UUID playerUuid, String action, String reason, String by, String duration) {
        if (playerUuid == null) return;
        FileConfiguration config = DataManager.getConfiguration(FOLDER, FILE);
        String path = playerUuid + ".history";
        List<Map<?, ?>> rawList = config.getMapList(path);
        List<Map<String, Object>> historyList = new ArrayList<>();
        for (Map<?, ?> rawMap : rawList) {
            Map<String, Object> entry = new LinkedHashMap<>();
            // getMapList yields maps with untyped keys; keys are converted to strings so the
            // rewritten list has uniform string keys.
            for (Map.Entry<?, ?> e : rawMap.entrySet()) {
                entry.put(String.valueOf(e.getKey()), e.getValue());
            }
            historyList.add(entry);
        }
        long now = System.currentTimeMillis();
        Map<String, Object> newEntry = new LinkedHashMap<>();
        // The action is upper-cased and a null action becomes "INFO", the same default getHistory
        // uses for entries without one.
        newEntry.put("action", action != null ? action.toUpperCase() : "INFO");
        newEntry.put("reason", reason != null ? reason : Lang.get("common.no-reason"));
        newEntry.put("timestamp", now);
        newEntry.put("date", DATE_FORMAT.format(Instant.ofEpochMilli(now)));
        newEntry.put("by", by != null ? by : "AutoMod");
        newEntry.put("duration", duration != null ? duration : "-");
        historyList.add(newEntry);
        // The list is replaced wholesale and the entire configuration saved, including any ban
        // fields already held in it.
        config.set(path, historyList);
        DataManager.saveConfiguration(FOLDER, FILE, config);
    }

    public static List<HistoryEntry> getHistory(UUID playerUuid) {
        if (playerUuid == null) return Collections.emptyList();
        FileConfiguration config = DataManager.getConfiguration(FOLDER, FILE);
        List<Map<?, ?>> rawList = config.getMapList(playerUuid + ".history");
        List<HistoryEntry> entries = new ArrayList<>();
        for (Map<?, ?> map : rawList) {
            String action = map.get("action") != null ? String.valueOf(map.get("action")) : "INFO";
            String reason = map.get("reason") != null ? String.valueOf(map.get("reason")) : "";
            long timestamp = 0;
            Object tsObj = map.get("timestamp");
            // Only numeric values are accepted, so a timestamp stored as text is read as 0 instead
            // of throwing.
            if (tsObj instanceof Number number) {
                timestamp = number.longValue();
            }
            String date = map.get("date") != null ? String.valueOf(map.get("date")) : "";
            String by = map.get("by") != null ? String.valueOf(map.get("by")) : "AutoMod";
            String duration = map.get("duration") != null ? String.valueOf(map.get("duration")) : "-";
            entries.add(new HistoryEntry(action, reason, timestamp, date, by, duration));
        }
        return entries;
    }
}
