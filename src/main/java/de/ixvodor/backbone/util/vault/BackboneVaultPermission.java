/*
 * Exposes the rank system to Vault as both a permission provider and a group provider. Players are
 * first resolved to UUIDs. When no world is given and the player is online, permission checks use
 * Bukkit's live check; otherwise effective permissions are computed through PermissionService and
 * PermissionResolver. Add and remove calls forward to PlayerPermissionManager or RankManager with
 * either a one-element world list or null for global. Group queries treat a player as holding the
 * single rank returned by RankManager.getRankOfPlayer, so getPlayerGroups returns at most one
 * entry.
 */
package de.ixvodor.backbone.util.vault;

import de.ixvodor.backbone.Backbone;
import de.ixvodor.backbone.ranks.PlayerPermissionManager;
import de.ixvodor.backbone.ranks.Rank;
import de.ixvodor.backbone.ranks.RankManager;
import de.ixvodor.backbone.util.PlayerResolver;

import java.util.UUID;

import net.milkbowl.vault.permission.Permission;

import org.bukkit.Bukkit;
import org.bukkit.OfflinePlayer;
import org.bukkit.entity.Player;

public class BackboneVaultPermission extends Permission {

    public BackboneVaultPermission(Backbone plugin) {
        // Stores the plugin in the plugin field inherited from Vault's Permission base class.
        this.plugin = plugin;
    }

    @Override
    public String getName() {
        return "Backbone";
    }

    @Override
    public boolean isEnabled() {
        // Vault sees this provider as enabled only while the ranks feature is on.
        return RankManager.isRanksEnabled();
    }

    @Override
    public boolean hasSuperPermsCompat() {
        return true;
    }

    @Override
    public boolean hasGroupSupport() {
        return true;
    }

    // ==================== HELPER ====================

    private UUID resolve(OfflinePlayer player) {
        if (player == null) return null;
        if (player.getUniqueId() != null) return player.getUniqueId();
        return PlayerResolver.resolveUuid(player.getName());
    }

    private UUID resolve(String playerName) {
        return PlayerResolver.resolveUuid(playerName);
    }

    // ==================== PLAYER PERMISSIONS ====================

    @Override
    public boolean playerHas(String world, OfflinePlayer player, String permission) {
        // A null player or permission answers false before any UUID lookup.
        if (player == null || permission == null) return false;

        UUID uuid = resolve(player);
        if (uuid == null) return false;

        // If not a specific world and player is online, use native Bukkit permission check
        if (world == null && player.isOnline() && player instanceof Player onlinePlayer) {
            // With no world and an online player, Bukkit's hasPermission decides, using whatever
            // permissions the server currently has attached to that player.
            return onlinePlayer.hasPermission(permission);
        }

        // With a world given, or for an offline player, effective permissions are computed from
        // stored data, and the world is passed through even when null.
        var effective = de.ixvodor.backbone.ranks.PermissionService.computeEffective(uuid, world);
        return de.ixvodor.backbone.ranks.PermissionResolver.hasPermission(effective, permission);
    }

    @Override
    public boolean playerHas(String world, String player, String permission) {
        UUID uuid = resolve(player);
        if (uuid == null || permission == null) return false;

        // If not a specific world, check if player is online to use native map
        if (world == null) {
            // The name is resolved to a UUID first, and the online player is then looked up by
            // that UUID; this is skipped when no server exists.
            Player online = Bukkit.getServer() != null ? Bukkit.getPlayer(uuid) : null;
            if (online != null && online.isOnline()) {
                return online.hasPermission(permission);
            }
        }

        var effective = de.ixvodor.backbone.ranks.PermissionService.computeEffective(uuid, world);
        return de.ixvodor.backbone.ranks.PermissionResolver.hasPermission(effective, permission);
    }

    @Override
    public boolean playerAdd(String world, OfflinePlayer player, String permission) {
        UUID uuid = resolve(player);
        if (uuid == null || permission == null) return false;

        // A null or blank world means global and becomes null. Otherwise the world is trimmed into
        // a one-element list, so " nether " becomes ["nether"].
        java.util.Collection<String> worlds = (world != null && !world.isBlank())
                ? java.util.List.of(world.trim()) : null;

        return PlayerPermissionManager.addPermission(uuid, permission, worlds);
    }

    @Override
    public boolean playerAdd(String world, String player, String permission) {
        UUID uuid = resolve(player);
        if (uuid == null || permission == null) return false;

        java.util.Collection<String> worlds = (world != null && !world.isBlank())
                ? java.util.List.of(world.trim()) : null;

        return PlayerPermissionManager.addPermission(uuid, permission, worlds);
    }

    @Override
    public boolean playerRemove(String world, OfflinePlayer player, String permission) {
        UUID uuid = resolve(player);
        if (uuid == null || permission == null) return false;

        java.util.Collection<String> worlds = (world != null && !world.isBlank())
                ? java.util.List.of(world.trim()) : null;

        return PlayerPermissionManager.removePermission(uuid, permission, worlds);
    }

    @Override
    public boolean playerRemove(String world, String player, String permission) {
        UUID uuid = resolve(player);
        if (uuid == null || permission == null) return false;

        java.util.Collection<String> worlds = (world != null && !world.isBlank())
                ? java.util.List.of(world.trim()) : null;

        return PlayerPermissionManager.removePermission(uuid, permission, worlds);
    }

    // ==================== GROUP PERMISSIONS ====================

    @Override
    public boolean groupHas(String world, String group, String permission) {
        if (group == null || permission == null) return false;

        // An unknown group string gives no rank, so the answer is false.
        var rank = RankManager.getRank(group);
        if (rank == null) return false;

        // Layers are passed in this order: the rank's global permissions first, then that world's
        // permissions when a non-blank world is given. They are resolved against
        // KNOWN_BACKBONE_PERMISSIONS.
        java.util.List<java.util.Collection<String>> layers = new java.util.ArrayList<>();
        layers.add(rank.getPermissions());

        if (world != null && !world.isBlank()) {
            layers.add(rank.getPermissionsForWorld(world));
        }

        var effective = de.ixvodor.backbone.ranks.PermissionResolver.resolve(
                layers,
                de.ixvodor.backbone.ranks.PermissionService.KNOWN_BACKBONE_PERMISSIONS);
        return de.ixvodor.backbone.ranks.PermissionResolver.hasPermission(effective, permission);
    }

    @Override
    public boolean groupAdd(String world, String group, String permission) {
        if (group == null || permission == null)
            return false;

        // The world is mapped to a list the same way as in playerAdd: null or blank becomes
        // global, otherwise a trimmed one-element list.
        java.util.Collection<String> worlds = (world != null && !world.isBlank())
                ? java.util.List.of(world.trim()) : null;

        return RankManager.addPermission(group, permission, worlds);
    }

    @Override
    public boolean groupRemove(String world, String group, String permission) {
        if (group == null || permission == null)
            return false;

        java.util.Collection<String> worlds = (world != null && !world.isBlank())
                ? java.util.List.of(world.trim()) : null;

        return RankManager.removePermission(group, permission, worlds);
    }

    // ==================== GROUP MEMBERSHIP ====================

    private boolean isPlayerInRank(UUID uuid, String group) {
        // A null UUID or a null or blank group means "not a member". This is how playerRemoveGroup
        // rejects unresolved players.
        if (uuid == null || group == null || group.isBlank())
            return false;

        // The player's single rank matches when either its id or its name equals the trimmed
        // group, ignoring case. So "Admin " matches a rank with id "admin".
        Rank rank = RankManager.getRankOfPlayer(uuid);
        if (rank == null)
            return false;

        // Match by ID or name
        return rank.getId().equalsIgnoreCase(group.trim()) ||
               rank.getName().equalsIgnoreCase(group.trim());
    }

    @Override
    public boolean playerInGroup(String world, OfflinePlayer player, String group) {
        // The world is ignored because rank membership is the same in every world.
        UUID uuid = resolve(player);
        return isPlayerInRank(uuid, group);
    }

    @Override
    public boolean playerInGroup(String world, String player, String group) {
        UUID uuid = resolve(player);
        return isPlayerInRank(uuid, group);
    }

    @Override
    public boolean playerAddGroup(String world, OfflinePlayer player, String group) {
        UUID uuid = resolve(player);
        if (uuid == null || group == null)
            return false;

        // A player holds one rank here, so adding a group sets the rank, and success is whatever
        // setPlayerRank reports.
        return RankManager.setPlayerRank(uuid, group);
    }

    @Override
    public boolean playerAddGroup(String world, String player, String group) {
        UUID uuid = resolve(player);
        if (uuid == null || group == null)
            return false;

        return RankManager.setPlayerRank(uuid, group);
    }

    @Override
    public boolean playerRemoveGroup(String world, OfflinePlayer player, String group) {
        UUID uuid = resolve(player);

        // The rank is removed only when the named group is the player's current rank.
        // removePlayerRank's result is not checked, so true follows once membership is confirmed.
        if (!isPlayerInRank(uuid, group))
            return false;

        RankManager.removePlayerRank(uuid);
        return true;
    }

    @Override
    public boolean playerRemoveGroup(String world, String player, String group) {
        UUID uuid = resolve(player);

        if (!isPlayerInRank(uuid, group))
            return false;

        RankManager.removePlayerRank(uuid);
        return true;
    }

    // ==================== GROUP QUERIES ====================

    @Override
    public String[] getPlayerGroups(String world, OfflinePlayer player) {
        // The result has one entry when a primary group exists, or none for an unresolved player
        // or one without a rank.
        String primary = getPrimaryGroup(world, player);
        if (primary == null || primary.isEmpty())
            return new String[0];
        return new String[] { primary };
    }

    @Override
    public String[] getPlayerGroups(String world, String player) {
        String primary = getPrimaryGroup(world, player);
        if (primary == null || primary.isEmpty())
            return new String[0];
        return new String[] { primary };
    }

    @Override
    public String getPrimaryGroup(String world, OfflinePlayer player) {
        UUID uuid = resolve(player);
        if (uuid == null)
            return "";

        Rank rank = RankManager.getRankOfPlayer(uuid);
        // The primary group is the rank id, not its display name. An empty string stands for "no
        // rank", and getPlayerGroups relies on that.
        return rank != null ? rank.getId() : "";
    }

    @Override
    public String getPrimaryGroup(String world, String player) {
        UUID uuid = resolve(player);
        if (uuid == null)
            return "";

        Rank rank = RankManager.getRankOfPlayer(uuid);
        return rank != null ? rank.getId() : "";
    }

    @Override
    public String[] getGroups() {
        // Every known rank id is listed, regardless of world.
        return RankManager.getAllRankIds().toArray(new String[0]);
    }
}
