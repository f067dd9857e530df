/*
 * Sends a private message from any sender to an online player or the console, joining every word
 * after the target name into the text and handing it to PrivateMessageManager. A player sender can
 * only reach players that HideManager reports as visible; a hidden target gets the same not-found
 * reply as an absent one. Tab completion lists visible online players other than the sender, plus
 * 'console'.
 */
package de.ixvodor.backbone.commands.message;

import de.ixvodor.backbone.util.HideManager;
import de.ixvodor.backbone.util.Lang;
import de.ixvodor.backbone.util.message.PrivateMessageManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import org.bukkit.Bukkit;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.command.TabCompleter;
import org.bukkit.entity.Player;
import org.jspecify.annotations.NonNull;

public class MsgCommand implements CommandExecutor, TabCompleter {

    @Override
    public boolean onCommand(@NonNull CommandSender sender, @NonNull Command command, @NonNull String label, @NonNull String[] args) {
        if (!sender.hasPermission("backbone.msg")) {
            sender.sendMessage(Lang.getPrefix() + Lang.get("common.no-permission", "permission", "backbone.msg"));
            return true;
        }

        // A target and at least one word of text are required.
        if (args.length < 2) {
            sender.sendMessage(Lang.getPrefix() + Lang.get("msg.usage"));
            return true;
        }

        String targetName = args[0].trim();
        CommandSender target = null;

        // Matched case-insensitively; a player whose name is 'console' or 'server' is reached as
        // the console instead.
        if (targetName.equalsIgnoreCase("console") || targetName.equalsIgnoreCase("server")) {
            target = Bukkit.getConsoleSender();
        } else {
            Player p = Bukkit.getPlayer(targetName);
            // Senders that are not players, such as the console, can reach every online player.
            if (p != null && p.isOnline()) {
                // If sender is a player, check if they can see the target player
                if (!(sender instanceof Player senderPlayer) || HideManager.canSee(senderPlayer, p)) {
                    target = p;
                }
            }
        }

        if (target == null) {
            sender.sendMessage(Lang.getPrefix() + Lang.get("common.player-not-found", "player", targetName));
            return true;
        }

        // Reconstruct message
        StringBuilder sb = new StringBuilder();
        // Words from index 1 on are joined with single spaces, e.g. ['Alex','hi','there'] gives
        // 'hi there'.
        for (int i = 1; i < args.length; i++) {
            sb.append(args[i]);
            if (i + 1 < args.length) {
                sb.append(" ");
            }
        }
        String message = sb.toString();

        PrivateMessageManager.sendMessage(sender, target, message);

        return true;
    }

    @Override
    public List<String> onTabComplete(@NonNull CommandSender sender, @NonNull Command command, @NonNull String alias, @NonNull String[] args) {
        if (!sender.hasPermission("backbone.msg")) return Collections.emptyList();

        if (args.length == 1) {
            List<String> suggestions = new ArrayList<>();
            String lower = args[0].toLowerCase(Locale.ROOT);
            for (Player p : Bukkit.getOnlinePlayers()) {
                // Hidden players are left out, so completion does not reveal them.
                if (sender instanceof Player senderPlayer && !HideManager.canSee(senderPlayer, p)) continue;
                if (p.equals(sender)) continue;
                if (p.getName().toLowerCase(Locale.ROOT).startsWith(lower)) {
                    suggestions.add(p.getName());
                }
            }
            // 'console' is suggested when it fits the prefix; 'server' is never suggested.
            if ("console".startsWith(lower)) {
                suggestions.add("console");
            }
            return suggestions;
        }

        return Collections.emptyList();
    }
}
