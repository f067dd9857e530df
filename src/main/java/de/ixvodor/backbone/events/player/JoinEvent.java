/*
 * Sets up a joining player in order: it records them, applies pending offline inventory changes,
 * closes other players' views of them and saves a snapshot, then applies permissions, visibility
 * and the tab list. The join message goes either through the event or out manually, depending on
 * whether the player is hidden and whether any setup session is active. Tab list refreshes and an
 * operator setup reminder are scheduled afterwards, and each rechecks that the player is still
 * online.
 */
package de.ixvodor.backbone.events.player;

import de.ixvodor.backbone.Backbone;
import de.ixvodor.backbone.commands.inventory.EnderchestViewSession;
import de.ixvodor.backbone.commands.inventory.InventoryViewSession;
import de.ixvodor.backbone.ranks.RankManager;
import de.ixvodor.backbone.util.DataManager;
import de.ixvodor.backbone.util.HideManager;
import de.ixvodor.backbone.util.Lang;
import de.ixvodor.backbone.util.PlayerResolver;
import de.ixvodor.backbone.util.PrefixManager;
import de.ixvodor.backbone.util.SetupWizardManager;
import de.ixvodor.backbone.util.inventory.OfflineInventoryManager;
import de.ixvodor.backbone.util.scoreboard.ScoreboardParser;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.inventory.Inventory;

public class JoinEvent implements Listener {

    /**
     * LOWEST runs this first among join listeners, so the inventory work and permissions are done
     * before, for example, the lobby teleport at HIGH.
     */
    @EventHandler(priority = EventPriority.LOWEST)
    public void onPlayerJoin(PlayerJoinEvent event) {
        Player player = event.getPlayer();

        PlayerResolver.recordPlayer(player);

        // Pending offline changes go in first; then views of the joining player's inventory or
        // ender chest are closed. Closing fires the close listener, which writes any modified view
        // (newer than the stored changes) to the player, who is now online.
        OfflineInventoryManager.applyPendingChanges(player);
        for (Player other : Bukkit.getOnlinePlayers()) {
            if (!other.equals(player) && other.getOpenInventory() != null) {
                Inventory topInv = other.getOpenInventory().getTopInventory();
                if (topInv == null) continue;

                if (topInv.getHolder() instanceof InventoryViewSession session
                        && player.getUniqueId().equals(session.getTargetUuid())) {
                    other.closeInventory();
                } else if (topInv.getHolder() instanceof EnderchestViewSession ecSession
                        && player.getUniqueId().equals(ecSession.getTargetUuid())) {
                    other.closeInventory();
                }
            }
        }

        // The snapshot is saved after both, so the saved data includes them.
        OfflineInventoryManager.savePlayer(player);

        // Permissions are applied only when a permission service exists; a null service skips this
        // silently.
        if (RankManager.getPermissionService() != null) {
            RankManager.getPermissionService().applyPermissions(player);
        }
        HideManager.updateAllVisibilities();
        PrefixManager.updateTabList(player);

        boolean hiddenPlayer = HideManager.isHidden(player);

        // Join-Nachricht senden
        String joinMessage = DataManager.getConfigString("server.join");

        // A blank or missing join message sends nothing. For a visible player the server's default
        // message is then left in place, while a hidden player's message is suppressed regardless.
        if (hiddenPlayer) {
            // Öffentliche Nachricht unterdrücken und nur an Spieler senden, die den Versteckten sehen können und nicht im Setup sind
            event.setJoinMessage(null);

            if (joinMessage != null && !joinMessage.isBlank()) {
                String formattedJoin = ScoreboardParser.formatJoinLeaveMessage(joinMessage, player);
                Bukkit.getConsoleSender().sendMessage(formattedJoin);
                for (Player online : Bukkit.getOnlinePlayers()) {
                    // The console always receives the message; players get it only when they can
                    // see the hidden player and are not in a setup session.
                    if (!SetupWizardManager.isInSetup(online) && HideManager.canSee(online, player)) {
                        online.sendMessage(formattedJoin);
                    }
                }
            }
        } else if (joinMessage != null && !joinMessage.isBlank()) {
            // Nicht versteckte Spieler: bei aktiven Setup-Sessions manuell an alle außerhalb des Setups senden
            String formattedJoin = ScoreboardParser.formatJoinLeaveMessage(joinMessage, player);
            // Any active setup session switches to manual sending, so players in setup don't get
            // the message. With no session active, the formatted text simply replaces the event's
            // message.
            if (SetupWizardManager.hasActiveSessions()) {
                event.setJoinMessage(null);
                Bukkit.getConsoleSender().sendMessage(formattedJoin);
                for (Player online : Bukkit.getOnlinePlayers()) {
                    if (!SetupWizardManager.isInSetup(online)) {
                        online.sendMessage(formattedJoin);
                    }
                }
            } else {
                event.setJoinMessage(formattedJoin);
            }
        }

        Backbone plugin = Backbone.getInstance();
        // Without a running plugin instance no tasks can be scheduled, so all the delayed steps
        // below are skipped.
        if (plugin == null || !plugin.isEnabled()) return;

        // The tab list is refreshed again after 1 and 5 ticks; each run checks that the player is
        // still online, since they may have quit by then.
        Bukkit.getScheduler().runTaskLater(plugin, () -> {
            if (player.isOnline()) {
                PrefixManager.updateTabList(player);
            }
        }, 1L);

        Bukkit.getScheduler().runTaskLater(plugin, () -> {
            if (player.isOnline()) {
                PrefixManager.updateTabList(player);
            }
        }, 5L);

        // Completion is checked now and again after 20 ticks (one second at the normal rate), so a
        // setup completed in the meantime suppresses the reminder.
        if (player.isOp() || player.hasPermission("backbone.setup")) {
            if (!DataManager.getConfigBoolean("server.backbone.setup-completed")) {
                Bukkit.getScheduler().runTaskLater(plugin, () -> {
                    if (player.isOnline() && !DataManager.getConfigBoolean("server.backbone.setup-completed")) {
                        sendOpSetupReminder(player);
                    }
                }, 20L);
            }
        }
    }

    /**
     * Sends a header and two text lines, then one chat row holding two clickable buttons separated
     * by three spaces. One button runs /backbone setup and the other /backbone setup ignore, and
     * each shows hover text. The row is an empty root component with the buttons as extras, and it
     * goes through spigot().sendMessage because the plain sendMessage takes only strings.
     */
    private void sendOpSetupReminder(Player player) {
        player.sendMessage(Lang.get("setup.op-reminder.header"));
        player.sendMessage(Lang.get("setup.op-reminder.line1"));
        player.sendMessage(Lang.get("setup.op-reminder.line2"));

        net.md_5.bungee.api.chat.TextComponent runBtn = new net.md_5.bungee.api.chat.TextComponent(Lang.get("setup.op-reminder.btn-start"));
        runBtn.setClickEvent(new net.md_5.bungee.api.chat.ClickEvent(
                net.md_5.bungee.api.chat.ClickEvent.Action.RUN_COMMAND,
                "/backbone setup"
        ));
        runBtn.setHoverEvent(new net.md_5.bungee.api.chat.HoverEvent(
                net.md_5.bungee.api.chat.HoverEvent.Action.SHOW_TEXT,
                new net.md_5.bungee.api.chat.hover.content.Text(Lang.get("setup.op-reminder.hover-start"))
        ));

        net.md_5.bungee.api.chat.TextComponent spacer = new net.md_5.bungee.api.chat.TextComponent("   ");

        net.md_5.bungee.api.chat.TextComponent ignoreBtn = new net.md_5.bungee.api.chat.TextComponent(Lang.get("setup.op-reminder.btn-ignore"));
        ignoreBtn.setClickEvent(new net.md_5.bungee.api.chat.ClickEvent(
                net.md_5.bungee.api.chat.ClickEvent.Action.RUN_COMMAND,
                "/backbone setup ignore"
        ));
        ignoreBtn.setHoverEvent(new net.md_5.bungee.api.chat.HoverEvent(
                net.md_5.bungee.api.chat.HoverEvent.Action.SHOW_TEXT,
                new net.md_5.bungee.api.chat.hover.content.Text(Lang.get("setup.op-reminder.hover-ignore"))
        ));

        net.md_5.bungee.api.chat.TextComponent message = new net.md_5.bungee.api.chat.TextComponent("");
        message.addExtra(runBtn);
        message.addExtra(spacer);
        message.addExtra(ignoreBtn);

        player.spigot().sendMessage(message);
        player.sendMessage(Lang.get("setup.op-reminder.footer"));
    }
}
