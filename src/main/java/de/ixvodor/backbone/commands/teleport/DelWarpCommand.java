/*
 * Deletes a server-wide warp by name through WarpManager, and works from the console because no
 * player is required. The first argument is trimmed and checked for existence before deletion, and
 * each exit sends a localized message. Tab completion lists all warp names that match the typed
 * prefix, ignoring case.
 */
package de.ixvodor.backbone.commands.teleport;

import de.ixvodor.backbone.util.Lang;
import de.ixvodor.backbone.util.locations.WarpManager;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.command.TabCompleter;
import org.jspecify.annotations.NonNull;

/**
 * /delwarp <name> — Deletes a global warp.
 */
public class DelWarpCommand implements CommandExecutor, TabCompleter {

    /**
     * Always returns true; a missing argument, an unknown warp and a successful delete each send
     * their own message.
     */
    @Override
    public boolean onCommand(@NonNull CommandSender sender, @NonNull Command command,
                             @NonNull String label, @NonNull String[] args) {
        if (!sender.hasPermission("backbone.delwarp")) {
            sender.sendMessage(Lang.getPrefix() + Lang.get("common.no-permission",
                    "permission", "backbone.delwarp"));
            return true;
        }

        if (args.length < 1) {
            sender.sendMessage(Lang.getPrefix() + Lang.get("warp.del.usage",
                    "label", label));
            return true;
        }

        // Only the first argument is read, so extra words are ignored and a warp cannot be
        // addressed by a name containing spaces.
        String warpName = args[0].trim();

        if (!WarpManager.warpExists(warpName)) {
            sender.sendMessage(Lang.getPrefix() + Lang.get("warp.not-found",
                    "warp", warpName));
            return true;
        }

        WarpManager.deleteWarp(warpName);
        sender.sendMessage(Lang.getPrefix() + Lang.get("warp.del.success",
                "warp", warpName));
        return true;
    }

    @Override
    public List<String> onTabComplete(@NonNull CommandSender sender, @NonNull Command command,
                                      @NonNull String alias, @NonNull String[] args) {
        if (!sender.hasPermission("backbone.delwarp")) {
            return List.of();
        }

        List<String> completions = new ArrayList<>();
        if (args.length == 1) {
            String current = args[0].toLowerCase();
            // The match ignores case, but suggestions keep the warp's stored casing.
            for (String w : WarpManager.getWarps()) {
                if (w.toLowerCase().startsWith(current)) {
                    completions.add(w);
                }
            }
        }
        return completions;
    }
}
