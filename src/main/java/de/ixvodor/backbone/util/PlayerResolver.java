package de.ixvodor.backbone.util;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;
import java.util.UUID;
import java.util.regex.Pattern;

import org.bukkit.Bukkit;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.entity.Player;

/**
 * Maps player names to UUIDs and back for online and offline players. Every player seen is stored
 * as "<uuid>.name" in the root playerdata.yml, so names survive a restart. Names never seen give
 * null; callers derive offline UUIDs themselves.
 */
public class PlayerResolver {

    private static final String FOLDER = "";
    private static final String FILE = "playerdata.yml";
    private static final Pattern VALID_NAME = Pattern.compile("^[A-Za-z0-9_]{3,16}$");

    public static void recordPlayer(Player player) {
        if (player == null) return;
        recordPlayer(player.getUniqueId(), player.getName());
    }

    /**
     * Stores the current spelling; a renamed player overwrites the old name. Unchanged names are
     * not written again, so a join does not save the file each time.
     */
    public static void recordPlayer(UUID uuid, String name) {
        if (uuid == null || name == null || name.isBlank()) return;
        String clean = name.trim();
        if (clean.equals(DataManager.getString(FOLDER, FILE, uuid + ".name"))) return;
        DataManager.set(FOLDER, FILE, uuid + ".name", clean);
    }

    /**
     * Online players first, then recorded names, both ignoring case. Runs async from the
     * pre-login ban check.
     */
    public static UUID resolveUuid(String name) {
        if (name == null || name.isBlank()) return null;
        String clean = name.trim();
        Player online = Bukkit.getPlayerExact(clean);
        if (online != null) return online.getUniqueId();
        Map.Entry<UUID, String> known = recordedNames().get(clean.toLowerCase(Locale.ROOT));
        return known != null ? known.getKey() : null;
    }

    /**
     * Same order as BanUtil.getPlayerName: stored names (ours, then the automod file's, which also
     * holds names banned before they ever joined), online player, then the server's offline cache.
     * May return null.
     */
    public static String getPlayerName(UUID uuid) {
        if (uuid == null) return null;
        String name = DataManager.getString(FOLDER, FILE, uuid + ".name");
        if (name != null && !name.isBlank()) return name;
        name = DataManager.getString("automod", FILE, uuid + ".name");
        if (name != null && !name.isBlank()) return name;
        Player p = Bukkit.getPlayer(uuid);
        if (p != null) return p.getName();
        return Bukkit.getOfflinePlayer(uuid).getName();
    }

    /**
     * Every name resolveUuid accepts (recorded and online), in stored casing, sorted and without
     * case duplicates.
     */
    public static List<String> getAllKnownPlayerNames() {
        TreeMap<String, Map.Entry<UUID, String>> names = recordedNames();
        for (Player p : Bukkit.getOnlinePlayers()) {
            names.put(p.getName().toLowerCase(Locale.ROOT), Map.entry(p.getUniqueId(), p.getName()));
        }
        List<String> result = new ArrayList<>(names.size());
        for (Map.Entry<UUID, String> e : names.values()) result.add(e.getValue());
        return result;
    }

    public static boolean isValidUsername(String name) {
        return name != null && VALID_NAME.matcher(name).matches();
    }

    /**
     * Lower-cased name to (uuid, stored name). The scan holds DataManager's lock because its
     * accessors are synchronized on that class and this runs async too: a join writing the file
     * meanwhile cannot disturb the key iteration.
     */
    private static TreeMap<String, Map.Entry<UUID, String>> recordedNames() {
        TreeMap<String, Map.Entry<UUID, String>> names = new TreeMap<>();
        synchronized (DataManager.class) {
            FileConfiguration cfg = DataManager.getConfiguration(FOLDER, FILE);
            for (String key : cfg.getKeys(false)) {
                String name = cfg.getString(key + ".name");
                if (name == null || name.isBlank()) continue;
                try {
                    names.putIfAbsent(name.toLowerCase(Locale.ROOT), Map.entry(UUID.fromString(key), name));
                } catch (IllegalArgumentException ignored) {
                    // Top-level keys that are not UUIDs are not players.
                }
            }
        }
        return names;
    }
}
