/*
 * Opens an ender chest view for the sending player. With no argument it opens the player's own
 * chest; otherwise the argument is resolved to a UUID through PlayerResolver, so targets can be
 * online or offline. An online target's live ender chest is opened directly, while an offline
 * target is shown through a new EnderchestViewSession. The command and its tab completion check
 * the same permission first, and only players can run the command.
 */
package de.ixvodor.backbone.commands.inventory;

import de.ixvodor.backbone.util.Lang;
import de.ixvodor.backbone.util.PlayerResolver;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.command.TabCompleter;
import org.bukkit.entity.Player;
import org.jspecify.annotations.NonNull;

/**
 * Öffnet die Enderchest eines Spielers. Erfordert {@code backbone.enderchest}.
 * Ohne Argument: eigene Enderchest.
 * Mit Spielername: Enderchest des Spielers (online direkt, offline über eine Session).
 */
public class EnderchestCommand implements CommandExecutor, TabCompleter {

    @Override
    public boolean onCommand(@NonNull CommandSender sender, @NonNull Command command, @NonNull String label, @NonNull String[] args) {
        if (!sender.hasPermission("backbone.enderchest")) {
            sender.sendMessage(Lang.getPrefix() + Lang.get("common.no-permission", "permission", "backbone.enderchest"));
            return true;
        }

        // Console senders stop here because an inventory view can only be opened for a player; the
        // bound variable viewer receives every later message.
        if (!(sender instanceof Player viewer)) {
            sender.sendMessage(Lang.getPrefix() + Lang.get("common.player-only"));
            return true;
        }

        // Eigene Enderchest öffnen (kein Argument)
        if (args.length == 0) {
            viewer.openInventory(viewer.getEnderChest());
            viewer.sendMessage(Lang.getPrefix() + Lang.get("enderchest.opened-self"));
            return true;
        }

        // Fremde Enderchest öffnen – PlayerResolver statt Bukkit.getPlayer,
        // damit auch Offline-Spieler über ihren Namen erreichbar sind.
        String targetInput = args[0];
        // A null UUID means the input matched no known player, which ends the command with a
        // not-found message.
        UUID targetUuid = PlayerResolver.resolveUuid(targetInput);

        if (targetUuid == null) {
            viewer.sendMessage(Lang.getPrefix() + Lang.get("common.player-not-found", "player", targetInput));
            return true;
        }

        // The name shown in the message comes from the resolver for that UUID, not from the raw
        // argument text.
        String targetName = PlayerResolver.getPlayerName(targetUuid);
        Player onlineTarget = Bukkit.getPlayer(targetUuid);

        // Bukkit.getPlayer returns null for a player who is not online, and isOnline is checked as
        // well before the live chest is used.
        if (onlineTarget != null && onlineTarget.isOnline()) {
            // Spieler ist online – Enderchest direkt öffnen
            viewer.openInventory(onlineTarget.getEnderChest());
            viewer.sendMessage(Lang.getPrefix() + Lang.get("enderchest.opened-other",
                    "player", targetName, "status", Lang.get("common.online-tag")));
        } else {
            // Spieler ist offline – Enderchest über eine View-Session öffnen
            EnderchestViewSession session = new EnderchestViewSession(targetUuid, targetName);
            // A fresh session is created on every offline call, and the viewer sees that session's
            // inventory rather than a live player inventory.
            viewer.openInventory(session.getInventory());
            viewer.sendMessage(Lang.getPrefix() + Lang.get("enderchest.opened-other",
                    "player", targetName, "status", Lang.get("common.offline-tag")));
        }

        return true;
    }

    @Override
    public List<String> onTabComplete(@NonNull CommandSender sender, @NonNull Command command, @NonNull String alias, @NonNull String[] args) {
        if (!sender.hasPermission("backbone.enderchest")) return List.of();

        List<String> completions = new ArrayList<>();

        if (args.length == 1) {
            // Alle bekannten Spielernamen vorschlagen (nach Prefix gefiltert)
            String current = args[0].toLowerCase();
            // Suggestions include every name the resolver knows, offline players too, matched
            // case-insensitively by prefix: the input "st" matches "Steve".
            for (String name : PlayerResolver.getAllKnownPlayerNames()) {
                if (name.toLowerCase().startsWith(current)) {
                    completions.add(name);
                }
            }
        }

        return completions;
    }
}
