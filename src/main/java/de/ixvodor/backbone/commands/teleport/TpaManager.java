package de.ixvodor.backbone.commands.teleport;

import de.ixvodor.backbone.util.Lang;

import java.util.Iterator;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.md_5.bungee.api.chat.ClickEvent;
import net.md_5.bungee.api.chat.HoverEvent;
import net.md_5.bungee.api.chat.TextComponent;
import net.md_5.bungee.api.chat.hover.content.Text;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;

/**
 * Manages TP-Anfragen (Teleport Requests).
 * Players can request to teleport to another player, the target must accept.
 */
public class TpaManager {

    // Target UUID -> Request (only one request per target at a time)
    private static final Map<UUID, TpaRequest> pendingRequests = new ConcurrentHashMap<>();

    /**
     * Sends a TPA request from requester to target.
     */
    public static void sendRequest(Player requester, Player target) {
        // Self-requests are refused before anything is stored, so a player never holds a request
        // from themselves.
        if (requester.equals(target)) {
            requester.sendMessage(Lang.getPrefix() + Lang.get("tpa.self-error"));
            return;
        }

        // Create and store request (overwrites any existing request for target)
        UUID targetUuid = target.getUniqueId();
        TpaRequest request = new TpaRequest(
                requester.getUniqueId(), requester.getName(),
                targetUuid, target.getName()
        );
        // A new request replaces any pending one for the same target. The earlier requester is not
        // told.
        pendingRequests.put(targetUuid, request);

        // Notify requester
        requester.sendMessage(Lang.getPrefix() + Lang.get("tpa.sent", "player", target.getName()));

        // Build clickable message for target
        target.sendMessage(Lang.get("tpa.request.header"));
        target.sendMessage(Lang.get("tpa.request.line1", "player", requester.getName()));
        target.sendMessage(Lang.get("tpa.request.line2"));

        // Create clickable accept button
        TextComponent acceptBtn = new TextComponent(Lang.get("tpa.request.accept-btn"));
        // The buttons run "/tpa accept" and "/tpa deny" as the target, so clicking goes through
        // TpaCommand and its backbone.tpa permission check.
        acceptBtn.setClickEvent(new ClickEvent(ClickEvent.Action.RUN_COMMAND, "/tpa accept"));
        acceptBtn.setHoverEvent(new HoverEvent(HoverEvent.Action.SHOW_TEXT, 
                new Text(Lang.get("tpa.request.accept-hover"))));

        TextComponent space = new TextComponent("     ");

        // Create clickable deny button
        TextComponent denyBtn = new TextComponent(Lang.get("tpa.request.deny-btn"));
        denyBtn.setClickEvent(new ClickEvent(ClickEvent.Action.RUN_COMMAND, "/tpa deny"));
        denyBtn.setHoverEvent(new HoverEvent(HoverEvent.Action.SHOW_TEXT, 
                new Text(Lang.get("tpa.request.deny-hover"))));

        // Combine and send
        TextComponent buttonRow = new TextComponent("");
        buttonRow.addExtra(acceptBtn);
        buttonRow.addExtra(space);
        buttonRow.addExtra(denyBtn);
        // Click and hover events only survive through spigot().sendMessage; plain sendMessage
        // would send text only.
        target.spigot().sendMessage(buttonRow);

        target.sendMessage(Lang.get("tpa.request.footer"));
    }

    /**
     * Accepts a TPA request for the target player.
     */
    public static void acceptRequest(Player target) {
        UUID targetUuid = target.getUniqueId();
        TpaRequest request = pendingRequests.get(targetUuid);

        // Expired entries are removed lazily here. Removing a missing key is harmless.
        if (request == null || request.isExpired()) {
            pendingRequests.remove(targetUuid);
            target.sendMessage(Lang.getPrefix() + Lang.get("tpa.no-pending"));
            return;
        }

        // The requester is resolved by UUID, so a stored name that is out of date does not matter.
        // An offline requester discards the request.
        Player requester = Bukkit.getPlayer(request.getRequesterId());
        if (requester == null || !requester.isOnline()) {
            pendingRequests.remove(targetUuid);
            target.sendMessage(Lang.getPrefix() + Lang.get("tpa.requester-offline"));
            return;
        }

        // Accept and teleport
        pendingRequests.remove(targetUuid);

        // Teleport requester to target
        requester.teleport(target.getLocation());

        // Notify both
        target.sendMessage(Lang.getPrefix() + Lang.get("tpa.accepted-target", "player", requester.getName()));
        requester.sendMessage(Lang.getPrefix() + Lang.get("tpa.accepted-requester", "player", target.getName()));
    }

    /**
     * Denies a TPA request for the target player.
     */
    public static void denyRequest(Player target) {
        UUID targetUuid = target.getUniqueId();
        // Removed first, so even an expired request is cleared. An expired one counts as none and
        // the requester is not notified.
        TpaRequest request = pendingRequests.remove(targetUuid);

        if (request == null || request.isExpired()) {
            target.sendMessage(Lang.getPrefix() + Lang.get("tpa.no-pending"));
            return;
        }

        target.sendMessage(Lang.getPrefix() + Lang.get("tpa.denied-target", "player", request.getRequesterName()));

        Player requester = Bukkit.getPlayer(request.getRequesterId());
        if (requester != null && requester.isOnline()) {
            requester.sendMessage(Lang.getPrefix() + Lang.get("tpa.denied-requester", "player", target.getName()));
        }
    }

    /**
     * Cleans up expired requests. Call periodically.
     */
    public static int cleanupExpired() {
        int removed = 0;
        Iterator<Map.Entry<UUID, TpaRequest>> iterator = pendingRequests.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry<UUID, TpaRequest> entry = iterator.next();
            if (entry.getValue() == null || entry.getValue().isExpired()) {
                iterator.remove();
                removed++;
            }
        }
        return removed;
    }

    /**
     * Gets the number of pending requests.
     */
    public static int getPendingRequestCount() {
        // Purges first, so the count never includes expired requests.
        cleanupExpired();
        return pendingRequests.size();
    }
}
