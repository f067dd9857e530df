/*
 * Front end for player-to-player teleport requests. After a permission and player check, the first
 * argument is read either as a reply, handed to TpaManager.acceptRequest or denyRequest, or as the
 * name of an online player, to whom TpaManager.sendRequest sends a request. Pending requests and
 * their expiry are kept in TpaManager; this class only routes. Tab completion mixes the accept and
 * deny words with the names of online players the sender can see.
 */
package de.ixvodor.backbone.commands.teleport;

import de.ixvodor.backbone.util.HideManager;
import de.ixvodor.backbone.util.Lang;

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
 * TPA Command for player-to-player teleportation with accept/deny system.
 */
public class TpaCommand implements CommandExecutor, TabCompleter {

    @Override
    public boolean onCommand(@NonNull CommandSender sender, @NonNull Command command, @NonNull String label, @NonNull String[] args) {
        if (!sender.hasPermission("backbone.tpa")) {
            sender.sendMessage(Lang.getPrefix() + Lang.get("common.no-permission", "permission", "backbone.tpa"));
            return true;
        }

        if (!(sender instanceof Player player)) {
            sender.sendMessage(Lang.getPrefix() + Lang.get("common.player-only"));
            return true;
        }

        if (args.length < 1) {
            player.sendMessage(Lang.getPrefix() + Lang.get("tpa.usage", "label", label));
            return true;
        }

        // Handle accept/deny
        String sub = args[0].toLowerCase();
        // Reply words are tested before any player lookup, so accept, yes, ja and annehmen, and
        // the four deny words, are always read as replies and never as player names; case is
        // ignored because sub is lowercased.
        if (sub.equals("accept") || sub.equals("yes") || sub.equals("ja") || sub.equals("annehmen")) {
            TpaManager.acceptRequest(player);
            return true;
        }
        if (sub.equals("deny") || sub.equals("no") || sub.equals("nein") || sub.equals("ablehnen")) {
            TpaManager.denyRequest(player);
            return true;
        }

        // Send TPA request
        Player target = Bukkit.getPlayer(args[0]);
        // A player hidden from the sender gets the same not-online text as one who is absent, so
        // the reply does not tell the two apart.
        if (target == null || !target.isOnline() || !HideManager.canSee(player, target)) {
            player.sendMessage(Lang.getPrefix() + Lang.get("common.player-not-online", "player", args[0]));
            return true;
        }

        // A request to oneself is caught inside TpaManager.sendRequest, not here.
        TpaManager.sendRequest(player, target);
        return true;
    }

    @Override
    public List<String> onTabComplete(@NonNull CommandSender sender, @NonNull Command command, @NonNull String alias, @NonNull String[] args) {
        if (!sender.hasPermission("backbone.tpa")) return List.of();

        List<String> completions = new ArrayList<>();
        if (args.length == 1) {
            String current = args[0].toLowerCase();
            if ("accept".startsWith(current)) completions.add("accept");
            if ("deny".startsWith(current)) completions.add("deny");

            // The sender is skipped and HideManager.canSee drops players hidden from the sender;
            // names are compared lowercased but added as written, so the prefix a with Alex and
            // anna online gives accept, Alex, anna.
            for (Player p : Bukkit.getOnlinePlayers()) {
                if (!p.equals(sender) && HideManager.canSee(sender, p)) {
                    if (p.getName().toLowerCase().startsWith(current)) {
                        completions.add(p.getName());
                    }
                }
            }
        }
        return completions;
    }
}
