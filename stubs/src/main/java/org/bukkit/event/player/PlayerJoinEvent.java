// Stand-in for the Bukkit API (Backbone's stand-in server): fired when a player has joined.
package org.bukkit.event.player;

import org.bukkit.entity.Player;

public class PlayerJoinEvent extends PlayerEvent {
    private String joinMessage;

    public PlayerJoinEvent(Player player, String joinMessage) {
        super(player);
        this.joinMessage = joinMessage;
    }

    public String getJoinMessage() {
        return joinMessage;
    }

    // Null: nothing is broadcast.
    public void setJoinMessage(String joinMessage) {
        this.joinMessage = joinMessage;
    }
}
