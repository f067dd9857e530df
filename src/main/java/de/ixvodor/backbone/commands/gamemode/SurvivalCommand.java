/*
 * Gives /survival the behaviour of the shared gamemode shortcut in CreativeCommand with
 * GameMode.SURVIVAL, which does the permission check, target lookup and replies.
 */
package de.ixvodor.backbone.commands.gamemode;

import java.util.List;

import org.bukkit.GameMode;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.command.TabCompleter;
import org.jspecify.annotations.NonNull;

/**
 * /survival [player]: the short form of /gamemode survival, under the same backbone.gamemode permission.
 */
public class SurvivalCommand implements CommandExecutor, TabCompleter {

    @Override
    public boolean onCommand(@NonNull CommandSender sender, @NonNull Command command, @NonNull String label, @NonNull String[] args) {
        // backbone.gamemode alone also lets the sender change any online player's mode.
        return CreativeCommand.setMode(sender, args, GameMode.SURVIVAL);
    }

    @Override
    public List<String> onTabComplete(@NonNull CommandSender sender, @NonNull Command command, @NonNull String alias, @NonNull String[] args) {
        // Players the sender cannot see are left out of the names.
        return CreativeCommand.completePlayers(sender, args);
    }
}
