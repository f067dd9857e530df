package de.ixvodor.backbone.events.server;

import de.ixvodor.backbone.util.DataManager;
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
        // Same choice as MotdFormatter.getMotdLine, so the scoreboard shows the listed MOTD.
        boolean maintenanceMotd = DataManager.getConfigBoolean("server.maintenance")
                && DataManager.getConfig().getBoolean("server.motd.maintenance.change", true);
        String raw = maintenanceMotd
                ? DataManager.getConfigString("server.motd.maintenance.text")
                : DataManager.getConfigString("server.motd.normal");
        event.setMotd(MotdFormatter.format(raw));

        // Removing through the event's iterator is the only way the API lowers the shown count.
        Iterator<Player> players = event.iterator();
        while (players.hasNext()) {
            if (HideManager.isHidden(players.next())) players.remove();
        }
    }
}
