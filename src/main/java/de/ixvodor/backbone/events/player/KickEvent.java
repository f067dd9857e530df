package de.ixvodor.backbone.events.player;

import de.ixvodor.backbone.util.DataManager;
import de.ixvodor.backbone.util.HideManager;
import de.ixvodor.backbone.util.SetupWizardManager;
import de.ixvodor.backbone.util.scoreboard.ScoreboardParser;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerKickEvent;

/**
 * On a kick the server broadcasts the kick's leave message, not QuitEvent's quit message. This
 * gives that leave message the same rules QuitEvent applies; QuitEvent still does the clean-up and
 * the direct sends to the players allowed to see the line.
 */
public class KickEvent implements Listener {

    @EventHandler(priority = EventPriority.MONITOR)
    public void onKick(PlayerKickEvent event) {
        Player player = event.getPlayer();

        // A hidden player's leave is never broadcast; QuitEvent sends it only to those who see them.
        if (HideManager.isHidden(player)) {
            event.setLeaveMessage(null);
            return;
        }

        String leaveMessage = DataManager.getConfigString("server.leave");
        // Without a configured text QuitEvent keeps the server's default too.
        if (leaveMessage == null || leaveMessage.isBlank()) return;

        // QuitEvent drops the kicked player's own session before its check, so only other players
        // in setup make it send the line itself.
        boolean othersInSetup = false;
        for (Player online : Bukkit.getOnlinePlayers()) {
            if (!online.equals(player) && SetupWizardManager.isInSetup(online)) {
                othersInSetup = true;
                break;
            }
        }
        event.setLeaveMessage(othersInSetup ? null : ScoreboardParser.formatJoinLeaveMessage(leaveMessage, player));
    }
}
