/*
 * Stores a name color built from one or more color-code arguments, for the sender or for another
 * player, and suggests player names and sample codes while typing. onCommand first picks the
 * target, the color text and whether the target is the sender; that choice depends on the sender
 * type, the argument count and the others permission. It then checks the permission for that
 * choice, passes the text through PrefixManager.extractColorCodes and saves only that result,
 * which is also what every confirmation message shows. A player without the others permission can
 * never target someone else, because extra arguments are then read as more color codes.
 */
package de.ixvodor.backbone.commands.namecolor;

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
 * Vergibt Namensfarben. Nutzt Farbcodes ({@code &a}, {@code &c},
 * {@code &l}, {@code &#FF5500} ...).
 *
 * <ul>
 *   <li>{@code <farbe>}: eigene Farbe setzen
 *       (benötigt {@code backbone.namecolor}).</li>
 *   <li>{@code <spieler> <farbe>}: Farbe eines anderen Spielers
 *       setzen (benötigt {@code backbone.namecolor.others}).</li>
 *   <li>{@code <spieler> <farbe...>}: mehrere Codes werden direkt
 *       hintereinander zusammengefügt.</li>
 * </ul>
 */
public class SetNameColorCommand implements CommandExecutor, TabCompleter {

    /** Vorgeschlagene Farbcodes für den Tab Completer. */
    private static final List<String> COLOR_SUGGESTIONS = List.of(
            "&0", "&1", "&2", "&3", "&4", "&5", "&6", "&7",
            "&8", "&9", "&a", "&b", "&c", "&d", "&e", "&f",
            "&a&l", "&c&l", "&b&l", "&e&l", "&6&l",
            "&#FF5555", "&#55FF55", "&#5555FF", "&#FFAA00",
            "&#AA00AA", "&#00AAAA"
    );

    /**
     * Every path returns true, so Bukkit's own usage text is never shown.
     */
    @Override
    public boolean onCommand(@NonNull CommandSender sender, @NonNull Command command,
                             @NonNull String label, @NonNull String[] args) {

        // Feature deaktiviert -> nichts setzen.
        if (!PrefixManager.isNameColorEnabled()) {
            sender.sendMessage(Lang.getPrefix()
                    + Lang.get("namecolor.disabled"));
            return true;
        }

        // --- Keine Argumente: Hilfe anzeigen ---
        if (args.length == 0) {
            // Only the header line carries the prefix; the three following lines are sent bare, so
            // together they read as one block.
            sender.sendMessage(Lang.getPrefix()
                    + Lang.get("namecolor.set.usage-header"));
            sender.sendMessage(Lang.get("namecolor.set.usage-self", "label", label));
            sender.sendMessage(Lang.get("namecolor.set.usage-other", "label", label));
            sender.sendMessage(Lang.get("namecolor.set.usage-codes"));
            return true;
        }

        // Each branch below either assigns all four or returns first, which Java's
        // definite-assignment rule needs before they are used after the branches.
        UUID targetUuid;
        String targetName;
        String colorInput;
        boolean isSelf;

        if (sender instanceof Player senderPlayer) {
            // With two or more arguments and the others permission, args[0] is always taken as a
            // player name; e.g. "&a &l" from such a player first tries to resolve "&a" as a
            // player.
            if (args.length >= 2 && sender.hasPermission("backbone.namecolor.others")) {
                // <spieler> <farbe...>
                UUID resolvedOther = PlayerResolver.resolveUuid(args[0]);
                if (resolvedOther == null) {
                    sender.sendMessage(Lang.getPrefix()
                            + Lang.get("common.player-not-found", "player", args[0]));
                    return true;
                }
                targetUuid = resolvedOther;
                targetName = PlayerResolver.getPlayerName(resolvedOther);
                // Arguments after the name are joined with no separator, e.g. "Steve &a &l" gives
                // "&a&l".
                colorInput = String.join("", Arrays.copyOfRange(args, 1, args.length));
                // Naming oneself marks the call as self, so the self permission and self messages
                // apply below.
                isSelf = targetUuid.equals(senderPlayer.getUniqueId());
            } else if (args.length >= 2) {
                // Ohne others-Permission: alle Argumente als Farbcode zusammenfuehren
                String combined = String.join("", args);
                // Without the others permission all arguments are joined as one color, e.g. "&c
                // &l" gives "&c&l"; if extractColorCodes finds no code, args[0] is treated as a
                // player name the sender could not target, hence the player-not-found message.
                String testClean = PrefixManager.extractColorCodes(combined);
                if (testClean.isEmpty()) {
                    sender.sendMessage(Lang.getPrefix()
                            + Lang.get("common.player-not-found", "player", args[0]));
                    return true;
                }
                // Code erkannt -> fuer sich selbst
                targetUuid = senderPlayer.getUniqueId();
                targetName = senderPlayer.getName();
                colorInput = combined;
                isSelf = true;
            } else {
                // <farbe> (self)
                targetUuid = senderPlayer.getUniqueId();
                targetName = senderPlayer.getName();
                colorInput = args[0];
                isSelf = true;
            }
        } else {
            // Konsole: immer <spieler> <farbe...>
            if (args.length < 2) {
                sender.sendMessage(Lang.getPrefix()
                        + Lang.get("namecolor.set.usage-console", "label", label));
                return true;
            }
            targetUuid = PlayerResolver.resolveUuid(args[0]);
            if (targetUuid == null) {
                sender.sendMessage(Lang.getPrefix()
                        + Lang.get("common.player-not-found", "player", args[0]));
                return true;
            }
            targetName = PlayerResolver.getPlayerName(targetUuid);
            colorInput = String.join("", Arrays.copyOfRange(args, 1, args.length));
            isSelf = false;
        }

        // Rechte pruefen
        if (isSelf) {
            // The self path, including the branch for players without the others permission, needs
            // backbone.namecolor here, so holding only the others permission is not enough to
            // change one's own color.
            if (!sender.hasPermission("backbone.namecolor")) {
                sender.sendMessage(Lang.getPrefix()
                        + Lang.get("common.no-permission", "permission", "backbone.namecolor"));
                return true;
            }
        } else {
            // For a Player this branch follows the others check made while parsing, so it matters
            // mainly for console senders.
            if (!sender.hasPermission("backbone.namecolor.others")) {
                sender.sendMessage(Lang.getPrefix()
                        + Lang.get("common.no-permission", "permission",
                        "backbone.namecolor.others"));
                return true;
            }
        }

        // clean, not colorInput, is what is stored and shown; an empty result means no valid color
        // code was recognized.
        String clean = PrefixManager.extractColorCodes(colorInput);

        // Ungueltige Eingabe (kein gueltiger Farbcode erkannt)? -> nicht speichern.
        if (clean.isEmpty()) {
            sender.sendMessage(Lang.getPrefix()
                    + Lang.get("namecolor.set.invalid-code"));
            return true;
        }

        // Saving goes by UUID, so it does not need the target's Player object.
        PrefixManager.setNameColor(targetUuid, clean);

        // "§r" resets formatting after the name, so a color or bold code does not run on into the
        // rest of the message.
        String formattedName = PrefixManager.formatColors(clean) + targetName + "§r";

        if (isSelf) {
            sender.sendMessage(Lang.getPrefix() + Lang.get("namecolor.set.success-self",
                    "formatted_name", formattedName, "code", clean));
        } else {
            sender.sendMessage(Lang.getPrefix() + Lang.get("namecolor.set.success-sender",
                    "player", targetName, "formatted_name", formattedName,
                    "code", clean));

            // Looked up only now and only for the notice; null when the target is not online.
            Player targetPlayer = Bukkit.getPlayer(targetUuid);
            // The equals check stops a player who names themselves from being sent the target
            // message on top of the sender message.
            if (targetPlayer != null && targetPlayer.isOnline() && !targetPlayer.equals(sender)) {
                targetPlayer.sendMessage(Lang.getPrefix() + Lang.get("namecolor.set.success-target",
                        "sender", sender.getName(),
                        "formatted_name", formattedName, "code", clean));
            }
        }
        return true;
    }

    @Override
    public List<String> onTabComplete(@NonNull CommandSender sender, @NonNull Command command,
                                      @NonNull String alias, @NonNull String[] args) {
        if (!PrefixManager.isNameColorEnabled()) {
            return Collections.emptyList();
        }
        // Both permissions are read once and decide which suggestions appear.
        boolean canOthers = sender.hasPermission("backbone.namecolor.others");
        boolean canSelf = sender.hasPermission("backbone.namecolor");

        if (!canOthers && !canSelf) {
            return Collections.emptyList();
        }

        List<String> completions = new ArrayList<>();

        // For the first argument, player names appear only with the others permission, while color
        // codes are offered to anyone allowed to set a color.
        if (args.length == 1) {
            // Erstes Argument: Spielernamen (benötigt Others) und Farbcodes
            String current = args[0].toLowerCase();
            if (canOthers) {
                for (String playerName : PlayerResolver.getAllKnownPlayerNames()) {
                    if (playerName.toLowerCase().startsWith(current)) {
                        completions.add(playerName);
                    }
                }
            }
            for (String color : COLOR_SUGGESTIONS) {
                // Both sides are lower-cased so that case is ignored, e.g. "&#ff" still matches
                // "&#FF5555".
                if (color.toLowerCase().startsWith(current)) {
                    completions.add(color);
                }
            }
        } else if (args.length == 2 && canOthers) {
            // Zweites Argument: Farbcodes
            String current = args[1].toLowerCase();
            // Codes for the second argument are offered only with the others permission, because
            // only then is the first argument a player name; a player without it gets no
            // suggestions after the first argument.
            for (String color : COLOR_SUGGESTIONS) {
                if (color.toLowerCase().startsWith(current)) {
                    completions.add(color);
                }
            }
        }

        // A third or later argument yields an empty list.
        return completions;
    }
}
