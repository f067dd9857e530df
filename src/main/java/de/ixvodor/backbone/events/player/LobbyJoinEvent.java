/*
 * Teleports each joining player to the lobby when the lobby is enabled, teleport-on-join is set
 * and a lobby location exists.
 */
package de.ixvodor.backbone.events.player;

import de.ixvodor.backbone.util.DataManager;
import de.ixvodor.backbone.util.locations.LobbyManager;

import org.bukkit.Location;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerJoinEvent;

public class LobbyJoinEvent implements Listener {

    /**
     * HIGH runs after JoinEvent, which is registered at LOWEST.
     */
    @EventHandler(priority = EventPriority.HIGH)
    public void onLobbyJoin(PlayerJoinEvent event) {
        // A missing lobby.enabled key counts as enabled; only an explicit false disables the
        // teleport.
        if (DataManager.getConfig().contains("lobby.enabled")
                && !DataManager.getConfigBoolean("lobby.enabled")) {
            return;
        }

        if (!LobbyManager.isTeleportOnJoin()) {
            return;
        }

        Location lobby = LobbyManager.getLobbyLocation();
        if (lobby != null) {
            Player player = event.getPlayer();
            player.teleport(lobby);
        }
    }
}
