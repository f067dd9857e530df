package de.ixvodor.backbone.events.player;

import de.ixvodor.backbone.commands.maintenance.MaintenanceCommand;
import de.ixvodor.backbone.ranks.RankManager;
import de.ixvodor.backbone.util.DataManager;

import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerLoginEvent;

/**
 * Keeps players out during maintenance. Switching maintenance on only kicks those already online.
 */
public class LoginEvent implements Listener {

    @EventHandler(priority = EventPriority.HIGHEST)
    public void onLogin(PlayerLoginEvent event) {
        // A login already refused (whitelist, full server) keeps its own reason.
        if (event.getResult() != PlayerLoginEvent.Result.ALLOWED) return;
        if (!DataManager.getConfigBoolean("server.maintenance")) return;
        // Backbone's rank and player permissions are otherwise attached only at join; the gate
        // needs them now, so it agrees with the kick that switching maintenance on does.
        if (RankManager.getPermissionService() != null) RankManager.getPermissionService().applyPermissions(event.getPlayer());

        if (!MaintenanceCommand.hasMaintenancePermission(event.getPlayer())) {
            event.disallow(PlayerLoginEvent.Result.KICK_OTHER, MaintenanceCommand.getMaintenanceKickMessage());
        }
    }
}
