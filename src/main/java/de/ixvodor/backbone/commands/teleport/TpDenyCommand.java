package de.ixvodor.backbone.commands.teleport;

import de.ixvodor.backbone.util.Lang;

import java.util.List;

import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.command.TabCompleter;
import org.bukkit.entity.Player;
import org.jspecify.annotations.NonNull;

/**
 * /tpdeny: denies the teleport request sent to the sender. TpaManager sends every reply.
 */
public class TpDenyCommand implements CommandExecutor, TabCompleter {

    @Override
    public boolean onCommand(@NonNull CommandSender sender, @NonNull Command command,
                             @NonNull String label, @NonNull String[] args) {
        // Same node as the /tpa buttons, which run /tpa accept and /tpa deny.
        if (!sender.hasPermission("backbone.tpa")) {
            sender.sendMessage(Lang.getPrefix() + Lang.get("common.no-permission",
                    "permission", "backbone.tpa"));
            return true;
        }

        if (!(sender instanceof Player player)) {
            sender.sendMessage(Lang.getPrefix() + Lang.get("common.player-only"));
            return true;
        }

        TpaManager.denyRequest(player);
        return true;
    }

    @Override
    public List<String> onTabComplete(@NonNull CommandSender sender, @NonNull Command command,
                                      @NonNull String alias, @NonNull String[] args) {
        return List.of();
    }
}
