/*
 * Refuses banned players during the asynchronous pre-login, first by their UUID and then by their
 * name resolved through the ban records.
 */
package de.ixvodor.backbone.events.player;

import de.ixvodor.backbone.util.automod.punish.BanUtil;

import java.util.UUID;

import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.player.AsyncPlayerPreLoginEvent;

/**
 * Blocks banned players before they finish joining the server.
 */
public class PreLoginEvent implements Listener {

    /**
     * The event runs off the main thread, so the BanUtil lookups here do too; HIGHEST lets this
     * verdict override lower-priority listeners.
     */
    @EventHandler(priority = EventPriority.HIGHEST)
    public void onPreLogin(AsyncPlayerPreLoginEvent e) {
        UUID uuid = e.getUniqueId();
        String name = e.getName();

        if (BanUtil.isBanned(uuid)) {
            e.disallow(AsyncPlayerPreLoginEvent.Result.KICK_BANNED,
                    BanUtil.getBanMessage(uuid, name));
            return;
        }

        // Cross-check by resolving the name against stored ban records.
        UUID resolved = BanUtil.resolveBannedUuid(name);
        // A UUID that is not banned is still refused when the name maps to a banned UUID. The
        // message then comes from that UUID's ban, shown with the joining name.
        if (resolved != null && BanUtil.isBanned(resolved)) {
            e.disallow(AsyncPlayerPreLoginEvent.Result.KICK_BANNED,
                    BanUtil.getBanMessage(resolved, name));
        }
    }
}
