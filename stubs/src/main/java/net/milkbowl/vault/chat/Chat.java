// Stand-in for the Vault API (Backbone's stand-in server): a chat prefix provider (only what Backbone calls, and what a provider needs for it).
package net.milkbowl.vault.chat;

import net.milkbowl.vault.permission.Permission;

import org.bukkit.OfflinePlayer;
import org.bukkit.entity.Player;

public abstract class Chat {
    public Chat(Permission perms) {
    }

    public abstract boolean isEnabled();

    public abstract String getGroupPrefix(String world, String group);

    public abstract String getPlayerPrefix(String world, OfflinePlayer player);

    // The prefix in the player's current world.
    public String getPlayerPrefix(Player player) {
        return getPlayerPrefix(player.getWorld().getName(), player);
    }
}
