// Stand-in for the Bukkit API (Backbone's stand-in server): fired off the main thread when a player chats.
package org.bukkit.event.player;

import java.util.Set;

import org.bukkit.entity.Player;
import org.bukkit.event.Cancellable;

public class AsyncPlayerChatEvent extends PlayerEvent implements Cancellable {
    private String message;
    private String format = "<%1$s> %2$s";
    private final Set<Player> recipients;
    private boolean cancel;

    public AsyncPlayerChatEvent(Player who, String message, Set<Player> recipients) {
        super(who);
        this.message = message;
        this.recipients = recipients;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    // %1$s is the display name, %2$s the message.
    public String getFormat() {
        return format;
    }

    // Like Bukkit, an unusable format throws here (IllegalFormatException), not when the line is sent.
    public void setFormat(String format) {
        String.format(format, player, message);
        this.format = format;
    }

    public Set<Player> getRecipients() {
        return recipients;
    }

    @Override
    public boolean isCancelled() {
        return cancel;
    }

    public void setCancelled(boolean cancel) {
        this.cancel = cancel;
    }
}
