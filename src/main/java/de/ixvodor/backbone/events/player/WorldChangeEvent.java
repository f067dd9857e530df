/*
 * Refreshes per-world state for a player at MONITOR priority on every world change. Permissions
 * are reapplied only when a permission service exists and ranks are enabled, a stricter condition
 * than the one used on join.
 */
package de.ixvodor.backbone.events.player;

import de.ixvodor.backbone.ranks.RankManager;
import de.ixvodor.backbone.util.HideManager;
import de.ixvodor.backbone.util.PrefixManager;

import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerChangedWorldEvent;

public class WorldChangeEvent implements Listener {

    /**
     * Aktualisiert Tab-Liste, Permissions und Sichtbarkeit, wenn ein Spieler in eine andere Welt wechselt.
     */
    @EventHandler(priority = EventPriority.MONITOR)
    public void onWorldChange(PlayerChangedWorldEvent event) {
        Player player = event.getPlayer();
        if (player == null) return;

        PrefixManager.updateTabList(player);

        if (RankManager.getPermissionService() != null && RankManager.isRanksEnabled()) {
            RankManager.getPermissionService().applyPermissions(player);
        }

        // Visibility is updated in both directions: what this player sees, and who sees this
        // player.
        HideManager.updateVisibilityForViewer(player);
        HideManager.updateVisibilityForTarget(player);
    }
}
