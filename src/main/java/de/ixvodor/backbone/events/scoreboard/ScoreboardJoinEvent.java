package de.ixvodor.backbone.events.scoreboard;

import de.ixvodor.backbone.util.scoreboard.ScoreboardManager;

import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerJoinEvent;

public class ScoreboardJoinEvent implements Listener {

    /**
     * MONITOR runs after the lobby teleport (HIGH), so the template is picked for the world the
     * player ends up in.
     */
    @EventHandler(priority = EventPriority.MONITOR)
    public void onJoin(PlayerJoinEvent event) {
        ScoreboardManager.setupPlayer(event.getPlayer());
    }
}
