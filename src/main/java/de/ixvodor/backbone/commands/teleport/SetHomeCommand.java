/*
 * Saves the player's current location as a named home through HomeManager, using default as the
 * name when none is given. The checks run in order: permission, player-only, world blacklist,
 * reserved or path-like names, then the home limit. The home is written only after all of them
 * pass, and tab completion returns nothing.
 */
package de.ixvodor.backbone.commands.teleport;

import de.ixvodor.backbone.util.Lang;
import de.ixvodor.backbone.util.locations.HomeManager;

import java.util.List;

import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.command.TabCompleter;
import org.bukkit.entity.Player;
import org.jspecify.annotations.NonNull;

/**
 * /sethome [name] — Sets a home.
 */
public class SetHomeCommand implements CommandExecutor, TabCompleter {

    @Override
    public boolean onCommand(@NonNull CommandSender sender, @NonNull Command command,
                             @NonNull String label, @NonNull String[] args) {
        if (!sender.hasPermission("backbone.sethome")) {
            sender.sendMessage(Lang.getPrefix() + Lang.get("common.no-permission",
                    "permission", "backbone.sethome"));
            return true;
        }

        if (!(sender instanceof Player player)) {
            sender.sendMessage(Lang.getPrefix() + Lang.get("common.player-only"));
            return true;
        }

        // Only the first argument is used, and it is trimmed; a bare /sethome stores default, the
        // same name DelHomeCommand falls back to.
        String homeName = (args.length >= 1) ? args[0].trim() : "default";

        // Check world blacklist before name validation
        if (HomeManager.isWorldBlacklisted(player.getWorld().getName())) {
            player.sendMessage(Lang.getPrefix() + Lang.get("home.set.world-blacklisted",
                    "world", player.getWorld().getName()));
            return true;
        }

        // Reserved names check
        if (homeName.equalsIgnoreCase("blacklistworld")
                || homeName.equalsIgnoreCase("list")
                || homeName.equalsIgnoreCase("help")
                || homeName.contains(".") || homeName.contains("/") || homeName.contains("\\")) {
            // blacklistworld would be read as HomeCommand's subcommand, so such a home could not
            // be reached by name. Names containing a dot, slash or backslash are refused too, and
            // the word comparisons ignore case.
            player.sendMessage(Lang.getPrefix() + Lang.get("home.set.reserved-name",
                    "home", homeName));
            return true;
        }

        // Check home limit
        int maxHomes = HomeManager.getMaxHomes();
        // A limit of zero or less disables the check entirely.
        if (maxHomes > 0) {
            // Overwriting an existing name does not raise the count, so it is allowed even at the
            // limit. Example: with limit 3 and homes a, b, c, /sethome b succeeds while /sethome d
            // is refused.
            boolean replacing = HomeManager.homeExists(player.getUniqueId(), homeName);
            if (!replacing) {
                // Operators and players with the unlimited or admin permission bypass the limit
                if (!player.isOp()
                        && !player.hasPermission("backbone.home.unlimited")
                        && !player.hasPermission("backbone.admin")) {
                    int currentCount = HomeManager.getHomes(player.getUniqueId()).size();
                    // Using >= also refuses a player who already has more homes than the limit.
                    if (currentCount >= maxHomes) {
                        player.sendMessage(Lang.getPrefix() + Lang.get("home.set.limit-reached",
                                "limit", String.valueOf(maxHomes)));
                        return true;
                    }
                }
            }
        }

        // Reached only after every check has passed; an existing home with the same name is
        // replaced by the player's current location.
        HomeManager.setHome(player.getUniqueId(), homeName, player.getLocation());
        player.sendMessage(Lang.getPrefix() + Lang.get("home.set.success",
                "home", homeName));
        return true;
    }

    @Override
    public List<String> onTabComplete(@NonNull CommandSender sender, @NonNull Command command,
                                      @NonNull String alias, @NonNull String[] args) {
        // Free name input — no suggestions
        return List.of();
    }
}
