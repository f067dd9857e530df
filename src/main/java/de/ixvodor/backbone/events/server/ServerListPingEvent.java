package de.ixvodor.backbone.events.server;

import de.ixvodor.backbone.util.HideManager;
import de.ixvodor.backbone.util.MotdFormatter;

import java.util.Iterator;

import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;

/**
 * Sets the server-list MOTD and keeps hidden players out of the listed count.
 */
public class ServerListPingEvent implements Listener {

    @EventHandler(priority = EventPriority.NORMAL)
    public void onPing(org.bukkit.event.server.ServerListPingEvent event) {
        // The same text the scoreboard reads through MotdFormatter.getMotdLine.
        event.setMotd(MotdFormatter.format(MotdFormatter.getMotd()));

        // Removing through the event's iterator is the only way the API lowers the shown count.
        Iterator<Player> players = event.iterator();
        while (players.hasNext()) {
            if (HideManager.isHidden(players.next())) players.remove();
        }
    }
}
