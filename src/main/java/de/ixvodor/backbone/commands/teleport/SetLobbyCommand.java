/*
 * Handles the set-lobby command: after a permission check and a player-only check, it reads an
 * optional on/off word, stores the sender's current location through LobbyManager.setLobby
 * together with that flag, and confirms in the player's language via Lang. With no argument the
 * flag is passed as null and the reply names no toggle state. An unrecognised word ends the
 * command before anything is stored. Tab completion offers only true and false for the first
 * argument.
 */
package de.ixvodor.backbone.commands.teleport;

import de.ixvodor.backbone.util.Lang;
import de.ixvodor.backbone.util.locations.LobbyManager;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.command.TabCompleter;
import org.bukkit.entity.Player;
import org.jspecify.annotations.NonNull;

/**
 * Command to set the lobby spawn location with optional teleport-on-join setting.
 */
public class SetLobbyCommand implements CommandExecutor, TabCompleter {

    @Override
    public boolean onCommand(@NonNull CommandSender sender, @NonNull Command command, @NonNull String label, @NonNull String[] args) {
        if (!sender.hasPermission("backbone.setlobby")) {
            sender.sendMessage(Lang.getPrefix() + Lang.get("common.no-permission", "permission", "backbone.setlobby"));
            return true;
        }

        // Only a player has a location to store, so the console and command blocks are turned away
        // here.
        if (!(sender instanceof Player player)) {
            sender.sendMessage(Lang.getPrefix() + Lang.get("common.player-only"));
            return true;
        }

        // Parse optional boolean argument
        Boolean teleportOnJoin = null;

        if (args.length >= 1) {
            String val = args[0].toLowerCase();

            // The word is lowercased first, so YES, On and JA all count, and German ja/nein are
            // accepted beside English; any other word, e.g. maybe, sends the usage text and yields
            // null.
            teleportOnJoin = switch (val) {
                case "true", "yes", "ja", "on", "1" -> true;
                case "false", "no", "nein", "off", "0" -> false;
                default -> {
                    player.sendMessage(Lang.getPrefix() + Lang.get("common.boolean-usage", "label", label));
                    yield null;
                }
            };
            // Null here can only mean the word was not understood, because the no-argument case
            // never enters this block; returning keeps the lobby from being saved.
            if (teleportOnJoin == null) return true;
        }
        // Set lobby at current player location
        LobbyManager.setLobby(player.getLocation(), teleportOnJoin);

        // Null reaching this point means no argument was given, so the plain success text without
        // a state is used.
        if (teleportOnJoin != null) {
            String state = teleportOnJoin ? Lang.get("common.enabled") : Lang.get("common.disabled");
            player.sendMessage(Lang.getPrefix() + Lang.get("lobby.set.success-with-toggle", "state", state));
        } else {
            player.sendMessage(Lang.getPrefix() + Lang.get("lobby.set.success"));
        }

        return true;
    }

    @Override
    public List<String> onTabComplete(@NonNull CommandSender sender, @NonNull Command command, @NonNull String alias, @NonNull String[] args) {
        if (!sender.hasPermission("backbone.setlobby")) return List.of();
        List<String> completions = new ArrayList<>();
        // Only the first argument is completed; an empty prefix matches both words, since every
        // string starts with the empty string, while t gives just true.
        if (args.length == 1) {
            String current = args[0].toLowerCase();
            if ("true".startsWith(current)) completions.add("true");
            if ("false".startsWith(current)) completions.add("false");
        }
        return completions;
    }
}
