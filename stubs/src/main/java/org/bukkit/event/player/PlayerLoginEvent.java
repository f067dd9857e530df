// Stand-in for the Bukkit API (Backbone's stand-in server): fired when a player logs in, before the player is added.
package org.bukkit.event.player;

import org.bukkit.entity.Player;

public class PlayerLoginEvent extends PlayerEvent {
    public enum Result { ALLOWED, KICK_FULL, KICK_OTHER }

    private Result result;
    private String message;

    public PlayerLoginEvent(Player player, Result result, String message) {
        super(player);
        this.result = result;
        this.message = message;
    }

    public Result getResult() {
        return result;
    }

    public String getKickMessage() {
        return message;
    }

    public void disallow(Result result, String message) {
        this.result = result;
        this.message = message;
    }
}
