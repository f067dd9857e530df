/*
 * Handles the scoreboard command. It first checks the base permission, then dispatches on the
 * first argument to reload, per-player show or hide, template listing, or the sender's own on, off
 * or toggle; with no arguments it toggles. Every state change goes through ScoreboardManager's
 * static methods, and messages are built from Lang keys, mostly with the chat prefix in front. Tab
 * completion follows the same permission split: it offers admin-only subcommands, and for show and
 * hide it offers online players the sender can see according to HideManager.
 */
package de.ixvodor.backbone.commands.scoreboard;

import de.ixvodor.backbone.util.HideManager;
import de.ixvodor.backbone.util.Lang;
import de.ixvodor.backbone.util.scoreboard.ScoreboardManager;
import de.ixvodor.backbone.util.scoreboard.ScoreboardTemplate;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.Bukkit;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.command.TabCompleter;
import org.bukkit.entity.Player;
import org.jspecify.annotations.NonNull;

/**
 * Holds no fields, so all per-player scoreboard state lives in ScoreboardManager and the instance
 * can serve any number of senders.
 */
public class ScoreboardCommand implements CommandExecutor, TabCompleter {

    /**
     * Always returns true, so the server never prints the command's own usage line, and every
     * failure sends its own localized message instead. The order of checks matters: reload is
     * tested before the no-argument branch because its condition already guards args.length, and
     * the later branches can read args[0] only because the empty case has returned by then.
     */
    @Override
    public boolean onCommand(@NonNull CommandSender sender, @NonNull Command command,
                             @NonNull String label, @NonNull String[] args) {
        // The base permission gates every subcommand, including reload, and the admin subcommands
        // additionally require backbone.scoreboard.admin.
        if (!sender.hasPermission("backbone.scoreboard")) {
            sender.sendMessage(Lang.getPrefix() + Lang.get("common.no-permission",
                    "permission", "backbone.scoreboard"));
            return true;
        }

        // Subcommand "reload"
        if (args.length > 0 && (args[0].equalsIgnoreCase("reload") || args[0].equalsIgnoreCase("rl"))) {
            if (!sender.hasPermission("backbone.scoreboard.admin")) {
                sender.sendMessage(Lang.getPrefix() + Lang.get("common.no-permission",
                        "permission", "backbone.scoreboard.admin"));
                return true;
            }
            ScoreboardManager.reload();
            sender.sendMessage(Lang.getPrefix() + Lang.get("scoreboard.reload-success"));
            return true;
        }

        // Default: no args → toggle for player
        if (args.length == 0) {
            // The console has no scoreboard to toggle, so a bare command from the console gets a
            // console-specific usage hint that shows the label it was invoked by.
            if (!(sender instanceof Player player)) {
                sender.sendMessage(Lang.getPrefix() + Lang.get("scoreboard.usage-console",
                        "label", label));
                return true;
            }

            togglePlayer(player);
            return true;
        }

        // Subcommand "show <player>"
        if (args[0].equalsIgnoreCase("show")) {
            if (!sender.hasPermission("backbone.scoreboard.admin")) {
                sender.sendMessage(Lang.getPrefix() + Lang.get("common.no-permission",
                        "permission", "backbone.scoreboard.admin"));
                return true;
            }
            if (args.length < 2) {
                sender.sendMessage(Lang.getPrefix() + Lang.get("scoreboard.show.usage",
                        "label", label));
                return true;
            }
            // Bukkit.getPlayer can resolve a partial name to an online player, so the replies use
            // target.getName() rather than the typed argument.
            Player target = Bukkit.getPlayer(args[1]);
            if (target == null || !target.isOnline()) {
                sender.sendMessage(Lang.getPrefix() + Lang.get("common.player-not-online",
                        "player", args[1]));
                return true;
            }
            // Clearing the disabled flag makes the target's board visible again, and the sender
            // and the target each get their own message.
            ScoreboardManager.setPlayerScoreboardDisabled(target, false);
            sender.sendMessage(Lang.getPrefix() + Lang.get("scoreboard.show.sender",
                    "player", target.getName()));
            target.sendMessage(Lang.getPrefix() + Lang.get("scoreboard.show.target"));
            return true;
        }

        // Subcommand "hide <player>"
        if (args[0].equalsIgnoreCase("hide")) {
            if (!sender.hasPermission("backbone.scoreboard.admin")) {
                sender.sendMessage(Lang.getPrefix() + Lang.get("common.no-permission",
                        "permission", "backbone.scoreboard.admin"));
                return true;
            }
            if (args.length < 2) {
                sender.sendMessage(Lang.getPrefix() + Lang.get("scoreboard.hide.usage",
                        "label", label));
                return true;
            }
            Player target = Bukkit.getPlayer(args[1]);
            if (target == null || !target.isOnline()) {
                sender.sendMessage(Lang.getPrefix() + Lang.get("common.player-not-online",
                        "player", args[1]));
                return true;
            }
            // The admin hide path calls setPlayerScoreboardDisabled directly, without the
            // isPlayerToggleAllowed check that the player's own off and toggle paths use.
            ScoreboardManager.setPlayerScoreboardDisabled(target, true);
            sender.sendMessage(Lang.getPrefix() + Lang.get("scoreboard.hide.sender",
                    "player", target.getName()));
            target.sendMessage(Lang.getPrefix() + Lang.get("scoreboard.hide.target"));
            return true;
        }

        // Subcommand "list"
        if (args[0].equalsIgnoreCase("list")) {
            if (!sender.hasPermission("backbone.scoreboard.admin")) {
                sender.sendMessage(Lang.getPrefix() + Lang.get("common.no-permission",
                        "permission", "backbone.scoreboard.admin"));
                return true;
            }
            // The list is reached only after both the base and the admin permission checks have
            // passed.
            showList(sender);
            return true;
        }

        // Subcommand "on"
        if (args[0].equalsIgnoreCase("on") || args[0].equalsIgnoreCase("enable")
                || args[0].equalsIgnoreCase("an")) {
            // The aliases an and aus are accepted here alongside on/enable and off/disable, but
            // tab completion never suggests them.
            if (!(sender instanceof Player player)) {
                sender.sendMessage(Lang.getPrefix() + Lang.get("common.player-only"));
                return true;
            }
            // Turning the board on skips the world toggle check, so a player can always switch it
            // back on.
            ScoreboardManager.setPlayerScoreboardDisabled(player, false);
            player.sendMessage(Lang.getPrefix() + Lang.get("scoreboard.enabled"));
            return true;
        }

        // Subcommand "off"
        if (args[0].equalsIgnoreCase("off") || args[0].equalsIgnoreCase("disable")
                || args[0].equalsIgnoreCase("aus")) {
            if (!(sender instanceof Player player)) {
                sender.sendMessage(Lang.getPrefix() + Lang.get("common.player-only"));
                return true;
            }
            // Worlds that do not allow toggling block only the off direction, so a player there
            // cannot hide the board but can still re-enable it.
            if (!ScoreboardManager.isPlayerToggleAllowed(player)) {
                player.sendMessage(Lang.getPrefix() + Lang.get("scoreboard.world-toggle-disabled"));
                return true;
            }
            ScoreboardManager.setPlayerScoreboardDisabled(player, true);
            player.sendMessage(Lang.getPrefix() + Lang.get("scoreboard.disabled"));
            return true;
        }

        // Subcommand "toggle"
        if (args[0].equalsIgnoreCase("toggle")) {
            if (!(sender instanceof Player player)) {
                sender.sendMessage(Lang.getPrefix() + Lang.get("common.player-only"));
                return true;
            }
            togglePlayer(player);
            return true;
        }

        // Unknown subcommand
        sender.sendMessage(Lang.getPrefix() + Lang.get("common.unknown-subcommand",
                "subcommand", args[0]));
        // An unknown subcommand produces two messages: the error naming the typed word, then the
        // general usage built with the actual label, so aliases show correctly.
        sender.sendMessage(Lang.getPrefix() + Lang.get("scoreboard.usage",
                "label", label));
        return true;
    }

    /**
     * Reads the current disabled flag and flips it. Example: a player whose board is visible, in a
     * world where toggling is not allowed, gets the world-toggle-disabled notice and stays
     * enabled; the same player with the board already disabled is re-enabled regardless of world.
     */
    private void togglePlayer(Player player) {
        boolean currentlyDisabled = ScoreboardManager.isPlayerScoreboardDisabled(player);

        if (!currentlyDisabled) {
            if (!ScoreboardManager.isPlayerToggleAllowed(player)) {
                player.sendMessage(Lang.getPrefix() + Lang.get("scoreboard.world-toggle-disabled"));
                return;
            }
            // Currently enabled → disable
            ScoreboardManager.setPlayerScoreboardDisabled(player, true);
            player.sendMessage(Lang.getPrefix() + Lang.get("scoreboard.disabled"));
        } else {
            // Currently disabled → enable
            ScoreboardManager.setPlayerScoreboardDisabled(player, false);
            player.sendMessage(Lang.getPrefix() + Lang.get("scoreboard.enabled"));
        }
    }

    /**
     * Sends a header, one entry per template from getAllTemplates, and a footer, none of them
     * prefixed. The status is localized from the enabled flag, worlds are joined with ", ", and
     * priority is converted with String.valueOf to match the other string placeholders. With no
     * templates, only the header and footer are sent.
     */
    private void showList(CommandSender sender) {
        sender.sendMessage(Lang.get("scoreboard.list.header"));
        for (ScoreboardTemplate tmpl : ScoreboardManager.getAllTemplates()) {
            String status = tmpl.isEnabled() ? Lang.get("common.enabled") : Lang.get("common.disabled");
            String worlds = String.join(", ", tmpl.getWorlds());
            sender.sendMessage(Lang.get("scoreboard.list.entry",
                    "id", tmpl.getId(),
                    "name", tmpl.getName(),
                    "status", status,
                    "priority", String.valueOf(tmpl.getPriority()),
                    "worlds", worlds));
        }
        sender.sendMessage(Lang.get("scoreboard.list.footer"));
    }

    /**
     * Returns an empty immutable list to senders without the base permission, otherwise a new
     * mutable list. The first argument completes subcommand names by prefix; admins also get
     * reload, list, show and hide. Aliases such as rl or enable work in onCommand but are never
     * suggested.
     */
    @Override
    public List<String> onTabComplete(@NonNull CommandSender sender, @NonNull Command command,
                                      @NonNull String alias, @NonNull String[] args) {
        if (!sender.hasPermission("backbone.scoreboard")) {
            return List.of();
        }

        List<String> completions = new ArrayList<>();

        if (args.length == 1) {
            // Lowercasing the typed text lets TO still match toggle, because every option string
            // is lowercase.
            String current = args[0].toLowerCase();

            List<String> options = new ArrayList<>(List.of("on", "off", "toggle"));
            if (sender.hasPermission("backbone.scoreboard.admin")) {
                options.add("reload");
                options.add("list");
                options.add("show");
                options.add("hide");
            }

            for (String opt : options) {
                if (opt.startsWith(current)) {
                    completions.add(opt);
                }
            }
        } else if (args.length == 2 && sender.hasPermission("backbone.scoreboard.admin")) {
            String sub = args[0].toLowerCase();
            if (sub.equals("show") || sub.equals("hide")) {
                String current = args[1].toLowerCase();
                for (Player p : Bukkit.getOnlinePlayers()) {
                    // HideManager.canSee keeps players hidden from this sender out of the
                    // suggestions. The match ignores case, but the suggestion keeps the player's
                    // real name casing.
                    if (HideManager.canSee(sender, p)
                            && p.getName().toLowerCase().startsWith(current)) {
                        completions.add(p.getName());
                    }
                }
            }
        }

        return completions;
    }
}
