package de.ixvodor.backbone.commands.teleport;

import de.ixvodor.backbone.util.Lang;

import java.util.List;
import java.util.function.Consumer;

import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.command.TabCompleter;
import org.bukkit.entity.Player;
import org.jspecify.annotations.NonNull;

/**
 * /tpaccept: accepts the teleport request sent to the sender. TpaManager sends every reply.
 */
public class TpAcceptCommand implements CommandExecutor, TabCompleter {

    @Override
    public boolean onCommand(@NonNull CommandSender sender, @NonNull Command command,
                             @NonNull String label, @NonNull String[] args) {
        return answer(sender, TpaManager::acceptRequest);
    }

    /** Shared with /tpdeny, which differs only in the answer. */
    static boolean answer(CommandSender sender, Consumer<Player> answer) {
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

        answer.accept(player);
        return true;
    }

    @Override
    public List<String> onTabComplete(@NonNull CommandSender sender, @NonNull Command command,
                                      @NonNull String alias, @NonNull String[] args) {
        return List.of();
    }
}
