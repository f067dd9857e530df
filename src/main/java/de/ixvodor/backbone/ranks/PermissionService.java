package de.ixvodor.backbone.ranks;

import de.ixvodor.backbone.Backbone;
import de.ixvodor.backbone.util.HideManager;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;
import org.bukkit.permissions.PermissionAttachment;

/**
 * Gives each online player one permission attachment holding the effective set of rank and
 * individual permissions for the player's current world.
 */
public class PermissionService {

    /**
     * Every node the plug-in checks; "*" and "backbone.*" stand for this list, and /rank suggests
     * it. The misspelt aliases backbone.relaod and backbone.maintance are left out on purpose:
     * a wildcard must not grant them past a negated backbone.reload or backbone.maintenance.
     */
    public static final Collection<String> KNOWN_BACKBONE_PERMISSIONS = List.of(
            "backbone.admin", "backbone.setup", "backbone.reload", "backbone.automod.bypass",
            "backbone.ban", "backbone.unban", "backbone.mute", "backbone.unmute", "backbone.maintenance",
            "backbone.compact", "backbone.ram", "backbone.health",
            "backbone.home", "backbone.home.blacklist", "backbone.home.unlimited", "backbone.sethome",
            "backbone.delhome", "backbone.warp", "backbone.warp.blacklist", "backbone.setwarp", "backbone.delwarp",
            "backbone.inventory", "backbone.inventory.advanced", "backbone.enderchest",
            "backbone.gamemode", "backbone.fly", "backbone.fly.others", "backbone.hide", "backbone.hide.others",
            "backbone.lobby", "backbone.setlobby", "backbone.spawn", "backbone.setworldspawn", "backbone.tpa",
            "backbone.time", "backbone.weather",
            "backbone.money", "backbone.money.others", "backbone.money.give", "backbone.money.take",
            "backbone.money.set", "backbone.pay", "backbone.msg", "backbone.reply",
            "backbone.prefix", "backbone.prefix.others", "backbone.prefix.admin",
            "backbone.namecolor", "backbone.namecolor.others",
            "backbone.rank.admin", "backbone.rank.set", "backbone.rank.info", "backbone.rank.list", "backbone.rank.buy",
            "backbone.scoreboard", "backbone.scoreboard.admin");

    private final Backbone plugin;
    private final Map<UUID, PermissionAttachment> attachments = new ConcurrentHashMap<>();

    public PermissionService(Backbone plugin) {
        this.plugin = plugin;
    }

    /**
     * Rebuilds the player's attachment. JoinEvent calls this without checking the module, so with
     * ranks off the player is only left without an attachment.
     */
    public void applyPermissions(Player player) {
        if (player == null) return;
        // A fresh attachment each time: an old one may still hang on a Player object from an
        // earlier session.
        removeAttachment(player);
        if (!RankManager.isRanksEnabled()) return;

        String world = player.getWorld() != null ? player.getWorld().getName() : null;
        Map<String, Boolean> effective = computeEffective(player.getUniqueId(), world);
        PermissionAttachment attachment = player.addAttachment(plugin);
        effective.forEach(attachment::setPermission);
        attachments.put(player.getUniqueId(), attachment);
        // backbone.hide lets a player see hidden players, so the view follows a changed set.
        HideManager.updateVisibilityForViewer(player);
    }

    public void removeAttachment(Player player) {
        if (player == null) return;
        PermissionAttachment attachment = attachments.remove(player.getUniqueId());
        if (attachment != null) attachment.remove();
    }

    /** With ranks off this clears every online player's attachment. */
    public void updateAll() {
        for (Player player : Bukkit.getOnlinePlayers()) {
            applyPermissions(player);
        }
    }

    public void unregisterAll() {
        for (PermissionAttachment attachment : new ArrayList<>(attachments.values())) {
            attachment.remove();
        }
        attachments.clear();
        HideManager.updateAllVisibilities();
    }

    /**
     * Effective nodes for any player and world (null or blank world: global lists only). Layers,
     * later ones winning: rank global, rank world, own global, own world.
     */
    public static Map<String, Boolean> computeEffective(UUID uuid, String world) {
        List<Collection<String>> layers = new ArrayList<>();
        Rank rank = RankManager.getRankOfPlayer(uuid);
        if (rank != null) {
            layers.add(rank.getPermissions());
            layers.add(rank.getPermissionsForWorld(world));
        }
        layers.add(PlayerPermissionManager.getGlobalPermissions(uuid));
        if (world != null && !world.isBlank()) {
            layers.add(PlayerPermissionManager.getWorldPermissions(uuid)
                    .getOrDefault(world.trim().toLowerCase(Locale.ROOT), List.of()));
        }
        return PermissionResolver.resolve(layers, KNOWN_BACKBONE_PERMISSIONS);
    }
}
