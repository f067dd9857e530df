// Stand-in for the Bukkit API (Backbone's stand-in server): fired before a player is kicked; cancelling keeps the player online.
package org.bukkit.event.player;

import org.bukkit.entity.Player;
import org.bukkit.event.Cancellable;

public class PlayerKickEvent extends PlayerEvent implements Cancellable {
    private final String reason;
    private String leaveMessage;
    private boolean cancel;

    public PlayerKickEvent(Player player, String reason, String leaveMessage) {
        super(player);
        this.reason = reason;
        this.leaveMessage = leaveMessage;
    }

    public String getReason() {
        return reason;
    }

    public String getLeaveMessage() {
        return leaveMessage;
    }

    // Becomes the quit message of the PlayerQuitEvent that follows.
    public void setLeaveMessage(String leaveMessage) {
        this.leaveMessage = leaveMessage;
    }

    @Override
    public boolean isCancelled() {
        return cancel;
    }
}
