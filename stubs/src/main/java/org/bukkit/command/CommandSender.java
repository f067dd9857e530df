// Stand-in for the Bukkit API (Backbone's stand-in server): anything that can run commands and receive messages.
package org.bukkit.command;

public interface CommandSender {
    void sendMessage(String message);

    boolean hasPermission(String name);

    boolean isOp();

    String getName();
}
