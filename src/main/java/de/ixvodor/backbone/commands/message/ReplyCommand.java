/*
 * Answers the last conversation partner: PrivateMessageManager maps the sender's UUID to a reply
 * target, which is resolved to the console or an online player before the whole argument list is
 * sent as the message. A target that has gone offline, or is hidden from a player sender, produces
 * the same no-target reply as having no target at all. Nothing is tab-completed.
 */
package de.ixvodor.backbone.commands.message;

import de.ixvodor.backbone.util.HideManager;
import de.ixvodor.backbone.util.Lang;
import de.ixvodor.backbone.util.message.PrivateMessageManager;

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

public class ReplyCommand implements CommandExecutor, TabCompleter {

    @Override
    public boolean onCommand(@NonNull CommandSender sender, @NonNull Command command, @NonNull String label, @NonNull String[] args) {
        if (!sender.hasPermission("backbone.reply")) {
            sender.sendMessage(Lang.getPrefix() + Lang.get("common.no-permission", "permission", "backbone.reply"));
            return true;
        }

        if (args.length < 1) {
            sender.sendMessage(Lang.getPrefix() + Lang.get("reply.usage"));
            return true;
        }

        // The reply target is looked up by the UUID PrivateMessageManager derives for this sender;
        // null means no one to answer.
        UUID senderUuid = PrivateMessageManager.getSenderUuid(sender);
        UUID targetUuid = PrivateMessageManager.getReplyTarget(senderUuid);

        if (targetUuid == null) {
            sender.sendMessage(Lang.getPrefix() + Lang.get("reply.no-target"));
            return true;
        }

        CommandSender target = null;

        // The stored console UUID routes the reply to the console sender.
        if (targetUuid.equals(PrivateMessageManager.CONSOLE_UUID)) {
            target = Bukkit.getConsoleSender();
        } else {
            Player p = Bukkit.getPlayer(targetUuid);
            if (p != null && p.isOnline()) {
                // If sender is a player, check if they can see the target player
                if (!(sender instanceof Player senderPlayer) || HideManager.canSee(senderPlayer, p)) {
                    target = p;
                }
            }
        }

        if (target == null) {
            sender.sendMessage(Lang.getPrefix() + Lang.get("reply.no-target"));
            return true;
        }

        // Reconstruct message
        StringBuilder sb = new StringBuilder();
        // Every argument is text because the target is implicit, e.g. ['ok','thanks'] gives 'ok
        // thanks'.
        for (int i = 0; i < args.length; i++) {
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
        // Always empty, so no player names are offered while typing the text.
        return Collections.emptyList();
    }
}
