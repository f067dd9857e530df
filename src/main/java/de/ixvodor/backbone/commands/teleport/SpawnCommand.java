package de.ixvodor.backbone.commands.teleport;

import de.ixvodor.backbone.util.Lang;
import de.ixvodor.backbone.util.locations.SpawnManager;

import java.util.List;

import org.bukkit.World;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.command.TabCompleter;
import org.bukkit.entity.Player;
import org.jspecify.annotations.NonNull;

/**
 * /spawn: teleports the sender to the spawn of the world they are in.
 */
public class SpawnCommand implements CommandExecutor, TabCompleter {

    @Override
    public boolean onCommand(@NonNull CommandSender sender, @NonNull Command command,
                             @NonNull String label, @NonNull String[] args) {
        if (!sender.hasPermission("backbone.spawn")) {
            sender.sendMessage(Lang.getPrefix() + Lang.get("common.no-permission",
                    "permission", "backbone.spawn"));
            return true;
        }

        if (!(sender instanceof Player player)) {
            sender.sendMessage(Lang.getPrefix() + Lang.get("common.player-only"));
            return true;
        }

        World world = player.getWorld();
        // Without a stored spawn this is the world's own spawn, so there is always a place to go.
        player.teleport(SpawnManager.getWorldSpawn(world));
        player.sendMessage(Lang.getPrefix() + Lang.get("spawn.teleported", "world", world.getName()));
        return true;
    }

    @Override
    public List<String> onTabComplete(@NonNull CommandSender sender, @NonNull Command command,
                                      @NonNull String alias, @NonNull String[] args) {
        return List.of();
    }
}
