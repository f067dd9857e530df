// Stand-in for the Bukkit API (Backbone's stand-in server): fired when a player leaves.
package org.bukkit.event.player;

import org.bukkit.entity.Player;

public class PlayerQuitEvent extends PlayerEvent {
    private String quitMessage;

    public PlayerQuitEvent(Player player, String quitMessage) {
        super(player);
        this.quitMessage = quitMessage;
    }

    public String getQuitMessage() {
        return quitMessage;
    }

    // Null: nothing is broadcast.
    public void setQuitMessage(String quitMessage) {
        this.quitMessage = quitMessage;
    }
}
