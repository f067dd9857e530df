/*
 * Teleports a player to the lobby location held by LobbyManager, after the permission and
 * player-only checks. A null location gets a not-set message instead of a teleport, and tab
 * completion never suggests anything.
 */
package de.ixvodor.backbone.commands.teleport;

import de.ixvodor.backbone.util.Lang;
import de.ixvodor.backbone.util.locations.LobbyManager;

import java.util.List;

import org.bukkit.Location;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.command.TabCompleter;
import org.bukkit.entity.Player;
import org.jspecify.annotations.NonNull;

/**
 * /lobby — Teleports the sender to the configured server lobby.
 */
public class LobbyCommand implements CommandExecutor, TabCompleter {

    /**
     * Always returns true, and any arguments are ignored.
     */
    @Override
    public boolean onCommand(@NonNull CommandSender sender, @NonNull Command command,
                             @NonNull String label, @NonNull String[] args) {
        if (!sender.hasPermission("backbone.lobby")) {
            sender.sendMessage(Lang.getPrefix() + Lang.get("common.no-permission",
                    "permission", "backbone.lobby"));
            return true;
        }

        if (!(sender instanceof Player player)) {
            sender.sendMessage(Lang.getPrefix() + Lang.get("common.player-only"));
            return true;
        }

        Location lobby = LobbyManager.getLobbyLocation();
        if (lobby == null) {
            player.sendMessage(Lang.getPrefix() + Lang.get("lobby.not-set"));
            return true;
        }

        // The player goes to the stored location as it is; unlike homes, no world blacklist is
        // consulted here.
        player.teleport(lobby);
        player.sendMessage(Lang.getPrefix() + Lang.get("lobby.teleported"));
        return true;
    }

    /**
     * Returning an empty list means the client gets no argument suggestions.
     */
    @Override
    public List<String> onTabComplete(@NonNull CommandSender sender, @NonNull Command command,
                                      @NonNull String alias, @NonNull String[] args) {
        return List.of();
    }
}
