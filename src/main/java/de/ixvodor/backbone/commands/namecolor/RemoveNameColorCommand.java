/*
 * Deletes a stored name color for the sender or for a named player, and completes player names for
 * the second form. The checks run in a fixed order: feature switch, argument count, permission,
 * target lookup, and finally whether a color is stored at all, so asking to remove a color that is
 * not set reports that there is none and never calls removeNameColor. After a removal for another
 * player the sender always gets a confirmation, and the target is told as well only when online
 * and not the sender.
 */
package de.ixvodor.backbone.commands.namecolor;

import de.ixvodor.backbone.util.Lang;
import de.ixvodor.backbone.util.PlayerResolver;
import de.ixvodor.backbone.util.PrefixManager;

import java.util.ArrayList;
import java.util.Collections;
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
 * Entfernt Namensfarben.
 *
 * <ul>
 *   <li>Ohne Argument: eigene Namensfarbe löschen.</li>
 *   <li>Mit {@code <spieler>}: Namensfarbe dieses Spielers löschen (benötigt
 *       {@code backbone.namecolor.others}).</li>
 * </ul>
 *
 * <p>Permission: {@code backbone.namecolor} (eigene),
 * {@code backbone.namecolor.others} (für andere).</p>
 */
public class RemoveNameColorCommand implements CommandExecutor, TabCompleter {

    /**
     * Every path returns true, so error handling never falls back to Bukkit's usage text.
     */
    @Override
    public boolean onCommand(@NonNull CommandSender sender, @NonNull Command command,
                             @NonNull String label, @NonNull String[] args) {

        // Feature deaktiviert -> nichts zu entfernen.
        if (!PrefixManager.isNameColorEnabled()) {
            sender.sendMessage(Lang.getPrefix()
                    + Lang.get("namecolor.disabled"));
            return true;
        }

        // --- Keine Argumente: eigene Farbe löschen ---
        if (args.length == 0) {
            if (sender instanceof Player p) {
                // The permission is checked on sender, which is the same object as p here.
                if (!sender.hasPermission("backbone.namecolor")) {
                    sender.sendMessage(Lang.getPrefix()
                            + Lang.get("common.no-permission", "permission", "backbone.namecolor"));
                    return true;
                }
                // Checking first makes a missing color give the none-self message instead of a
                // success message for a removal that did nothing.
                if (!PrefixManager.hasNameColor(p)) {
                    sender.sendMessage(Lang.getPrefix()
                            + Lang.get("namecolor.remove.none-self"));
                    return true;
                }
                PrefixManager.removeNameColor(p);
                sender.sendMessage(Lang.getPrefix()
                        + Lang.get("namecolor.remove.success-self"));
                return true;
            } else {
                sender.sendMessage(Lang.getPrefix()
                        + Lang.get("namecolor.usage-console", "label", label));
                return true;
            }
        }

        // One or more arguments always mean the others form; only args[0] is read, so even naming
        // oneself requires the others permission.
        if (!sender.hasPermission("backbone.namecolor.others")) {
            sender.sendMessage(Lang.getPrefix()
                    + Lang.get("common.no-permission", "permission",
                    "backbone.namecolor.others"));
            return true;
        }

        String targetName = args[0];
        UUID targetUuid = PlayerResolver.resolveUuid(targetName);
        if (targetUuid == null) {
            sender.sendMessage(Lang.getPrefix()
                    + Lang.get("common.player-not-found", "player", targetName));
            return true;
        }
        // Messages use the name PlayerResolver returns for the UUID rather than the typed
        // spelling.
        targetName = PlayerResolver.getPlayerName(targetUuid);
        // Bukkit.getPlayer yields null when the player is not online; the result is used only for
        // the notice to the target after removal.
        Player targetPlayer = Bukkit.getPlayer(targetUuid);

        if (!PrefixManager.hasNameColor(targetUuid)) {
            sender.sendMessage(Lang.getPrefix()
                    + Lang.get("namecolor.remove.none-other", "player", targetName));
            return true;
        }

        // Removal goes by UUID, because targetPlayer may be null and cannot be used for it.
        PrefixManager.removeNameColor(targetUuid);
        sender.sendMessage(Lang.getPrefix()
                + Lang.get("namecolor.remove.success-sender", "player", targetName));

        // The equals check keeps a player who names themselves from receiving both the sender and
        // the target message for the same removal.
        if (targetPlayer != null && targetPlayer.isOnline() && !targetPlayer.equals(sender)) {
            targetPlayer.sendMessage(Lang.getPrefix()
                    + Lang.get("namecolor.remove.success-target", "sender", sender.getName()));
        }
        return true;
    }

    @Override
    public List<String> onTabComplete(@NonNull CommandSender sender, @NonNull Command command,
                                      @NonNull String alias, @NonNull String[] args) {
        // The only completable argument is a player name, which needs the others permission.
        if (!PrefixManager.isNameColorEnabled() || !sender.hasPermission("backbone.namecolor.others")) {
            return Collections.emptyList();
        }
        List<String> completions = new ArrayList<>();

        if (args.length == 1) {
            // Case-insensitive prefix match, e.g. "ma" matches "Max" and "MARA"; an empty argument
            // matches every known name.
            String current = args[0].toLowerCase();
            for (String name : PlayerResolver.getAllKnownPlayerNames()) {
                if (name.toLowerCase().startsWith(current)) {
                    completions.add(name);
                }
            }
        }
        return completions;
    }
}
