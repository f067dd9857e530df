/*
 * Deletes one of the calling player's homes through HomeManager, after the permission and
 * player-only checks. The home name comes from the first argument; without one, it falls back to a
 * home named default, or to the player's only home. Tab completion suggests the player's own home
 * names by case-insensitive prefix.
 */
package de.ixvodor.backbone.commands.teleport;

import de.ixvodor.backbone.util.Lang;
import de.ixvodor.backbone.util.locations.HomeManager;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.command.TabCompleter;
import org.bukkit.entity.Player;
import org.jspecify.annotations.NonNull;

/**
 * /delhome [name] — Deletes a home.
 */
public class DelHomeCommand implements CommandExecutor, TabCompleter {

    @Override
    public boolean onCommand(@NonNull CommandSender sender, @NonNull Command command,
                             @NonNull String label, @NonNull String[] args) {
        if (!sender.hasPermission("backbone.delhome")) {
            sender.sendMessage(Lang.getPrefix() + Lang.get("common.no-permission",
                    "permission", "backbone.delhome"));
            return true;
        }

        if (!(sender instanceof Player player)) {
            sender.sendMessage(Lang.getPrefix() + Lang.get("common.player-only"));
            return true;
        }

        // The homes are fetched before the arguments are parsed because the no-argument fallback
        // needs the set.
        Set<String> homes = HomeManager.getHomes(player.getUniqueId());
        String targetHome;

        if (args.length >= 1) {
            // The name is trimmed but keeps its case, so the existence check sees the typed name
            // minus surrounding spaces, and any words after it are ignored.
            targetHome = args[0].trim();
        } else {
            // No arguments — try "default" or the only home
            if (homes.contains("default")) {
                targetHome = "default";
            } else if (homes.size() == 1) {
                // Example: with homes {base}, a bare /delhome deletes base; with {base, farm} and
                // no default, the usage message is sent instead.
                targetHome = homes.iterator().next();
            } else {
                player.sendMessage(Lang.getPrefix() + Lang.get("home.del.usage",
                        "label", label));
                return true;
            }
        }

        // This check matters for the explicit-name path; the fallback names were taken from the
        // home set itself.
        if (!HomeManager.homeExists(player.getUniqueId(), targetHome)) {
            player.sendMessage(Lang.getPrefix() + Lang.get("home.not-found",
                    "home", targetHome));
            return true;
        }

        HomeManager.deleteHome(player.getUniqueId(), targetHome);
        player.sendMessage(Lang.getPrefix() + Lang.get("home.del.success",
                "home", targetHome));
        return true;
    }

    @Override
    public List<String> onTabComplete(@NonNull CommandSender sender, @NonNull Command command,
                                      @NonNull String alias, @NonNull String[] args) {
        if (!sender.hasPermission("backbone.delhome")) {
            return List.of();
        }

        List<String> completions = new ArrayList<>();
        // Homes are keyed by the player's UUID, so a console sender gets no suggestions.
        if (args.length == 1 && sender instanceof Player player) {
            String current = args[0].toLowerCase();
            for (String h : HomeManager.getHomes(player.getUniqueId())) {
                if (h.toLowerCase().startsWith(current)) {
                    completions.add(h);
                }
            }
        }
        return completions;
    }
}
