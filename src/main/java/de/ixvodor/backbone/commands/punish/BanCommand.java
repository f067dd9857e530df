/*
 * Handles the ban command and its tab completion. After a permission check it turns the first
 * argument into a UUID and display name, reads an optional duration or permanent keyword from the
 * second argument, and joins the rest into a reason. The result goes to BanUtil as either a
 * temporary or a permanent ban. The target is looked up in the online player list, then through
 * PlayerResolver, then as a name-derived UUID, so a name that has never joined can still be
 * banned.
 */
package de.ixvodor.backbone.commands.punish;

import de.ixvodor.backbone.util.HideManager;
import de.ixvodor.backbone.util.Lang;
import de.ixvodor.backbone.util.PlayerResolver;
import de.ixvodor.backbone.util.automod.core.AutoMod;
import de.ixvodor.backbone.util.automod.punish.BanUtil;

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
import org.jspecify.annotations.NonNull;

public class BanCommand implements CommandExecutor, TabCompleter {

    /**
     * Every path returns true, so Bukkit never prints the registered usage text itself; usage and
     * examples are sent here instead.
     */
    @Override
    public boolean onCommand(@NonNull CommandSender sender, @NonNull Command command, @NonNull String label, @NonNull String[] args) {
        String prefix = AutoMod.getPrefix();
        
        if (!sender.hasPermission("backbone.ban")) {
            sender.sendMessage(prefix + " " + Lang.get("common.no-permission-plain"));
            return true;
        }

        if (args.length < 1) {
            sender.sendMessage(prefix + " " + Lang.get("punish.ban.usage", "label", label));
            sender.sendMessage(Lang.get("punish.ban.examples-header"));
            sender.sendMessage(Lang.get("punish.ban.example-1", "label", label));
            sender.sendMessage(Lang.get("punish.ban.example-2", "label", label));
            sender.sendMessage(Lang.get("punish.ban.example-3", "label", label));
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
            // A resolved UUID also supplies the stored name for the messages. When resolution
            // fails, the typed name must pass the username check or the command stops with
            // player-not-found.
            if (targetUuid != null) {
                targetName = PlayerResolver.getPlayerName(targetUuid);
            } else {
                // Fallback: Generate deterministic UUID for offline players
                if (!PlayerResolver.isValidUsername(targetName)) {
                    sender.sendMessage(prefix + " " + Lang.get("common.player-not-found", "player", targetName));
                    return true;
                }
                // nameUUIDFromBytes builds a name-based (MD5, version 3) UUID, so repeating the
                // command for the same name always targets the same UUID.
                targetUuid = UUID.nameUUIDFromBytes(("OfflinePlayer:" + targetName).getBytes(StandardCharsets.UTF_8));
            }
        }

        // Check if trying to ban self
        if (sender instanceof Player p && p.getUniqueId().equals(targetUuid)) {
            // The comparison is by UUID, so it catches the sender's own account whichever lookup
            // produced targetUuid; the console is not a Player and skips this check.
            sender.sendMessage(prefix + " " + Lang.get("punish.ban.self-error"));
            return true;
        }

        // Parse duration if provided
        long durationMillis = 0;
        String reason;
        
        // The duration check runs before the keyword check. For example, with args Steve, 7d,
        // griefing, spawn, and '7d' accepted as duration syntax, the reason is 'griefing spawn'.
        // With args Steve, perm, the ban is permanent with the default reason. durationMillis
        // stays 0, the permanent marker tested below, unless a positive duration is parsed.
        if (args.length >= 2) {
            // Keyword detection: "permanent" or "perm" forces permanent ban
            boolean isPermanentKeyword = args[1].equalsIgnoreCase("permanent") || args[1].equalsIgnoreCase("perm");
            
            // Check if second arg is a duration
            if (BanUtil.isDurationSyntax(args[1])) {
                durationMillis = BanUtil.parseDuration(args[1]);
                
                // A duration that parses to zero or less is refused, because leaving 0 here would
                // be read as permanent.
                if (durationMillis <= 0) {
                    sender.sendMessage(prefix + " " + Lang.get("punish.ban.duration-zero"));
                    return true;
                }
                
                // Reason starts at index 2
                if (args.length >= 3) {
                    reason = String.join(" ", Arrays.copyOfRange(args, 2, args.length));
                } else {
                    reason = Lang.get("common.no-reason");
                }
            } else if (isPermanentKeyword) {
                // "permanent" or "perm" keyword - explicit permanent ban
                durationMillis = 0; // Permanent
                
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
            // With only a target given, the ban is permanent and uses the localized default
            // reason.
            reason = Lang.get("common.no-reason");
        }

        String operator = sender.getName();
        String formattedDuration;

        // Only a positive duration reaches tempBan. The permanent path shows the localized
        // permanent label instead of a formatted time.
        if (durationMillis > 0) {
            // Temporary ban - Use BanUtil directly
            BanUtil.tempBan(targetUuid, targetName, durationMillis, reason, operator);
            formattedDuration = BanUtil.formatDuration(durationMillis);
        } else {
            // Permanent ban - Use BanUtil directly
            BanUtil.ban(targetUuid, targetName, reason, operator);
            formattedDuration = Lang.get("common.permanent");
        }

        sender.sendMessage(prefix + " " + Lang.get("punish.ban.success", 
            "player", targetName, "duration", formattedDuration, "reason", reason));
        
        return true;
    }

    /**
     * Suggests candidates by argument position using a case-insensitive prefix match on the token
     * being typed, so an empty token matches every candidate. Senders without the ban permission
     * get nothing.
     */
    @Override
    public List<String> onTabComplete(@NonNull CommandSender sender, @NonNull Command command, @NonNull String alias, @NonNull String[] args) {
        if (!sender.hasPermission("backbone.ban")) {
            return Collections.emptyList();
        }
        
        List<String> completions = new ArrayList<>();
        
        if (args.length == 1) {
            // Suggest player names (only visible players)
            String current = args[0].toLowerCase();
            for (Player player : Bukkit.getOnlinePlayers()) {
                // Players this sender cannot see according to HideManager are left out, so
                // completion does not reveal them.
                if (HideManager.canSee(sender, player)) {
                    if (player.getName().toLowerCase().startsWith(current)) {
                        completions.add(player.getName());
                    }
                }
            }
        } else if (args.length == 2) {
            // Suggest duration examples (or "permanent") - hardcoded
            String current = args[1].toLowerCase();
            // Only 'permanent' is offered, although 'perm' is accepted as well; which time strings
            // actually parse is decided by BanUtil.
            List<String> suggestions = List.of("5m", "15m", "30m", "1h", "2h", "12h", "1d", "3d", "7d", "14d", "30d", "90d", "permanent");
            for (String s : suggestions) {
                if (s.toLowerCase().startsWith(current)) {
                    completions.add(s);
                }
            }
        } else if (args.length == 3) {
            // Suggest ban reasons from the language file
            String current = args[2].toLowerCase();
            // Reasons come from the language file; words after the third get no suggestions.
            List<String> reasons = Lang.getList("punish.ban.reasons");
            for (String r : reasons) {
                if (r.toLowerCase().startsWith(current)) {
                    completions.add(r);
                }
            }
        }
        return completions;
    }
}
