/*
 * Handles the mute command and its tab completion in the same shape as banning. It resolves the
 * target to a UUID and name, splits an optional duration or permanent keyword from the reason, and
 * records the mute through MuteUtil. Unlike banning, it also computes an absolute expiry time and
 * keeps a Player reference, and uses both only to message the muted player when that player is
 * online.
 */
package de.ixvodor.backbone.commands.punish;

import de.ixvodor.backbone.util.HideManager;
import de.ixvodor.backbone.util.Lang;
import de.ixvodor.backbone.util.PlayerResolver;
import de.ixvodor.backbone.util.automod.core.AutoMod;
import de.ixvodor.backbone.util.automod.message.AutoModMessages;
import de.ixvodor.backbone.util.automod.punish.MuteUtil;

import java.nio.charset.StandardCharsets;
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

public class MuteCommand implements CommandExecutor, TabCompleter {

    /**
     * Returns true on every path, replying with a Lang message for usage, unknown player,
     * self-mute, a bad duration or success.
     */
    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        String prefix = AutoMod.getPrefix();
        
        if (!sender.hasPermission("backbone.mute")) {
            sender.sendMessage(prefix + " " + Lang.get("common.no-permission-plain"));
            return true;
        }

        if (args.length < 1) {
            sender.sendMessage(prefix + " " + Lang.get("punish.mute.usage", "label", label));
            sender.sendMessage(Lang.get("punish.mute.examples-header"));
            sender.sendMessage(Lang.get("punish.mute.example-1", "label", label));
            sender.sendMessage(Lang.get("punish.mute.example-2", "label", label));
            sender.sendMessage(Lang.get("punish.mute.example-3", "label", label));
            return true;
        }

        String targetName = args[0];

        // Try to get player object first (online players)
        Player target = Bukkit.getPlayerExact(targetName);
        UUID targetUuid;
        
        if (target != null) {
            targetUuid = target.getUniqueId();
            targetName = target.getName();
        } else {
            // Offline/unknown player - resolve UUID
            targetUuid = PlayerResolver.resolveUuid(targetName);
            if (targetUuid != null) {
                // A player found by UUID is also looked up as a Player so they can be notified
                // later. On the name-derived fallback path target stays null, and no notification
                // is sent.
                targetName = PlayerResolver.getPlayerName(targetUuid);
                // Try to get player object for notification
                target = Bukkit.getPlayer(targetUuid);
            } else {
                // Fallback: Generate deterministic UUID for offline players
                if (!PlayerResolver.isValidUsername(targetName)) {
                    sender.sendMessage(prefix + " " + Lang.get("common.player-not-found", "player", targetName));
                    return true;
                }
                // A name-based UUID from a fixed prefix plus the typed name maps the same name to
                // the same UUID each time, so the mute can be recorded before the player ever
                // joins.
                targetUuid = UUID.nameUUIDFromBytes(("OfflinePlayer:" + targetName).getBytes(StandardCharsets.UTF_8));
            }
        }

        // Check if trying to mute self
        if (sender instanceof Player p && p.getUniqueId().equals(targetUuid)) {
            // A UUID comparison catches senders muting their own account; console senders skip
            // this check.
            sender.sendMessage(prefix + " " + Lang.get("punish.mute.self-error"));
            return true;
        }

        // Parse duration if provided
        long until = -1; // Default: permanent
        // durationMillis decides which MuteUtil call runs. until is -1 for permanent, otherwise an
        // epoch-millisecond expiry, and it only feeds the player notification. Both keep their
        // defaults when the second word is part of the reason.
        long durationMillis = 0;
        String reason;
        
        // For instance, /mute Steve 30m spam links, with '30m' accepted as duration syntax, gives
        // durationMillis 1,800,000, until = now + 1,800,000 and reason 'spam links'. /mute Steve
        // spam links skips both branches and mutes permanently with that same reason.
        if (args.length >= 2) {
            // Keyword detection: "permanent" or "perm" forces permanent mute
            boolean isPermanentKeyword = args[1].equalsIgnoreCase("permanent") || args[1].equalsIgnoreCase("perm");
            
            // Check if second arg is a duration
            if (MuteUtil.isDurationSyntax(args[1])) {
                durationMillis = MuteUtil.parseDuration(args[1]);
                
                // Zero or negative durations are refused; left at 0 they would silently become a
                // permanent mute.
                if (durationMillis <= 0) {
                    sender.sendMessage(prefix + " " + Lang.get("punish.mute.duration-zero"));
                    return true;
                }
                
                // The expiry is taken from the wall clock; a one-hour mute gives now plus
                // 3,600,000.
                until = System.currentTimeMillis() + durationMillis;
                
                // Reason starts at index 2
                if (args.length >= 3) {
                    reason = String.join(" ", Arrays.copyOfRange(args, 2, args.length));
                } else {
                    reason = Lang.get("common.no-reason");
                }
            } else if (isPermanentKeyword) {
                // "permanent" or "perm" keyword - explicit permanent mute
                until = -1;
                
                // Reason starts at index 2 (if provided)
                if (args.length >= 3) {
                    reason = String.join(" ", Arrays.copyOfRange(args, 2, args.length));
                } else {
                    reason = Lang.get("common.no-reason");
                }
            } else {
                // Second arg is not duration, treat as part of reason
                reason = String.join(" ", Arrays.copyOfRange(args, 1, args.length));
            }
        } else {
            reason = Lang.get("common.no-reason");
        }

        String operator = sender.getName();
        String formattedDuration;

        // Branching on durationMillis keeps the recorded mute and the shown duration in step. The
        // temporary path formats the milliseconds, and the permanent path uses the localized
        // label.
        if (durationMillis > 0) {
            // Temporary mute - directly call MuteUtil
            MuteUtil.tempMute(targetUuid, durationMillis, reason, operator);
            formattedDuration = MuteUtil.formatDuration(durationMillis);
        } else {
            // Permanent mute - directly call MuteUtil
            MuteUtil.mute(targetUuid, reason, operator);
            formattedDuration = Lang.get("common.permanent");
        }

        // Notify the muted player if online
        if (target != null && target.isOnline()) {
            String muteMsg = AutoModMessages.getMuteMessage(targetName, reason, operator, false, until);
            target.sendMessage(muteMsg);
        }

        // Notification to CommandSender
        sender.sendMessage(prefix + " " + Lang.get("punish.mute.success", 
            "player", targetName, "duration", formattedDuration, "reason", reason));
        
        return true;
    }

    /**
     * Uses the same positional, case-insensitive prefix completion as banning, gated on the mute
     * permission.
     */
    @Override
    public List<String> onTabComplete(CommandSender sender, Command command, String alias, String[] args) {
        if (!sender.hasPermission("backbone.mute")) {
            return Collections.emptyList();
        }
        
        List<String> completions = new ArrayList<>();
        
        if (args.length == 1) {
            // Suggest player names (only visible players)
            String current = args[0].toLowerCase();
            for (Player player : Bukkit.getOnlinePlayers()) {
                if (HideManager.canSee(sender, player)) {
                    if (player.getName().toLowerCase().startsWith(current)) {
                        completions.add(player.getName());
                    }
                }
            }
        } else if (args.length == 2) {
            // Suggest duration examples (or "permanent") - hardcoded
            String current = args[1].toLowerCase();
            // A shorter fixed list than banning; 'perm' is accepted but only 'permanent' is
            // suggested.
            List<String> suggestions = List.of("5m", "15m", "30m", "1h", "2h", "12h", "1d", "7d", "30d", "permanent");
            for (String s : suggestions) {
                if (s.toLowerCase().startsWith(current)) {
                    completions.add(s);
                }
            }
        } else if (args.length == 3) {
            // Suggest mute reasons from the language file
            String current = args[2].toLowerCase();
            List<String> reasons = Lang.getList("punish.mute.reasons");
            for (String r : reasons) {
                if (r.toLowerCase().startsWith(current)) {
                    completions.add(r);
                }
            }
        }
        return completions;
    }
}
