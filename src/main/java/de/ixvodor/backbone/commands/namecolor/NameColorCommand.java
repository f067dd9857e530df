/*
 * Reports the stored name color of the sender or of a named player without changing anything, and
 * completes player names for the second form. onCommand checks in a fixed order: feature switch
 * first, then argument count, then permission, then the target lookup, so a disabled feature gives
 * the same answer to every sender whatever rights they have. The self path needs a Player sender,
 * and the console gets a usage message instead. The other-player path resolves the typed name to a
 * UUID and then reads the name back for that UUID, so messages show that name rather than what was
 * typed.
 */
package de.ixvodor.backbone.commands.namecolor;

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
 * Zeigt die aktuelle Namensfarbe an. Ohne Argument: eigene, mit Spielername:
 * fremde.
 *
 * <p>Diese Klasse liest nur. Gesetzt wird mit
 * {@link SetNameColorCommand}, entfernt mit
 * {@link RemoveNameColorCommand}.</p>
 *
 * <p>Permission: {@code backbone.namecolor} für die eigene Farbe,
 * {@code backbone.namecolor.others} zum Anzeigen der Farbe eines anderen
 * Spielers.</p>
 */
public class NameColorCommand implements CommandExecutor, TabCompleter {

    /**
     * Every path returns true, so Bukkit never prints the command's own usage text; each error is
     * reported through a Lang message instead.
     */
    @Override
    public boolean onCommand(@NonNull CommandSender sender, @NonNull Command command,
                             @NonNull String label, @NonNull String[] args) {

        // Feature deaktiviert -> nichts anzuzeigen.
        if (!PrefixManager.isNameColorEnabled()) {
            sender.sendMessage(Lang.getPrefix()
                    + Lang.get("namecolor.disabled"));
            return true;
        }

        // Ohne Argument: die eigene Namensfarbe anzeigen.
        if (args.length == 0) {
            // Only a Player can have an own name color, so a console sender without arguments
            // falls through to the usage message below.
            if (sender instanceof Player p) {
                if (!p.hasPermission("backbone.namecolor")) {
                    p.sendMessage(Lang.getPrefix()
                            + Lang.get("common.no-permission", "permission", "backbone.namecolor"));
                    return true;
                }
                // The color values are fetched only after hasNameColor confirms one exists;
                // formatted is put directly in front of the name so the name itself shows in that
                // color, while raw fills the code placeholder.
                if (PrefixManager.hasNameColor(p)) {
                    String formatted = PrefixManager.getFormattedNameColor(p);
                    String raw = PrefixManager.getNameColor(p);
                    sender.sendMessage(Lang.getPrefix() + Lang.get("namecolor.current-self",
                            "formatted_name", formatted + p.getName(),
                            "code", raw));
                } else {
                    sender.sendMessage(Lang.getPrefix()
                            + Lang.get("namecolor.none-self"));
                }
                return true;
            } else {
                // The typed label is passed in so that the usage text shows whichever alias the
                // sender actually used.
                sender.sendMessage(Lang.getPrefix()
                        + Lang.get("namecolor.usage-console", "label", label));
                return true;
            }
        }

        // Any call with one or more arguments lands here; only args[0] is read and further
        // arguments are ignored, and the others permission is needed even when that name is the
        // sender's own.
        if (!sender.hasPermission("backbone.namecolor.others")) {
            sender.sendMessage(Lang.getPrefix()
                    + Lang.get("common.no-permission", "permission",
                    "backbone.namecolor.others"));
            return true;
        }

        String targetName = args[0];
        UUID targetUuid = PlayerResolver.resolveUuid(targetName);
        // A null UUID means the name could not be resolved; the name as typed is echoed back in
        // the message.
        if (targetUuid == null) {
            sender.sendMessage(Lang.getPrefix()
                    + Lang.get("common.player-not-found", "player", targetName));
            return true;
        }
        // The typed name is replaced by the name PlayerResolver returns for the UUID, e.g. typing
        // "steve" can show "Steve".
        targetName = PlayerResolver.getPlayerName(targetUuid);

        // All lookups here go by UUID, not by Player, so no online Player object is needed for the
        // target.
        if (PrefixManager.hasNameColor(targetUuid)) {
            String formatted = PrefixManager.getFormattedNameColor(targetUuid);
            String raw = PrefixManager.getNameColor(targetUuid);
            sender.sendMessage(Lang.getPrefix() + Lang.get("namecolor.current-other",
                    "player", targetName,
                    "formatted_name", formatted + targetName,
                    "code", raw));
        } else {
            sender.sendMessage(Lang.getPrefix()
                    + Lang.get("namecolor.none-other", "player", targetName));
        }
        return true;
    }

    @Override
    public List<String> onTabComplete(@NonNull CommandSender sender, @NonNull Command command,
                                      @NonNull String alias, @NonNull String[] args) {
        // The only completable argument is a player name, so without the feature or the others
        // permission nothing is offered.
        if (!PrefixManager.isNameColorEnabled() || !sender.hasPermission("backbone.namecolor.others")) {
            return Collections.emptyList();
        }
        List<String> completions = new ArrayList<>();

        if (args.length == 1) {
            // Both sides are lower-cased for a case-insensitive prefix match, e.g. "st" matches
            // "Steve" and "STAN"; an empty argument matches every known name.
            String current = args[0].toLowerCase();
            for (String name : PlayerResolver.getAllKnownPlayerNames()) {
                if (name.toLowerCase().startsWith(current)) {
                    completions.add(name);
                }
            }
        }
        // For a second or later argument the list stays empty.
        return completions;
    }
}
