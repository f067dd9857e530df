package de.ixvodor.backbone.commands.gamemode;

import de.ixvodor.backbone.util.HideManager;
import de.ixvodor.backbone.util.Lang;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.Bukkit;
import org.bukkit.GameMode;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.command.TabCompleter;
import org.bukkit.entity.Player;
import org.jspecify.annotations.NonNull;

/**
 * /creative [player]: the short form of /gamemode creative, under the same backbone.gamemode permission.
 */
public class CreativeCommand implements CommandExecutor, TabCompleter {

    @Override
    public boolean onCommand(@NonNull CommandSender sender, @NonNull Command command, @NonNull String label, @NonNull String[] args) {
        return setMode(sender, args, GameMode.CREATIVE);
    }

    @Override
    public List<String> onTabComplete(@NonNull CommandSender sender, @NonNull Command command, @NonNull String alias, @NonNull String[] args) {
        return completePlayers(sender, args);
    }

    /** Shared by the four shortcuts, which differ only in the mode. */
    static boolean setMode(CommandSender sender, String[] args, GameMode mode) {
        Player target = target(sender, args, "backbone.gamemode", null);
        if (target != null) GameModeCommand.applyGameMode(sender, target, mode);
        return true;
    }

    static List<String> completePlayers(CommandSender sender, String[] args) {
        return completePlayers(sender, args, "backbone.gamemode", null);
    }

    /**
     * The sender, or the online player named in args[0] (naming one needs othersNode where given);
     * null once a reply has been sent. Also used by /fly and /hide.
     */
    static Player target(CommandSender sender, String[] args, String node, String othersNode) {
        if (!sender.hasPermission(node)) {
            sender.sendMessage(Lang.getPrefix() + Lang.get("common.no-permission", "permission", node));
            return null;
        }
        if (args.length == 0) {
            if (sender instanceof Player player) return player;
            // The console has no game mode or flight of its own, so it has to name a player.
            sender.sendMessage(Lang.getPrefix() + Lang.get("common.player-only"));
            return null;
        }
        if (othersNode != null && !sender.hasPermission(othersNode)) {
            sender.sendMessage(Lang.getPrefix() + Lang.get("common.no-permission", "permission", othersNode));
            return null;
        }
        Player target = Bukkit.getPlayer(args[0]);
        if (target == null || !target.isOnline()) {
            sender.sendMessage(Lang.getPrefix() + Lang.get("common.player-not-online", "player", args[0]));
            return null;
        }
        return target;
    }

    static List<String> completePlayers(CommandSender sender, String[] args, String node, String othersNode) {
        if (!sender.hasPermission(node) || (othersNode != null && !sender.hasPermission(othersNode)) || args.length != 1) {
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
