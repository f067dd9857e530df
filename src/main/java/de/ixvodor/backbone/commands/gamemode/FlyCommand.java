package de.ixvodor.backbone.commands.gamemode;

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
 * /fly [player]: toggles whether the player may fly. Naming a player needs backbone.fly.others.
 */
public class FlyCommand implements CommandExecutor, TabCompleter {

    @Override
    public boolean onCommand(@NonNull CommandSender sender, @NonNull Command command, @NonNull String label, @NonNull String[] args) {
        if (!sender.hasPermission("backbone.fly")) {
            sender.sendMessage(Lang.getPrefix() + Lang.get("common.no-permission", "permission", "backbone.fly"));
            return true;
        }

        Player target;
        if (args.length >= 1) {
            if (!sender.hasPermission("backbone.fly.others")) {
                sender.sendMessage(Lang.getPrefix() + Lang.get("common.no-permission", "permission", "backbone.fly.others"));
                return true;
            }
            target = Bukkit.getPlayer(args[0]);
            if (target == null || !target.isOnline()) {
                sender.sendMessage(Lang.getPrefix() + Lang.get("common.player-not-online", "player", args[0]));
                return true;
            }
        } else if (sender instanceof Player player) {
            target = player;
        } else {
            sender.sendMessage(Lang.getPrefix() + Lang.get("common.player-only"));
            return true;
        }

        boolean enable = !target.getAllowFlight();
        target.setAllowFlight(enable);
        // A player who is in the air when flight is taken away falls instead of hovering on.
        if (!enable) target.setFlying(false);

        String state = enable ? Lang.get("common.enabled") : Lang.get("common.disabled");
        if (target.equals(sender)) {
            target.sendMessage(Lang.getPrefix() + Lang.get("fly.changed-self", "state", state));
        } else {
            target.sendMessage(Lang.getPrefix() + Lang.get("fly.changed-target", "sender", sender.getName(), "state", state));
            sender.sendMessage(Lang.getPrefix() + Lang.get("fly.changed-sender", "player", target.getName(), "state", state));
        }
        return true;
    }

    @Override
    public List<String> onTabComplete(@NonNull CommandSender sender, @NonNull Command command, @NonNull String alias, @NonNull String[] args) {
        if (!sender.hasPermission("backbone.fly") || !sender.hasPermission("backbone.fly.others") || args.length != 1) {
            return List.of();
        }
        List<String> completions = new ArrayList<>();
        String current = args[0].toLowerCase();
        for (Player player : Bukkit.getOnlinePlayers()) {
            if (HideManager.canSee(sender, player) && player.getName().toLowerCase().startsWith(current)) {
                completions.add(player.getName());
            }
        }
        return completions;
    }
}
