package de.ixvodor.backbone.events.scoreboard;

import de.ixvodor.backbone.util.scoreboard.ScoreboardManager;

import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerQuitEvent;

public class ScoreboardQuitEvent implements Listener {

    /**
     * Drops the player's session, which would otherwise stay in the map and keep being updated.
     */
    @EventHandler(priority = EventPriority.MONITOR)
    public void onQuit(PlayerQuitEvent event) {
        ScoreboardManager.removePlayer(event.getPlayer());
    }
}
