package de.ixvodor.backbone.ranks;

import de.ixvodor.backbone.util.DataManager;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.entity.Player;

/**
 * A player's own permissions, kept beside the rank assignment in the root playerdata.yml:
 * {@code <uuid>.permissions} (global) and {@code <uuid>.world-permissions.<world>}, the same
 * layout as a rank in ranks.yml. They are applied on top of the rank (PermissionService).
 */
public final class PlayerPermissionManager {

    private static final String FOLDER = "";
    private static final String FILE = "playerdata.yml";

    private PlayerPermissionManager() {
    }

    /**
     * Null or empty worlds mean global; blank world names are skipped. Like
     * RankManager.addPermission: the node is trimmed and duplicates are matched ignoring case.
     * False when nothing was added.
     */
    public static synchronized boolean addPermission(UUID uuid, String permission, Collection<String> worlds) {
        return edit(uuid, permission, worlds, true);
    }

    /** World removal leaves the global list alone and the other way round. False when absent. */
    public static synchronized boolean removePermission(UUID uuid, String permission, Collection<String> worlds) {
        return edit(uuid, permission, worlds, false);
    }

    /** Never null. */
    public static List<String> getGlobalPermissions(UUID uuid) {
        if (uuid == null) return new ArrayList<>();
        return new ArrayList<>(DataManager.getStringList(FOLDER, FILE, uuid + ".permissions"));
    }

    /** World name (lower case) to its nodes; never null, worlds without nodes are left out. */
    public static Map<String, List<String>> getWorldPermissions(UUID uuid) {
        Map<String, List<String>> result = new LinkedHashMap<>();
        if (uuid == null) return result;
        FileConfiguration cfg = DataManager.getConfiguration(FOLDER, FILE);
        ConfigurationSection sec = cfg.getConfigurationSection(uuid + ".world-permissions");
        if (sec == null) return result;
        for (String world : sec.getKeys(false)) {
            List<String> list = cfg.getStringList(uuid + ".world-permissions." + world);
            if (!list.isEmpty()) result.put(world.toLowerCase(Locale.ROOT), new ArrayList<>(list));
        }
        return result;
    }

    public static synchronized void resetPermissions(UUID uuid) {
        if (uuid == null) return;
        FileConfiguration cfg = DataManager.getConfiguration(FOLDER, FILE);
        cfg.set(uuid + ".permissions", null);
        cfg.set(uuid + ".world-permissions", null);
        saveAndApply(uuid, cfg);
    }

    /** Own permissions and the rank assignment; the player falls back to the default rank. */
    public static synchronized void resetAll(UUID uuid) {
        if (uuid == null) return;
        resetPermissions(uuid);
        RankManager.removePlayerRank(uuid);
    }

    private static boolean edit(UUID uuid, String permission, Collection<String> worlds, boolean add) {
        if (uuid == null || permission == null || permission.isBlank()) return false;
        String cleanPerm = permission.trim();
        FileConfiguration cfg = DataManager.getConfiguration(FOLDER, FILE);
        boolean modified = false;

        for (String path : paths(uuid, worlds)) {
            List<String> list = new ArrayList<>(cfg.getStringList(path));
            // Skips a list that already holds the node (add) or lacks it (remove).
            if (list.removeIf(p -> p.equalsIgnoreCase(cleanPerm)) == add) continue;
            if (add) list.add(cleanPerm);
            // Empty lists are dropped so the player's section does not fill with leftovers.
            cfg.set(path, list.isEmpty() ? null : list);
            modified = true;
        }
        if (!modified) return false;
        ConfigurationSection sec = cfg.getConfigurationSection(uuid + ".world-permissions");
        if (sec != null && sec.getKeys(false).isEmpty()) cfg.set(uuid + ".world-permissions", null);
        saveAndApply(uuid, cfg);
        return true;
    }

    private static List<String> paths(UUID uuid, Collection<String> worlds) {
        List<String> paths = new ArrayList<>();
        if (worlds == null || worlds.isEmpty()) {
            paths.add(uuid + ".permissions");
            return paths;
        }
        for (String w : worlds) {
            if (w == null || w.isBlank()) continue;
            paths.add(uuid + ".world-permissions." + w.trim().toLowerCase(Locale.ROOT));
        }
        return paths;
    }

    private static void saveAndApply(UUID uuid, FileConfiguration cfg) {
        DataManager.saveConfiguration(FOLDER, FILE, cfg);
        // Same refresh as RankManager.setPlayerRank: only an online player, only while ranks are on.
        Player online = Bukkit.getServer() != null ? Bukkit.getPlayer(uuid) : null;
        if (online != null && online.isOnline()
                && RankManager.getPermissionService() != null && RankManager.isRanksEnabled()) {
            RankManager.getPermissionService().applyPermissions(online);
        }
    }
}
