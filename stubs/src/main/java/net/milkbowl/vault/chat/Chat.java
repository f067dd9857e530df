// Stand-in for the Vault API (Backbone's stand-in server): a chat provider's contract, with the player forms that call the name forms.
package net.milkbowl.vault.chat;

import net.milkbowl.vault.permission.Permission;

import org.bukkit.OfflinePlayer;
import org.bukkit.entity.Player;

public abstract class Chat {
    /**
     * Vault's Chat keeps perms for its group lookups; this stub ignores the argument.
     */
    public Chat(Permission perms) {
    }

    public abstract String getName();

    public abstract boolean isEnabled();

    public abstract String getPlayerPrefix(String world, String player);

    public abstract void setPlayerPrefix(String world, String player, String prefix);

    public abstract String getPlayerSuffix(String world, String player);

    public abstract void setPlayerSuffix(String world, String player, String suffix);

    public abstract String getGroupPrefix(String world, String group);

    public abstract void setGroupPrefix(String world, String group, String prefix);

    public abstract String getGroupSuffix(String world, String group);

    public abstract void setGroupSuffix(String world, String group, String suffix);

    public abstract int getPlayerInfoInteger(String world, String player, String node, int defaultValue);

    public abstract void setPlayerInfoInteger(String world, String player, String node, int value);

    public abstract int getGroupInfoInteger(String world, String group, String node, int defaultValue);

    public abstract void setGroupInfoInteger(String world, String group, String node, int value);

    public abstract double getPlayerInfoDouble(String world, String player, String node, double defaultValue);

    public abstract void setPlayerInfoDouble(String world, String player, String node, double value);

    public abstract double getGroupInfoDouble(String world, String group, String node, double defaultValue);

    public abstract void setGroupInfoDouble(String world, String group, String node, double value);

    public abstract boolean getPlayerInfoBoolean(String world, String player, String node, boolean defaultValue);

    public abstract void setPlayerInfoBoolean(String world, String player, String node, boolean value);

    public abstract boolean getGroupInfoBoolean(String world, String group, String node, boolean defaultValue);

    public abstract void setGroupInfoBoolean(String world, String group, String node, boolean value);

    public abstract String getPlayerInfoString(String world, String player, String node, String defaultValue);

    public abstract void setPlayerInfoString(String world, String player, String node, String value);

    public abstract String getGroupInfoString(String world, String group, String node, String defaultValue);

    public abstract void setGroupInfoString(String world, String group, String node, String value);

    public String getPlayerPrefix(String world, OfflinePlayer player) {
        return getPlayerPrefix(world, player.getName());
    }

    // The prefix in the player's current world.
    public String getPlayerPrefix(Player player) {
        return getPlayerPrefix(player.getWorld().getName(), player);
    }

    public void setPlayerPrefix(String world, OfflinePlayer player, String prefix) {
        setPlayerPrefix(world, player.getName(), prefix);
    }

    public void setPlayerPrefix(Player player, String prefix) {
        setPlayerPrefix(player.getWorld().getName(), player, prefix);
    }
}
