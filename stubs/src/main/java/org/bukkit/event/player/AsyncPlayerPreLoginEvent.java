// Stand-in for the Bukkit API (Backbone's stand-in server): fired off the main thread before a player logs in.
package org.bukkit.event.player;

import java.util.UUID;

import org.bukkit.event.Event;

public class AsyncPlayerPreLoginEvent extends Event {
    public enum Result { ALLOWED, KICK_BANNED }

    private final String name;
    private final UUID uniqueId;
    private Result result = Result.ALLOWED;
    private String message = "";

    public AsyncPlayerPreLoginEvent(String name, UUID uniqueId) {
        this.name = name;
        this.uniqueId = uniqueId;
    }

    public String getName() {
        return name;
    }

    public UUID getUniqueId() {
        return uniqueId;
    }

    public Result getLoginResult() {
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
