package de.ixvodor.backbone.commands.gamemode;

import de.ixvodor.backbone.util.HideManager;
import de.ixvodor.backbone.util.Lang;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.bukkit.Bukkit;
import org.bukkit.GameMode;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.command.TabCompleter;
import org.bukkit.entity.Player;
import org.jspecify.annotations.NonNull;

/**
 * Handles the game mode command: the mode comes first, an optional player name second, and
 * everything requires backbone.gamemode. The console has to name a player.
 */
public class GameModeCommand implements CommandExecutor, TabCompleter {

    @Override
    public boolean onCommand(@NonNull CommandSender sender, @NonNull Command command, @NonNull String label, @NonNull String[] args) {
        if (!sender.hasPermission("backbone.gamemode")) {
            sender.sendMessage(Lang.getPrefix() + Lang.get("common.no-permission", "permission", "backbone.gamemode"));
            return true;
        }

        if (args.length < 1) {
            sender.sendMessage(Lang.getPrefix() + Lang.get("gamemode.usage", "label", label));
            return true;
        }

        // The mode is checked before the target, so a bad mode is reported even when the player
        // name is also wrong.
        GameMode mode = parseGameMode(args[0]);
        if (mode == null) {
            sender.sendMessage(Lang.getPrefix() + Lang.get("gamemode.unknown-mode", "mode", args[0]));
            sender.sendMessage(Lang.getPrefix() + Lang.get("gamemode.valid-modes"));
            return true;
        }

        Player target;
        if (args.length >= 2) {
            // Spieler explizit angegeben
            target = Bukkit.getPlayer(args[1]);
            // Only players who are online right now can be targeted. Offline names end here with
            // the not-online message.
            if (target == null || !target.isOnline()) {
                sender.sendMessage(Lang.getPrefix() + Lang.get("common.player-not-online", "player", args[1]));
                return true;
            }
        } else {
            // Kein Spieler angegeben -> nur für Spieler nutzbar (Selbstanwendung)
            if (!(sender instanceof Player player)) {
                // The console has no game mode of its own, so it gets a usage hint that repeats
                // the mode it typed.
                sender.sendMessage(Lang.getPrefix() + Lang.get("gamemode.usage-console", "label", label, "mode", args[0]));
                return true;
            }
            target = player;
        }

        applyGameMode(sender, target, mode);
        // Every path returns true because each error has already sent its own message, so Bukkit
        // never adds its generic usage text.
        return true;
    }

    /**
     * Parst einen String zu GameMode. Unterstützt Namen, Aliasse und Zahlen.
     *
     * @param input der Eingabestring
     * @return GameMode oder null bei unbekanntem Wert
     */
    public static GameMode parseGameMode(String input) {
        if (input == null) {
            return null;
        }
        // Trimming and lowercasing with Locale.ROOT let " Creative " and "CREATIVE" match, without
        // any locale-dependent casing.
        String clean = input.trim().toLowerCase(Locale.ROOT);
        // For example, "1", "c" and "kreativ" all give CREATIVE. "s" means survival but "sp" means
        // spectator. Numbers above 3, empty input and anything unlisted give null.
        return switch (clean) {
            // Survival-Varianten
            case "0", "s", "survival", "\u00fcberleben", "surv" -> GameMode.SURVIVAL;
            // Creative-Varianten
            case "1", "c", "creative", "kreativ", "creat" -> GameMode.CREATIVE;
            // Adventure-Varianten
            case "2", "a", "adventure", "abenteuer", "advent" -> GameMode.ADVENTURE;
            // Spectator-Varianten
            case "3", "sp", "spectator", "zuschauer", "spec" -> GameMode.SPECTATOR;
            default -> null;
        };
    }

    /**
     * Gibt den übersetzten Namen eines GameModes zurück.
     *
     * @param mode der GameMode
     * @return übersetzter Name
     */
    public static String getModeName(GameMode mode) {
        // There is no default branch, so a null mode throws here.
        return switch (mode) {
            case SURVIVAL -> Lang.get("gamemode.mode.survival");
            case CREATIVE -> Lang.get("gamemode.mode.creative");
            case ADVENTURE -> Lang.get("gamemode.mode.adventure");
            case SPECTATOR -> Lang.get("gamemode.mode.spectator");
        };
    }

    /**
     * Alias für getModeName.
     *
     * @param mode der GameMode
     * @return übersetzter Name
     */
    public static String getTranslatedName(GameMode mode) {
        // This returns exactly the same localized text as getModeName.
        return getModeName(mode);
    }

    /**
     * Setzt den GameMode eines Spielers und benachrichtigt beide Parteien.
     *
     * @param sender Der Befehlssender (für Nachricht bei fremder Änderung).
     * @param target Der Zielspieler.
     * @param mode Der neue GameMode.
     */
    public static void applyGameMode(CommandSender sender, Player target, GameMode mode) {
        target.setGameMode(mode);

        String modeName = getModeName(mode);

        // A player who names himself still counts as self here and gets only the single self
        // message.
        if (target.equals(sender)) {
            target.sendMessage(Lang.getPrefix() + Lang.get("gamemode.changed-self", "mode", modeName));
        } else {
            // Nachricht an den Zielspieler
            target.sendMessage(Lang.getPrefix() + Lang.get("gamemode.changed-target",
                    "sender", sender.getName(), "mode", modeName));

            // Nachricht an den Befehlssender (mit Spielername im Platzhalter)
            sender.sendMessage(Lang.getPrefix() + Lang.get("gamemode.changed-sender",
                    "player", target.getName(), "mode", modeName));
        }
    }

    @Override
    public List<String> onTabComplete(@NonNull CommandSender sender, @NonNull Command command, @NonNull String alias, @NonNull String[] args) {
        if (!sender.hasPermission("backbone.gamemode")) {
            return List.of();
        }

        List<String> completions = new ArrayList<>();

        // Only the first two arguments are completed; any later argument gets an empty list.
        if (args.length == 1) {
            // Erste Ebene: Spielmodus-Namen und Aliasse vorschlagen (nur passende zum Prefix)
            String current = args[0].toLowerCase();
            // Only full names and digits are suggested, even though the short aliases also parse.
            List<String> modes = List.of(
                    "survival", "creative", "adventure", "spectator",
                    "0", "1", "2", "3"
            );
            for (String m : modes) {
                if (m.startsWith(current)) {
                    completions.add(m);
                }
            }
        } else if (args.length == 2) {
            // Zweite Ebene: nur Spielernamen vorschlagen (die online und für den Sender sichtbar sind)
            String current = args[1].toLowerCase();
            for (Player player : Bukkit.getOnlinePlayers()) {
                // Players the sender cannot see according to HideManager are left out of the
                // suggestions.
                if (HideManager.canSee(sender, player) && player.getName().toLowerCase().startsWith(current)) {
                    completions.add(player.getName());
                }
            }
        }

        return completions;
    }
}
