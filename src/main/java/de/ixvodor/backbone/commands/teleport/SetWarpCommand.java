/*
 * Creates a warp at the sender's current location. It checks the permission, requires a player and
 * a name, and refuses worlds that WarpManager reports as blacklisted. It then rejects reserved or
 * path-like names, calls WarpManager.setWarp with the name, the location and the player's name,
 * and confirms. Each refusal sends one language message and ends the command, and no tab
 * completions are offered.
 */
package de.ixvodor.backbone.commands.teleport;

import de.ixvodor.backbone.util.Lang;
import de.ixvodor.backbone.util.locations.WarpManager;

import java.util.List;

import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.command.TabCompleter;
import org.bukkit.entity.Player;
import org.jspecify.annotations.NonNull;

/**
 * Command to set warps.
 * Uses /setwarp for creating new warps.
 */
public class SetWarpCommand implements CommandExecutor, TabCompleter {

    @Override
    public boolean onCommand(@NonNull CommandSender sender, @NonNull Command command, @NonNull String label, @NonNull String[] args) {
        if (!sender.hasPermission("backbone.setwarp")) {
            sender.sendMessage(Lang.getPrefix() + Lang.get("common.no-permission", "permission", "backbone.setwarp"));
            return true;
        }

        if (!(sender instanceof Player player)) {
            sender.sendMessage(Lang.getPrefix() + Lang.get("common.player-only"));
            return true;
        }

        // Usage: /setwarp <name>
        if (args.length < 1) {
            player.sendMessage(Lang.getPrefix() + Lang.get("warp.set.usage", "label", label));
            return true;
        }

        // Only the first argument is used and its outer spaces are trimmed; further arguments are
        // ignored, so /setwarp my spot creates a warp named my.
        String warpName = args[0].trim();

        // Check if current world is blacklisted
        if (WarpManager.isWorldBlacklisted(player.getWorld().getName())) {
            // The world is checked before the name, so in a blacklisted world even a reserved name
            // gets the blacklist message.
            player.sendMessage(Lang.getPrefix() + Lang.get("warp.set.world-blacklisted", "world", player.getWorld().getName()));
            return true;
        }

        // Validate warp name
        // Prevent names that could conflict with subcommands or path traversal
        if (warpName.equalsIgnoreCase("blacklistworld") ||
                warpName.equalsIgnoreCase("list") ||
                warpName.equalsIgnoreCase("help") ||
                warpName.contains(".") ||
                warpName.contains("/") ||
                warpName.contains("\\")) {
            // The words are matched ignoring case, so List or HELP are refused too; blacklistworld
            // is the word WarpCommand reads as its subcommand, so a warp of that name could not be
            // reached through /warp. Names containing a dot or either kind of slash are refused
            // outright.
            player.sendMessage(Lang.getPrefix() + Lang.get("warp.set.reserved-name", "warp", warpName));
            return true;
        }
        // Create new warp
        WarpManager.setWarp(warpName, player.getLocation(), player.getName());
        player.sendMessage(Lang.getPrefix() + Lang.get("warp.set.success", "warp", warpName));
        return true;
    }

    @Override
    public List<String> onTabComplete(@NonNull CommandSender sender, @NonNull Command command, @NonNull String alias, @NonNull String[] args) {
        return List.of(); // No tab completion
    }
}
