/*
 * Stores a new custom prefix for the calling player or a named player, built from the remaining
 * arguments joined with spaces. For a player sender the arguments are first split into target and
 * prefix, then the permission matching self or other is checked, then non-admins are stopped if
 * the text contains a blocked staff title. After PrefixManager stores the text, the
 * colour-formatted and raw forms are echoed to the sender and, for another online player, to the
 * target. Tab completion mixes player names with prefix templates from the language file, adding
 * admin templates for admins.
 */
package de.ixvodor.backbone.commands.prefix;

import de.ixvodor.backbone.util.Lang;
import de.ixvodor.backbone.util.PlayerResolver;
import de.ixvodor.backbone.util.PrefixManager;

import java.util.ArrayList;
import java.util.Arrays;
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
 * Command /setprefix [spieler] <präfix> - Setzt einen benutzerdefinierten Prefix.
 *
 * <p>Ohne Spielerangabe wird der eigene Prefix gesetzt (benötigt backbone.prefix).
 * Mit Spielerangabe wird der Prefix eines anderen Spielers gesetzt (benötigt backbone.prefix.others).</p>
 *
 * <p>Nur Admins (backbone.prefix.admin) dürfen Staff-Titel vergeben und
 * erhalten zusätzliche Vorlagen als Vorschläge.</p>
 */
public class SetprefixCommand implements CommandExecutor, TabCompleter {

    @Override
    public boolean onCommand(@NonNull CommandSender sender, @NonNull Command command,
                              @NonNull String label, @NonNull String[] args) {
        if (!PrefixManager.isPrefixEnabled()) {
            sender.sendMessage(Lang.getPrefix() + Lang.get("prefix_cmd.disabled"));
            return true;
        }

        // With no arguments only the usage is shown; the header carries the chat prefix, the two
        // usage lines do not.
        if (args.length == 0) {
            sender.sendMessage(Lang.getPrefix() + Lang.get("prefix_cmd.set.usage-header"));
            sender.sendMessage(Lang.get("prefix_cmd.set.usage-self", "label", label));
            sender.sendMessage(Lang.get("prefix_cmd.set.usage-other", "label", label));
            return true;
        }

        // These four are assigned on every branch below that continues on to the permission
        // checks.
        UUID targetUuid;
        String targetName;
        String newPrefix;
        boolean isSelf;

        if (sender instanceof Player player) {
            // A player's first argument counts as a target name only with two or more arguments
            // and the others permission; otherwise it is part of the prefix, so "/setprefix Steve
            // [VIP]" without that permission sets the sender's own prefix to "Steve [VIP]".
            if (args.length >= 2 && sender.hasPermission("backbone.prefix.others")) {
                // /setprefix <spieler> <präfix> (anderer Spieler)
                UUID resolvedOther = PlayerResolver.resolveUuid(args[0]);
                if (resolvedOther == null) {
                    sender.sendMessage(Lang.getPrefix() + Lang.get("common.player-not-found", "player", args[0]));
                    return true;
                }
                targetUuid = resolvedOther;
                targetName = PlayerResolver.getPlayerName(resolvedOther);
                // Everything after the name is joined with single spaces: the arguments Steve,
                // &a[VIP] and Pro give the prefix "&a[VIP] Pro".
                newPrefix = String.join(" ", Arrays.copyOfRange(args, 1, args.length));
                // Naming oneself counts as self, so the later check asks for the self permission
                // rather than the others one.
                isSelf = targetUuid.equals(player.getUniqueId());
            } else {
                // /setprefix <präfix> (eigener Prefix)
                targetUuid = player.getUniqueId();
                targetName = player.getName();
                newPrefix = String.join(" ", args);
                isSelf = true;
            }
        } else {
            // The console has no prefix of its own, so it must always name a target and give a
            // prefix.
            if (args.length < 2) {
                sender.sendMessage(Lang.getPrefix() + Lang.get("prefix_cmd.set.usage-console", "label", label));
                return true;
            }
            // UUID des Zielspielers auflösen
            targetUuid = PlayerResolver.resolveUuid(args[0]);
            if (targetUuid == null) {
                sender.sendMessage(Lang.getPrefix() + Lang.get("common.player-not-found", "player", args[0]));
                return true;
            }
            targetName = PlayerResolver.getPlayerName(targetUuid);
            newPrefix = String.join(" ", Arrays.copyOfRange(args, 1, args.length));
            isSelf = false;
        }

        // Berechtigungen prüfen
        if (isSelf) {
            if (!sender.hasPermission("backbone.prefix")) {
                sender.sendMessage(Lang.getPrefix() + Lang.get("common.no-permission",
                    "permission", "backbone.prefix"));
                return true;
            }
        } else {
            // A player only reaches this branch after the others permission was already seen when
            // splitting the arguments, so for players the check repeats that test; it does its
            // real work for other sender types.
            if (!sender.hasPermission("backbone.prefix.others")) {
                sender.sendMessage(Lang.getPrefix() + Lang.get("common.no-permission",
                    "permission", "backbone.prefix.others"));
                return true;
            }
        }

        // Staff-Titel können nur von Admins vergeben werden
        if (!sender.hasPermission("backbone.prefix.admin")) {
            // For senders without the admin permission, a non-null result is the staff title found
            // in the text; it is named in the refusal and nothing is stored.
            String blockedTitle = PrefixManager.getBlockedStaffTitle(newPrefix);
            if (blockedTitle != null) {
                sender.sendMessage(Lang.getPrefix() + Lang.get("prefix_cmd.set.blocked-staff-title",
                    "title", blockedTitle));
                return true;
            }
        }

        // Prefix setzen
        PrefixManager.setPrefix(targetUuid, newPrefix);

        // Formatting is applied here only for the messages; setPrefix received the unformatted
        // text.
        String formatted = PrefixManager.formatColors(newPrefix);

        if (isSelf) {
            sender.sendMessage(Lang.getPrefix() + Lang.get("prefix_cmd.set.success-self",
                "formatted_prefix", formatted, "raw_prefix", newPrefix));
        } else {
            sender.sendMessage(Lang.getPrefix() + Lang.get("prefix_cmd.set.success-sender",
                "player", targetName, "formatted_prefix", formatted, "raw_prefix", newPrefix));

            // Benachrichtigung an Ziel
            Player targetPlayer = Bukkit.getPlayer(targetUuid);
            // Offline targets get no notice, since Bukkit.getPlayer returns null for them.
            if (targetPlayer != null && targetPlayer.isOnline() && !targetPlayer.equals(sender)) {
                targetPlayer.sendMessage(Lang.getPrefix() + Lang.get("prefix_cmd.set.success-target",
                    "sender", sender.getName(), "formatted_prefix", formatted, "raw_prefix", newPrefix));
            }
        }

        return true;
    }

    @Override
    public List<String> onTabComplete(@NonNull CommandSender sender, @NonNull Command command,
                                       @NonNull String alias, @NonNull String[] args) {
        if (!PrefixManager.isPrefixEnabled()) {
            return Collections.emptyList();
        }

        boolean canOthers = sender.hasPermission("backbone.prefix.others");
        boolean canSelf = sender.hasPermission("backbone.prefix");
        // A sender holding neither permission gets an empty list.
        if (!canOthers && !canSelf) {
            return Collections.emptyList();
        }

        List<String> completions = new ArrayList<>();
        boolean isAdmin = sender.hasPermission("backbone.prefix.admin");
        // The player templates are copied into a new list, so adding the admin templates does not
        // alter the list Lang returned.
        List<String> templates = new ArrayList<>(Lang.getList("prefix_cmd.suggestions.player"));
        if (isAdmin) {
            templates.addAll(Lang.getList("prefix_cmd.suggestions.admin"));
        }

        // The first argument may be a player name or the start of the prefix, so both kinds of
        // suggestion are offered, filtered by case-insensitive prefix match.
        if (args.length == 1) {
            String current = args[0].toLowerCase();

            // Vorschlag: Alle bekannten Spielernamen
            if (canOthers) {
                for (String playerName : PlayerResolver.getAllKnownPlayerNames()) {
                    if (playerName.toLowerCase().startsWith(current)) {
                        completions.add(playerName);
                    }
                }
            }

            // Vorschläge: Prefix-Vorlagen
            for (String template : templates) {
                if (template.toLowerCase().startsWith(current)) {
                    completions.add(template);
                }
            }
        } else if (args.length == 2 && canOthers) {
            String current = args[1].toLowerCase();

            // Prefix-Vorlagen als Vorschläge
            for (String template : templates) {
                if (template.toLowerCase().startsWith(current)) {
                    completions.add(template);
                }
            }
        }

        return completions;
    }
}
