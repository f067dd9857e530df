/*
 * Opens an inventory view of a target player for the sending player, with the target resolved by
 * name to a UUID through PlayerResolver. Unlike the ender chest command, both online and offline
 * targets go through an InventoryViewSession. The session receives the UUID, the display name,
 * whether the target is offline and whether the viewer holds backbone.inventory.advanced. Tab
 * completion suggests known player names by prefix.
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
 * Öffnet eine Inventar-Ansicht für einen Spieler (online oder offline).
 * Erfordert {@code backbone.inventory}.
 */
public class InventoryCommand implements CommandExecutor, TabCompleter {

    @Override
    public boolean onCommand(@NonNull CommandSender sender, @NonNull Command command, @NonNull String label, @NonNull String[] args) {
        if (!sender.hasPermission("backbone.inventory")) {
            sender.sendMessage(Lang.getPrefix() + Lang.get("common.no-permission", "permission", "backbone.inventory"));
            return true;
        }

        if (!(sender instanceof Player viewer)) {
            sender.sendMessage(Lang.getPrefix() + Lang.get("common.player-only"));
            return true;
        }

        // A target name is required here; with no argument the command only replies with the usage
        // text and never opens a view of the sender's own inventory.
        if (args.length < 1) {
            viewer.sendMessage(Lang.getPrefix() + Lang.get("inventory.usage", "label", label));
            return true;
        }

        String targetInput = args[0];
        UUID targetUuid = PlayerResolver.resolveUuid(targetInput);

        if (targetUuid == null) {
            viewer.sendMessage(Lang.getPrefix() + Lang.get("common.player-not-found", "player", targetInput));
            return true;
        }

        String targetName = PlayerResolver.getPlayerName(targetUuid);
        Player onlineTarget = Bukkit.getPlayer(targetUuid);
        // The target counts as offline when no Player object exists or it is not online; this flag
        // goes to the session and also picks the status tag.
        boolean isOffline = onlineTarget == null || !onlineTarget.isOnline();
        // The advanced permission is checked on the viewer, not the target, and is passed to the
        // session.
        boolean hasAdvanced = viewer.hasPermission("backbone.inventory.advanced");

        InventoryViewSession session = new InventoryViewSession(targetUuid, targetName, isOffline, hasAdvanced);
        viewer.openInventory(session.getInventory());

        String status = isOffline ? Lang.get("common.offline-tag") : Lang.get("common.online-tag");
        viewer.sendMessage(Lang.getPrefix() +
                Lang.get("inventory.opened", "player", targetName, "status", status));

        return true;
    }

    @Override
    public List<String> onTabComplete(@NonNull CommandSender sender, @NonNull Command command, @NonNull String alias, @NonNull String[] args) {
        if (!sender.hasPermission("backbone.inventory")) return List.of();

        List<String> completions = new ArrayList<>();

        if (args.length == 1) {
            String current = args[0].toLowerCase();
            // The match is a case-insensitive prefix test, so "al" suggests "Alex" whether or not
            // that player is online.
            for (String name : PlayerResolver.getAllKnownPlayerNames()) {
                if (name.toLowerCase().startsWith(current)) {
                    completions.add(name);
                }
            }
        }

        return completions;
    }
}
