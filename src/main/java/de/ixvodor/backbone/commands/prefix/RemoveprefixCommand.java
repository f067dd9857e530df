/*
 * Deletes a player's own custom prefix, or with a name argument the custom prefix of another
 * resolved player. A prefix that PrefixManager reports, but not as custom, counts as inherited and
 * is left alone, with a message saying so. After another player's prefix is deleted, the sender
 * gets a confirmation and the target, if online and not the sender, gets a notice naming the
 * sender. Tab completion offers known names only to holders of the others permission.
 */
package de.ixvodor.backbone.commands.prefix;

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
 * Command /removeprefix [spieler] – Entfernt Prefixe.
 *
 * <p>Ohne Argument wird der eigene Prefix geloescht.
 * Mit Spielername wird der Prefix eines anderen Spielers geloescht.</p>
 */
public class RemoveprefixCommand implements CommandExecutor, TabCompleter {
    
    @Override
    public boolean onCommand(@NonNull CommandSender sender, @NonNull Command command,
                              @NonNull String label, @NonNull String[] args) {
        // Checked before any permission or argument handling, so nothing is deleted while prefixes
        // are disabled.
        if (!PrefixManager.isPrefixEnabled()) {
            sender.sendMessage(Lang.getPrefix() + Lang.get("prefix_cmd.disabled"));
            return true;
        }
        
        if (args.length == 0) {
            // Eigenen Prefix entfernen
            if (sender instanceof Player player) {
                if (!sender.hasPermission("backbone.prefix")) {
                    sender.sendMessage(Lang.getPrefix() + Lang.get("common.no-permission",
                        "permission", "backbone.prefix"));
                    return true;
                }
                
                // Only a custom prefix can be removed: when hasCustomPrefix is false but hasPrefix
                // is true, the shown prefix is inherited and the command stops without deleting
                // anything.
                if (!PrefixManager.hasCustomPrefix(player)) {
                    // Prüfe ob Spieler einen geerbten Prefix hat
                    if (PrefixManager.hasPrefix(player)) {
                        sender.sendMessage(Lang.getPrefix() + Lang.get("prefix_cmd.remove.inherited"));
                    } else {
                        sender.sendMessage(Lang.getPrefix() + Lang.get("prefix_cmd.remove.none-self"));
                    }
                    return true;
                }
                
                PrefixManager.deletePrefix(player);
                sender.sendMessage(Lang.getPrefix() + Lang.get("prefix_cmd.remove.success-self"));
            } else {
                // The console has no prefix of its own, so the argument-free form only prints the
                // usage text.
                sender.sendMessage(Lang.getPrefix() + Lang.get("prefix_cmd.usage-console", "label", label));
                return true;
            }
            return true;
        }
        
        // Fremden Prefix entfernen
        if (!sender.hasPermission("backbone.prefix.others")) {
            // As in the viewing command, naming oneself still requires the others permission.
            sender.sendMessage(Lang.getPrefix() + Lang.get("common.no-permission",
                "permission", "backbone.prefix.others"));
            return true;
        }
        
        // Spieler auflösen
        String targetName = args[0];

        // A null result ends the command before any prefix is touched.
        UUID targetUuid = PlayerResolver.resolveUuid(targetName);
        if (targetUuid == null) {
            sender.sendMessage(Lang.getPrefix() + Lang.get("common.player-not-found", "player", targetName));
            return true;
        }

        // Zeige aufgelösten Spielernamen
        targetName = PlayerResolver.getPlayerName(targetUuid);

        // The online player is fetched before deleting so the notice at the end can reach them;
        // Bukkit returns null when they are not online.
        Player targetPlayer = Bukkit.getPlayer(targetUuid);
        
        // Same custom-versus-inherited split as for the own prefix, with messages naming the
        // target.
        if (!PrefixManager.hasCustomPrefix(targetUuid)) {
            if (PrefixManager.hasPrefix(targetUuid)) {
                sender.sendMessage(Lang.getPrefix() + Lang.get("prefix_cmd.remove.inherited-other",
                    "player", targetName));
            } else {
                sender.sendMessage(Lang.getPrefix() + Lang.get("prefix_cmd.remove.none-other",
                    "player", targetName));
            }
            return true;
        }
        
        // Deletion happens only after every check has passed, and the sender's confirmation
        // follows it.
        PrefixManager.deletePrefix(targetUuid);
        
        // Bestätigung an Sender
        sender.sendMessage(Lang.getPrefix() + Lang.get("prefix_cmd.remove.success-sender",
            "player", targetName));
        
        // Benachrichtigung an Ziel (falls online)
        if (targetPlayer != null && targetPlayer.isOnline() && !targetPlayer.equals(sender)) {
            // The equals test skips this notice when a player removed their own prefix through the
            // named form, since they already received the sender confirmation.
            targetPlayer.sendMessage(Lang.getPrefix() + Lang.get("prefix_cmd.remove.success-target",
                "sender", sender.getName()));
        }
        
        return true;
    }
    
    @Override
    public List<String> onTabComplete(@NonNull CommandSender sender, @NonNull Command command,
                                       @NonNull String alias, @NonNull String[] args) {
        // Only the first argument is completed, by case-insensitive prefix match against all known
        // names.
        if (!PrefixManager.isPrefixEnabled() || !sender.hasPermission("backbone.prefix.others")) {
            return Collections.emptyList();
        }
        
        List<String> completions = new ArrayList<>();
        
        if (args.length == 1) {
            String current = args[0].toLowerCase();
            // Vorschlag: Alle bekannten Spielernamen
            for (String name : PlayerResolver.getAllKnownPlayerNames()) {
                if (name.toLowerCase().startsWith(current)) {
                    completions.add(name);
                }
            }
        }
        
        return completions;
    }
}
