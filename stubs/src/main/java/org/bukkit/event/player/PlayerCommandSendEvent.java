// Stand-in for the Bukkit API (Backbone's stand-in server): fired when the command list is sent to a player; handlers may remove labels.
package org.bukkit.event.player;

import java.util.Collection;

import org.bukkit.entity.Player;

public class PlayerCommandSendEvent extends PlayerEvent {
    private final Collection<String> commands;

    public PlayerCommandSendEvent(Player player, Collection<String> commands) {
        super(player);
        this.commands = commands;
    }

    public Collection<String> getCommands() {
        return commands;
    }
}
