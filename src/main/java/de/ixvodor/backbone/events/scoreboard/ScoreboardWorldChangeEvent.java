package de.ixvodor.backbone.events.scoreboard;

import de.ixvodor.backbone.util.scoreboard.ScoreboardManager;

import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerChangedWorldEvent;

public class ScoreboardWorldChangeEvent implements Listener {

    /**
     * Templates are chosen per world, so a new world may mean a different board.
     */
    @EventHandler(priority = EventPriority.MONITOR)
    public void onWorldChange(PlayerChangedWorldEvent event) {
        ScoreboardManager.updatePlayerBoard(event.getPlayer());
    }
}
