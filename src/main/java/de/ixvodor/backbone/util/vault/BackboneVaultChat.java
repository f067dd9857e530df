/*
 * Answers Vault's chat-metadata calls from Backbone's own prefix and rank state, so any plug-in
 * that asks Vault for a prefix gets Backbone's. Player calls by name go through PlayerResolver to
 * a UUID and then to PrefixManager; a name that resolves to nothing reads as "" and writes
 * nothing. Group calls treat the group name as a rank name in RankManager, and reading them is
 * gated on the rank module while writing is not. The permission provider passed in is handed to
 * Vault's Chat base class, which uses it to answer group-membership questions.
 */
package de.ixvodor.backbone.util.vault;

import de.ixvodor.backbone.ranks.Rank;
import de.ixvodor.backbone.ranks.RankManager;
import de.ixvodor.backbone.util.PlayerResolver;
import de.ixvodor.backbone.util.PrefixManager;

import java.util.UUID;

import net.milkbowl.vault.chat.Chat;

import org.bukkit.OfflinePlayer;

/**
 * Hands Backbone's prefixes to other plug-ins through Vault. Prefixes are given raw (with
 * &-codes), as chat plug-ins translate colours themselves and VaultHook formats what it reads.
 * Backbone has no suffixes and no info nodes: their getters answer "" or the default given, and
 * their setters store nothing.
 */
public class BackboneVaultChat extends Chat {

    public BackboneVaultChat(BackboneVaultPermission permission) {
        super(permission);
    }

    @Override
    public String getName() {
        return "Backbone";
    }

    /** Same condition under which VaultHook registers this provider. */
    @Override
    public boolean isEnabled() {
        // Either module alone is enough: with prefixes on and ranks off, player prefixes still
        // come through while every group prefix reads as "".
        return PrefixManager.isPrefixEnabled() || RankManager.isRanksEnabled();
    }

    // ==================== PREFIXES ====================

    /** Groups are ranks (see BackboneVaultPermission); none are active while ranks are off. */
    @Override
    public String getGroupPrefix(String world, String group) {
        // Checked before the lookup, so even a rank RankManager would return gives no prefix while
        // the module is off.
        if (!RankManager.isRanksEnabled()) return "";
        Rank rank = RankManager.getRank(group);
        // An unknown group name gives a null rank and so "".
        return rank != null ? rank.getPrefix() : "";
    }

    @Override
    public void setGroupPrefix(String world, String group, String prefix) {
        // Unlike the getter, this does not check whether ranks are enabled.
        RankManager.setRankPrefix(group, prefix);
    }

    /** The player's own prefix, or the rank prefix it inherits (PrefixManager decides). */
    @Override
    public String getPlayerPrefix(String world, OfflinePlayer player) {
        // Uses the UUID directly, so no name lookup is needed and an offline player is handled the
        // same as an online one.
        return PrefixManager.getRawPrefix(player.getUniqueId());
    }

    @Override
    public String getPlayerPrefix(String world, String player) {
        UUID uuid = PlayerResolver.resolveUuid(player);
        // A name PlayerResolver cannot map to a UUID gives "" rather than null.
        return uuid != null ? PrefixManager.getRawPrefix(uuid) : "";
    }

    @Override
    public void setPlayerPrefix(String world, String player, String prefix) {
        UUID uuid = PlayerResolver.resolveUuid(player);
        // An unresolvable name is dropped silently; the caller gets no sign that nothing was
        // stored.
        if (uuid != null) PrefixManager.setPrefix(uuid, prefix);
    }

    // ==================== SUFFIXES AND INFO NODES ====================

    @Override
    public String getPlayerSuffix(String world, String player) {
        return "";
    }

    @Override
    public void setPlayerSuffix(String world, String player, String suffix) {
    }

    @Override
    public String getGroupSuffix(String world, String group) {
        return "";
    }

    @Override
    public void setGroupSuffix(String world, String group, String suffix) {
    }

    @Override
    public int getPlayerInfoInteger(String world, String player, String node, int defaultValue) {
        // The caller's default comes back unchanged, so Vault users fall back to their own value
        // for every node.
        return defaultValue;
    }

    @Override
    public void setPlayerInfoInteger(String world, String player, String node, int value) {
    }

    @Override
    public int getGroupInfoInteger(String world, String group, String node, int defaultValue) {
        return defaultValue;
    }

    @Override
    public void setGroupInfoInteger(String world, String group, String node, int value) {
    }

    @Override
    public double getPlayerInfoDouble(String world, String player, String node, double defaultValue) {
        return defaultValue;
    }

    @Override
    public void setPlayerInfoDouble(String world, String player, String node, double value) {
    }

    @Override
    public double getGroupInfoDouble(String world, String group, String node, double defaultValue) {
        return defaultValue;
    }

    @Override
    public void setGroupInfoDouble(String world, String group, String node, double value) {
    }

    @Override
    public boolean getPlayerInfoBoolean(String world, String player, String node, boolean defaultValue) {
        return defaultValue;
    }

    @Override
    public void setPlayerInfoBoolean(String world, String player, String node, boolean value) {
    }

    @Override
    public boolean getGroupInfoBoolean(String world, String group, String node, boolean defaultValue) {
        return defaultValue;
    }

    @Override
    public void setGroupInfoBoolean(String world, String group, String node, boolean value) {
    }

    @Override
    public String getPlayerInfoString(String world, String player, String node, String defaultValue) {
        return defaultValue;
    }

    @Override
    public void setPlayerInfoString(String world, String player, String node, String value) {
    }

    @Override
    public String getGroupInfoString(String world, String group, String node, String defaultValue) {
        return defaultValue;
    }

    @Override
    public void setGroupInfoString(String world, String group, String node, String value) {
    }
}
