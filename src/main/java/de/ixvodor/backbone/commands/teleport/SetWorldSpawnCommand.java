/*
 * Handles the set-world-spawn command: after the permission and player checks, it reads an
 * optional on/off word and passes the player's current location and that flag to
 * SpawnManager.setWorldSpawn. The reply names the player's world and, when a flag was given,
 * whether it is now enabled or disabled. An unrecognised word sends the usage text and stores
 * nothing. Tab completion suggests true and false for the first argument only.
 */
package de.ixvodor.backbone.commands.teleport;

import de.ixvodor.backbone.util.Lang;
import de.ixvodor.backbone.util.locations.SpawnManager;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.World;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.command.TabCompleter;
import org.bukkit.entity.Player;
import org.jspecify.annotations.NonNull;

/**
 * Command to set the world spawn location with optional spawn-on-join setting.
 */
public class SetWorldSpawnCommand implements CommandExecutor, TabCompleter {

    @Override
    public boolean onCommand(@NonNull CommandSender sender, @NonNull Command command, @NonNull String label, @NonNull String[] args) {
        if (!sender.hasPermission("backbone.setworldspawn")) {
            sender.sendMessage(Lang.getPrefix() + Lang.get("common.no-permission", "permission", "backbone.setworldspawn"));
            return true;
        }

        if (!(sender instanceof Player player)) {
            sender.sendMessage(Lang.getPrefix() + Lang.get("common.player-only"));
            return true;
        }

        // The world is read here only so that the reply can name it.
        World world = player.getWorld();

        // Parse optional boolean argument
        Boolean spawnOnJoin = null;

        if (args.length >= 1) {
            String val = args[0].toLowerCase();

            // Matching is on the lowercased word: true, yes, ja, on and 1 give true; false, no,
            // nein, off and 0 give false. Anything else, e.g. maybe, sends the usage text and
            // yields null.
            spawnOnJoin = switch (val) {
                case "true", "yes", "ja", "on", "1" -> true;
                case "false", "no", "nein", "off", "0" -> false;
                default -> {
                    player.sendMessage(Lang.getPrefix() + Lang.get("common.boolean-usage", "label", label));
                    yield null;
                }
            };
            // Inside this block null can only come from the default branch, so returning here
            // keeps the spawn from being set after a bad word.
            if (spawnOnJoin == null) return true;
        }
        // Set spawn at current player location
        SpawnManager.setWorldSpawn(player.getLocation(), spawnOnJoin);

        // Null at this point means no argument was given, so the message without a state is sent.
        if (spawnOnJoin != null) {
            String state = spawnOnJoin ? Lang.get("common.enabled") : Lang.get("common.disabled");
            player.sendMessage(Lang.getPrefix() + Lang.get("spawn.set.success-with-toggle", "world", world.getName(), "state", state));
        } else {
            player.sendMessage(Lang.getPrefix() + Lang.get("spawn.set.success", "world", world.getName()));
        }

        return true;
    }

    @Override
    public List<String> onTabComplete(@NonNull CommandSender sender, @NonNull Command command, @NonNull String alias, @NonNull String[] args) {
        if (!sender.hasPermission("backbone.setworldspawn")) return List.of();
        List<String> completions = new ArrayList<>();
        // With an empty prefix both words are offered; f gives only false, and later arguments get
        // no suggestions.
        if (args.length == 1) {
            String current = args[0].toLowerCase();
            if ("true".startsWith(current)) completions.add("true");
            if ("false".startsWith(current)) completions.add("false");
        }
        return completions;
    }
}
