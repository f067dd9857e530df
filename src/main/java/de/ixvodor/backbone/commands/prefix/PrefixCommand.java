/*
 * Shows a prefix to the sender: with no argument the calling player's own, with a name argument
 * the prefix of the player that name resolves to. Both paths first check the global prefix switch,
 * then a permission, then ask PrefixManager whether a prefix exists and show its colour-formatted
 * form next to its raw code. Tab completion offers known player names for the first argument, but
 * only to senders allowed to view other players' prefixes.
 */
package de.ixvodor.backbone.commands.prefix;

import de.ixvodor.backbone.util.Lang;
import de.ixvodor.backbone.util.PlayerResolver;
import de.ixvodor.backbone.util.PrefixManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.UUID;

import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.command.TabCompleter;
import org.bukkit.entity.Player;
import org.jspecify.annotations.NonNull;

/**
 * Command /prefix [spieler] - Zeigt den aktuellen Prefix an.
 *
 * <p>Benötigte Permissions:</p>
 * <ul>
 *   <li>Für sich selbst: backbone.prefix</li>
 *   <li>Für andere: backbone.prefix.others</li>
 * </ul>
 */
public class PrefixCommand implements CommandExecutor, TabCompleter {
    
    @Override
    public boolean onCommand(@NonNull CommandSender sender, @NonNull Command command,
                              @NonNull String label, @NonNull String[] args) {
        // The feature switch is checked before any permission, so even permitted senders only get
        // the disabled message while prefixes are off.
        if (!PrefixManager.isPrefixEnabled()) {
            sender.sendMessage(Lang.getPrefix() + Lang.get("prefix_cmd.disabled"));
            return true;
        }
        
        // No argument means the sender's own prefix; a console has none, so it receives the usage
        // text instead.
        if (args.length == 0) {
            // Zeige eigenen Prefix
            if (sender instanceof Player player) {
                if (!player.hasPermission("backbone.prefix")) {
                    player.sendMessage(Lang.getPrefix() + Lang.get("common.no-permission",
                        "permission", "backbone.prefix"));
                    return true;
                }
                
                // Both the formatted and the raw form are sent, so the player sees the colours and
                // the codes that produce them.
                if (PrefixManager.hasPrefix(player)) {
                    // Zeige gefärbten Prefix
                    String formatted = PrefixManager.getPrefix(player);
                    // Zeige auch den originalen Code
                    String raw = PrefixManager.getRawPrefix(player);
                    sender.sendMessage(Lang.getPrefix() + Lang.get("prefix_cmd.current-self",
                        "formatted_prefix", formatted, "code", raw));
                } else {
                    sender.sendMessage(Lang.getPrefix() + Lang.get("prefix_cmd.none-self"));
                }
            } else {
                sender.sendMessage(Lang.getPrefix() + Lang.get("prefix_cmd.usage-console", "label", label));
                return true;
            }
            return true;
        }
        
        // Zeige Prefix eines anderen Spielers
        if (!sender.hasPermission("backbone.prefix.others")) {
            // Any argument, even the sender's own name, goes through this path and needs the
            // others permission.
            sender.sendMessage(Lang.getPrefix() + Lang.get("common.no-permission",
                "permission", "backbone.prefix.others"));
            return true;
        }
        
        // Only the first argument is used; further arguments are ignored.
        String targetName = args[0];

        // Spieler auflösen
        UUID targetUuid = PlayerResolver.resolveUuid(targetName);
        // A null UUID means the name could not be resolved; the typed name is echoed back
        // unchanged.
        if (targetUuid == null) {
            sender.sendMessage(Lang.getPrefix() + Lang.get("common.player-not-found", "player", targetName));
            return true;
        }

        // Zeige aufgelösten Spielernamen
        targetName = PlayerResolver.getPlayerName(targetUuid);

        // Lookups here go by UUID, and the name shown is the resolver's spelling rather than what
        // was typed.
        if (PrefixManager.hasPrefix(targetUuid)) {
            String formatted = PrefixManager.getPrefix(targetUuid);
            String raw = PrefixManager.getRawPrefix(targetUuid);
            sender.sendMessage(Lang.getPrefix() + Lang.get("prefix_cmd.current-other",
                "player", targetName, "formatted_prefix", formatted, "code", raw));
        } else {
            sender.sendMessage(Lang.getPrefix() + Lang.get("prefix_cmd.none-other", "player", targetName));
        }
        
        return true;
    }
    
    @Override
    public List<String> onTabComplete(@NonNull CommandSender sender, @NonNull Command command,
                                       @NonNull String alias, @NonNull String[] args) {
        // Senders with only the self permission get no suggestions, since the only argument names
        // another player.
        if (!PrefixManager.isPrefixEnabled() || !sender.hasPermission("backbone.prefix.others")) {
            return Collections.emptyList();
        }
        
        List<String> completions = new ArrayList<>();
        
        if (args.length == 1) {
            // Matching ignores case: typing "st" offers both "Steve" and "STORM".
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
