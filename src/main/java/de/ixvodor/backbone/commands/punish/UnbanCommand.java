/*
 * Lifts a ban by name. The name is matched against the ban records through BanUtil, then through
 * PlayerResolver, and the ban is removed only when a UUID is found and BanUtil reports it banned.
 * The player is told if online, and tab completion offers currently banned names.
 */
package de.ixvodor.backbone.commands.punish;

import de.ixvodor.backbone.util.Lang;
import de.ixvodor.backbone.util.PlayerResolver;
import de.ixvodor.backbone.util.automod.core.AutoMod;
import de.ixvodor.backbone.util.automod.punish.BanUtil;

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
import org.jspecify.annotations.NonNull;

public class UnbanCommand implements CommandExecutor, TabCompleter {

    @Override
    public boolean onCommand(@NonNull CommandSender sender, @NonNull Command command, @NonNull String label, @NonNull String[] args) {
        String prefix = AutoMod.getPrefix();
        if (!sender.hasPermission("backbone.unban")) {
            sender.sendMessage(prefix + " " + Lang.get("common.no-permission-plain"));
            return true;
        }
        if (args.length < 1) {
            sender.sendMessage(prefix + " " + Lang.get("punish.unban.usage", "label", label));
            return true;
        }
        String targetName = args[0];
        // Checking the ban records first lets a name that PlayerResolver does not know still be
        // unbanned. Unlike the ban command there is no name-derived UUID fallback, so a name
        // neither source knows ends at not-banned.
        UUID targetUuid = BanUtil.resolveBannedUuid(targetName);
        if (targetUuid == null) {
            targetUuid = PlayerResolver.resolveUuid(targetName);
            if (targetUuid != null) targetName = PlayerResolver.getPlayerName(targetUuid);
        } else {
            String resolvedName = BanUtil.getPlayerName(targetUuid);
            // The stored name replaces the typed one only when it is present and non-blank.
            if (resolvedName != null && !resolvedName.isBlank()) targetName = resolvedName;
        }
        // An unresolved name and a resolved but unbanned player both get the same not-banned
        // reply.
        if (targetUuid != null && BanUtil.isBanned(targetUuid)) {
            BanUtil.unban(targetUuid, sender.getName());
            Player target = Bukkit.getPlayer(targetUuid);
            if (target != null && target.isOnline()) {
                target.sendMessage(prefix + " " + Lang.get("punish.unban.target", "sender", sender.getName()));
            }
            sender.sendMessage(prefix + " " + Lang.get("punish.unban.success", "player", targetName));
            return true;
        }
        sender.sendMessage(prefix + " " + Lang.get("punish.unban.not-banned"));
        return true;
    }

    @Override
    public List<String> onTabComplete(@NonNull CommandSender sender, @NonNull Command command, @NonNull String alias, @NonNull String[] args) {
        if (!sender.hasPermission("backbone.unban")) {
            return Collections.emptyList();
        }
        List<String> completions = new ArrayList<>();
        if (args.length == 1) {
            String current = args[0].toLowerCase();
            // Suggestions come from BanUtil's banned names rather than online players, matched by
            // case-insensitive prefix.
            List<String> bannedNames = BanUtil.getBannedPlayerNames();
            for (String name : bannedNames) {
                if (name.toLowerCase().startsWith(current)) completions.add(name);
            }
        }
        return completions;
    }
}
