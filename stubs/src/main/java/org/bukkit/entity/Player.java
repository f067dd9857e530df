// Stand-in for the Bukkit API (Backbone's stand-in server): an online player; standin.StandInPlayer implements it.
package org.bukkit.entity;

import net.md_5.bungee.api.chat.BaseComponent;

import org.bukkit.OfflinePlayer;
import org.bukkit.command.CommandSender;
import org.bukkit.permissions.PermissionAttachment;
import org.bukkit.plugin.Plugin;
import org.bukkit.scoreboard.Scoreboard;

public interface Player extends HumanEntity, CommandSender, OfflinePlayer {
    String getDisplayName();

    // Null resets the list name to the player's name.
    void setPlayerListName(String name);

    int getFoodLevel();

    int getLevel();

    float getExp();

    int getPing();

    boolean getAllowFlight();

    void setAllowFlight(boolean flight);

    boolean isFlying();

    void setFlying(boolean value);

    void hidePlayer(Plugin plugin, Player player);

    void showPlayer(Plugin plugin, Player player);

    boolean canSee(Player player);

    void kickPlayer(String message);

    void updateInventory();

    void updateCommands();

    Scoreboard getScoreboard();

    void setScoreboard(Scoreboard scoreboard);

    PermissionAttachment addAttachment(Plugin plugin);

    void removeAttachment(PermissionAttachment attachment);

    void recalculatePermissions();

    Spigot spigot();

    // Overridden by the stand-in player; Bukkit's base class does the same.
    class Spigot {
        public void sendMessage(BaseComponent component) {
            throw new UnsupportedOperationException("Not supported yet.");
        }
    }
}
