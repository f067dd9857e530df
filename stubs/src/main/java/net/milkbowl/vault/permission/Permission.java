// Stand-in for the Vault API (Backbone's stand-in server): a permission/group provider (only the methods Backbone's provider implements).
package net.milkbowl.vault.permission;

import org.bukkit.OfflinePlayer;
import org.bukkit.entity.Player;
import org.bukkit.plugin.Plugin;

public abstract class Permission {
    // Providers set this themselves (there is no constructor taking it).
    protected Plugin plugin = null;

    public abstract String getName();

    public abstract boolean isEnabled();

    public abstract boolean hasSuperPermsCompat();

    public abstract boolean hasGroupSupport();

    /**
     * Abstract in this stub; in Vault the OfflinePlayer overloads such as this one have bodies
     * that pass the player's name on to the String form, so a provider here must implement both.
     */
    public abstract boolean playerHas(String world, OfflinePlayer player, String permission);

    public abstract boolean playerHas(String world, String player, String permission);

    public abstract boolean playerAdd(String world, OfflinePlayer player, String permission);

    public abstract boolean playerAdd(String world, String player, String permission);

    public abstract boolean playerRemove(String world, OfflinePlayer player, String permission);

    public abstract boolean playerRemove(String world, String player, String permission);

    public abstract boolean groupHas(String world, String group, String permission);

    public abstract boolean groupAdd(String world, String group, String permission);

    public abstract boolean groupRemove(String world, String group, String permission);

    public abstract boolean playerInGroup(String world, OfflinePlayer player, String group);

    public abstract boolean playerInGroup(String world, String player, String group);

    public abstract boolean playerAddGroup(String world, OfflinePlayer player, String group);

    public abstract boolean playerAddGroup(String world, String player, String group);

    public abstract boolean playerRemoveGroup(String world, OfflinePlayer player, String group);

    public abstract boolean playerRemoveGroup(String world, String player, String group);

    public abstract String[] getPlayerGroups(String world, OfflinePlayer player);

    public abstract String[] getPlayerGroups(String world, String player);

    public abstract String getPrimaryGroup(String world, OfflinePlayer player);

    public abstract String getPrimaryGroup(String world, String player);

    public abstract String[] getGroups();

    // The group in the player's current world.
    public String getPrimaryGroup(Player player) {
        return getPrimaryGroup(player.getWorld().getName(), player);
    }
}
