// Stand-in for the Bukkit API (Backbone's stand-in server): the server console.
package org.bukkit.command;

public interface ConsoleCommandSender extends CommandSender {
}
