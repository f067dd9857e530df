/*
 * Lifts a mute by name. The name is resolved through PlayerResolver or, if unknown but a valid
 * username, to the same name-derived UUID the mute command uses. The mute is removed only if
 * MuteUtil reports one, and the target is notified when online. Completion suggests online players
 * the sender can see.
 */
package de.ixvodor.backbone.commands.punish;

import de.ixvodor.backbone.util.HideManager;
import de.ixvodor.backbone.util.Lang;
import de.ixvodor.backbone.util.PlayerResolver;
import de.ixvodor.backbone.util.automod.core.AutoMod;
import de.ixvodor.backbone.util.automod.punish.MuteUtil;

import java.nio.charset.StandardCharsets;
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

public class UnmuteCommand implements CommandExecutor, TabCompleter {

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        String prefix = AutoMod.getPrefix();
        if (!sender.hasPermission("backbone.unmute")) {
            sender.sendMessage(prefix + " " + Lang.get("common.no-permission-plain"));
            return true;
        }
        if (args.length < 1) {
            sender.sendMessage(prefix + " " + Lang.get("punish.unmute.usage", "label", label));
            return true;
        }
        String targetName = args[0];
        UUID targetUuid = PlayerResolver.resolveUuid(targetName);
        // This matches the mute command's offline fallback, so a mute placed on a never-joined
        // name maps to the same UUID and can be found again. An invalid name leaves targetUuid
        // null and ends at not-muted.
        if (targetUuid == null && PlayerResolver.isValidUsername(targetName)) {
            targetUuid = UUID.nameUUIDFromBytes(("OfflinePlayer:" + targetName).getBytes(StandardCharsets.UTF_8));
        }
        if (targetUuid != null && MuteUtil.isMuted(targetUuid)) {
            // The name is resolved only once a mute is confirmed, and only for the success
            // message. A name muted before it ever joined has none stored and keeps the typed one.
            String resolvedName = PlayerResolver.getPlayerName(targetUuid);
            if (resolvedName != null && !resolvedName.isBlank()) targetName = resolvedName;
            // The Player is fetched before unmuting and messaged afterwards, only if still online.
            Player target = Bukkit.getPlayer(targetUuid);
            MuteUtil.unmute(targetUuid, sender.getName());
            if (target != null && target.isOnline()) {
                target.sendMessage(prefix + " " + Lang.get("punish.unmute.target", "sender", sender.getName()));
            }
            sender.sendMessage(prefix + " " + Lang.get("punish.unmute.success", "player", targetName));
            return true;
        }
        // Reached both for names that resolve to nothing and for players with no active mute.
        sender.sendMessage(prefix + " " + Lang.get("punish.unmute.not-muted"));
        return true;
    }

    @Override
    public List<String> onTabComplete(CommandSender sender, Command command, String alias, String[] args) {
        if (!sender.hasPermission("backbone.unmute")) {
            return Collections.emptyList();
        }
        List<String> completions = new ArrayList<>();
        // Only online players visible to the sender are suggested, so an offline muted player's
        // name must be typed in full.
        if (args.length == 1) {
            String current = args[0].toLowerCase();
            for (Player player : Bukkit.getOnlinePlayers()) {
                if (HideManager.canSee(sender, player)) {
                    if (player.getName().toLowerCase().startsWith(current)) {
                        completions.add(player.getName());
                    }
                }
            }
        }
        return completions;
    }
}
