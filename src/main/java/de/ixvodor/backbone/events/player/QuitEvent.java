/*
 * Cleans up after a quitting player. It ends their setup session and sends the leave message by
 * the same hidden and setup rules as the join message. It then closes other players' views of this
 * player, writing inventory views with unsaved changes to the target first and simply closing
 * views of the player's ender chest. Finally the reply target is dropped, the inventory saved and
 * the permission attachment removed.
 */
package de.ixvodor.backbone.events.player;

import de.ixvodor.backbone.commands.inventory.InventoryViewSession;
import de.ixvodor.backbone.events.inventory.InventoryClickEvent;
import de.ixvodor.backbone.ranks.RankManager;
import de.ixvodor.backbone.util.DataManager;
import de.ixvodor.backbone.util.HideManager;
import de.ixvodor.backbone.util.SetupWizardManager;
import de.ixvodor.backbone.util.inventory.OfflineInventoryManager;
import de.ixvodor.backbone.util.message.PrivateMessageManager;
import de.ixvodor.backbone.util.scoreboard.ScoreboardParser;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.inventory.Inventory;

public class QuitEvent implements Listener {

    /**
     * MONITOR runs last, after every other quit listener.
     */
    @EventHandler(priority = EventPriority.MONITOR)
    public void onPlayerQuit(PlayerQuitEvent event) {
        Player player = event.getPlayer();
        if (player == null) return;

        // The session is removed before the leave message is decided, which consults
        // hasActiveSessions.
        SetupWizardManager.removeSession(player);

        boolean hiddenPlayer = HideManager.isHidden(player);

        // Leave-Nachricht senden
        String leaveMessage = DataManager.getConfigString("server.leave");

        if (hiddenPlayer) {
            // Öffentliche Bukkit-Nachricht unterdrücken, stattdessen nur sichtbaren/nicht-im-Setup befindlichen Spielern senden
            event.setQuitMessage(null);

            // A blank or missing message sends nothing, and a visible player's default quit
            // message then stays untouched.
            if (leaveMessage != null && !leaveMessage.isBlank()) {
                String formattedLeave = ScoreboardParser.formatJoinLeaveMessage(leaveMessage, player);
                Bukkit.getConsoleSender().sendMessage(formattedLeave);
                for (Player online : Bukkit.getOnlinePlayers()) {
                    // The quitting player is excluded, as are players in setup and those who
                    // cannot see the hidden player; the console always gets the message.
                    if (!online.equals(player) && !SetupWizardManager.isInSetup(online) && HideManager.canSee(online, player)) {
                        online.sendMessage(formattedLeave);
                    }
                }
            }
        } else if (leaveMessage != null && !leaveMessage.isBlank()) {
            // Wenn Setup-Sessions aktiv sind, manuell senden und an diejenigen, die im Setup sind, die Nachricht unterdrücken
            String formattedLeave = ScoreboardParser.formatJoinLeaveMessage(leaveMessage, player);
            // Prüft, ob EINE Person irgendwo im Setup ist
            if (SetupWizardManager.hasActiveSessions()) {
                event.setQuitMessage(null);
                Bukkit.getConsoleSender().sendMessage(formattedLeave);
                for (Player online : Bukkit.getOnlinePlayers()) {
                    if (!online.equals(player) && !SetupWizardManager.isInSetup(online)) {
                        online.sendMessage(formattedLeave);
                    }
                }
            } else {
                event.setQuitMessage(formattedLeave);
            }
        }

        for (Player other : Bukkit.getOnlinePlayers()) {
            if (!other.equals(player) && other.getOpenInventory() != null) {
                Inventory topInv = other.getOpenInventory().getTopInventory();
                if (topInv == null) continue;

                if (topInv.getHolder() instanceof InventoryViewSession session
                        && player.getUniqueId().equals(session.getTargetUuid())) {

                    if (session.isModified()) {
                        InventoryClickEvent.applyGuiChangesToTarget(session);
                    }

                    other.closeInventory();
                } else if (topInv.equals(player.getEnderChest())) {
                    other.closeInventory();
                }
            }
        }

        PrivateMessageManager.removeReplyTarget(player.getUniqueId());
        // Saving happens only after every view of this player has been written and closed in the
        // loop above.
        OfflineInventoryManager.savePlayer(player);

        // The attachment is removed only when a permission service exists, matching the apply on
        // join.
        if (RankManager.getPermissionService() != null) {
            RankManager.getPermissionService().removeAttachment(player);
        }
    }
}
