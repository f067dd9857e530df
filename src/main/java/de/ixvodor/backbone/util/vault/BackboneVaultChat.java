package de.ixvodor.backbone.util.vault;

import de.ixvodor.backbone.ranks.Rank;
import de.ixvodor.backbone.ranks.RankManager;
import de.ixvodor.backbone.util.PrefixManager;

import net.milkbowl.vault.chat.Chat;

import org.bukkit.OfflinePlayer;

/**
 * Hands Backbone's prefixes to other plug-ins through Vault. Prefixes are given raw (with
 * &-codes), as chat plug-ins translate colours themselves and VaultHook formats what it reads.
 */
public class BackboneVaultChat extends Chat {

    public BackboneVaultChat(BackboneVaultPermission permission) {
        super(permission);
    }

    /** Same condition under which VaultHook registers this provider. */
    @Override
    public boolean isEnabled() {
        return PrefixManager.isPrefixEnabled() || RankManager.isRanksEnabled();
    }

    /** Groups are ranks (see BackboneVaultPermission); none are active while ranks are off. */
    @Override
    public String getGroupPrefix(String world, String group) {
        if (!RankManager.isRanksEnabled()) return "";
        Rank rank = RankManager.getRank(group);
        return rank != null ? rank.getPrefix() : "";
    }

    /** The player's own prefix, or the rank prefix it inherits (PrefixManager decides). */
    @Override
    public String getPlayerPrefix(String world, OfflinePlayer player) {
        return PrefixManager.getRawPrefix(player.getUniqueId());
    }
}
