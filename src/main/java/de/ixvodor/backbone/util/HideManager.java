package de.ixvodor.backbone.util;

import de.ixvodor.backbone.Backbone;

import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import org.bukkit.Bukkit;
import org.bukkit.World;
import org.bukkit.command.CommandSender;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.entity.Player;
import org.bukkit.event.Listener;

/**
 * Hidden players: stored as "<uuid>.hidden" in the root playerdata.yml so the state outlasts a
 * rejoin and a restart, and applied through the server's per-plugin hidePlayer/showPlayer.
 * Registered as a listener but has no handlers: JoinEvent, QuitEvent and WorldChangeEvent make the
 * calls. All state is static because that listener is a separate instance.
 */
public class HideManager implements Listener {

    private static final String FOLDER = "";
    private static final String FILE = "playerdata.yml";
    /** Holders may hide and also see hidden players. */
    private static final String SEE_PERMISSION = "backbone.hide";

    private static final Set<UUID> hidden = ConcurrentHashMap.newKeySet();
    private static Backbone plugin;

    public static void init(Backbone pluginInstance) {
        plugin = pluginInstance;
        hidden.clear();
        FileConfiguration cfg = DataManager.getConfiguration(FOLDER, FILE);
        for (String key : cfg.getKeys(false)) {
            if (!cfg.getBoolean(key + ".hidden")) continue;
            try {
                hidden.add(UUID.fromString(key));
            } catch (IllegalArgumentException ignored) {
                // Top-level keys that are not UUIDs are not players.
            }
        }
        // Players already online (plugin reload) are hidden again at once.
        updateAllVisibilities();
    }

    /**
     * Shows everyone again: hides made by a disabled plugin would otherwise stay. The stored
     * flags remain and apply again on the next start.
     */
    public static void shutdown() {
        if (plugin != null) {
            for (Player viewer : Bukkit.getOnlinePlayers()) {
                for (Player target : Bukkit.getOnlinePlayers()) {
                    if (!viewer.equals(target)) viewer.showPlayer(plugin, target);
                }
            }
        }
        hidden.clear();
        plugin = null;
    }

    public static boolean isHidden(Player player) {
        return player != null && hidden.contains(player.getUniqueId());
    }

    /**
     * Stores the flag, then updates who sees the player. The tab list needs nothing more: the
     * server drops hidden players from it and shows them again with their list name.
     */
    public static void setHidden(Player player, boolean hide) {
        if (player == null) return;
        UUID uuid = player.getUniqueId();
        if (hide) hidden.add(uuid); else hidden.remove(uuid);
        DataManager.set(FOLDER, FILE, uuid + ".hidden", hide ? Boolean.TRUE : null);
        updateVisibilityForTarget(player);
    }

    /**
     * The console, the hidden player itself and holders of backbone.hide see hidden players;
     * everyone sees players who are not hidden.
     */
    public static boolean canSee(CommandSender viewer, Player target) {
        if (target == null) return false;
        if (!(viewer instanceof Player player)) return true;
        if (player.getUniqueId().equals(target.getUniqueId())) return true;
        if (!isHidden(target)) return true;
        return player.hasPermission(SEE_PERMISSION);
    }

    public static void updateAllVisibilities() {
        for (Player viewer : Bukkit.getOnlinePlayers()) updateVisibilityForViewer(viewer);
    }

    /** What the viewer sees of everyone else. */
    public static void updateVisibilityForViewer(Player viewer) {
        if (plugin == null || viewer == null) return;
        for (Player target : Bukkit.getOnlinePlayers()) {
            if (!viewer.equals(target)) apply(viewer, target);
        }
    }

    /** How everyone else sees the target. */
    public static void updateVisibilityForTarget(Player target) {
        if (plugin == null || target == null) return;
        for (Player viewer : Bukkit.getOnlinePlayers()) {
            if (!viewer.equals(target)) apply(viewer, target);
        }
    }

    /** A null viewer stands for the public (server list): hidden players are left out. */
    public static int getVisibleOnlineCount(Player viewer) {
        int count = 0;
        for (Player p : Bukkit.getOnlinePlayers()) {
            if (isVisible(viewer, p)) count++;
        }
        return count;
    }

    public static int getVisibleWorldPlayerCount(World world, Player viewer) {
        if (world == null) return 0;
        int count = 0;
        for (Player p : world.getPlayers()) {
            if (isVisible(viewer, p)) count++;
        }
        return count;
    }

    private static boolean isVisible(Player viewer, Player target) {
        return viewer == null ? !isHidden(target) : canSee(viewer, target);
    }

    private static void apply(Player viewer, Player target) {
        if (canSee(viewer, target)) {
            viewer.showPlayer(plugin, target);
        } else {
            viewer.hidePlayer(plugin, target);
        }
    }
}
