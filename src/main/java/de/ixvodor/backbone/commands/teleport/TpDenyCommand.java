/*
 * Refuses the sender's pending teleport request through the answer path shared with /tpaccept,
 * which handles the permission and console checks while TpaManager sends the replies.
 */
package de.ixvodor.backbone.commands.teleport;

import java.util.List;

import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.command.TabCompleter;
import org.jspecify.annotations.NonNull;

/**
 * /tpdeny: denies the teleport request sent to the sender. TpaManager sends every reply.
 */
public class TpDenyCommand implements CommandExecutor, TabCompleter {

    @Override
    public boolean onCommand(@NonNull CommandSender sender, @NonNull Command command,
                             @NonNull String label, @NonNull String[] args) {
        // answer returns true in every case, so no usage line follows its own replies.
        return TpAcceptCommand.answer(sender, TpaManager::denyRequest);
    }

    @Override
    public List<String> onTabComplete(@NonNull CommandSender sender, @NonNull Command command,
                                      @NonNull String alias, @NonNull String[] args) {
        // The command takes no arguments.
        return List.of();
    }
}
