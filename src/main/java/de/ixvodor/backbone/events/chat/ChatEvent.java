package de.ixvodor.backbone.events.chat;

import de.ixvodor.backbone.Backbone;
import de.ixvodor.backbone.util.DataManager;
import de.ixvodor.backbone.util.PrefixManager;
import de.ixvodor.backbone.util.SetupWizardManager;
import de.ixvodor.backbone.util.automod.chat.ChatMod;
import de.ixvodor.backbone.util.automod.message.AutoModMessages;
import de.ixvodor.backbone.util.automod.punish.MuteUtil;

import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.player.AsyncPlayerChatEvent;

/**
 * Public chat: setup-wizard answers, mutes, AutoMod and the configured chat format. The event runs
 * off the main thread.
 */
public class ChatEvent implements Listener {

    /**
     * LOWEST so a line that is swallowed or blocked here is cancelled before other listeners act on it.
     */
    @EventHandler(priority = EventPriority.LOWEST)
    public void onChat(AsyncPlayerChatEvent event) {
        Player player = event.getPlayer();
        String msg = event.getMessage();

        // A player in the setup wizard answers its questions by chatting; the line is not public.
        // The wizard touches config, scoreboards and locations, so it runs on the main thread.
        if (SetupWizardManager.isInSetup(player)) {
            event.setCancelled(true);
            Bukkit.getScheduler().runTask(Backbone.getInstance(), () -> SetupWizardManager.handleInput(player, msg));
            return;
        }
        // Players in setup see only the wizard, as with join, leave and private messages.
        event.getRecipients().removeIf(SetupWizardManager::isInSetup);

        UUID uuid = player.getUniqueId();
        if (MuteUtil.isMuted(uuid)) {
            event.setCancelled(true);
            MuteUtil.MuteInfo mute = MuteUtil.getMuteInfo(uuid);
            // -1 is how the message template shows a permanent mute.
            player.sendMessage(AutoModMessages.getChatMutedMessage(player.getName(), mute.reason(), mute.mutedBy(),
                    mute.permanent() ? -1L : mute.until()));
            return;
        }

        if (ChatMod.executeChatMod(msg, player)) {
            event.setCancelled(true);
            return;
        }

        String format = DataManager.getConfigString("chat.format");
        // Without a configured format the server's own one stays.
        if (format == null || format.isBlank()) return;

        if (DataManager.getConfigBoolean("chat.color")) {
            event.setMessage(PrefixManager.formatColors(msg));
        }
        // The format is a format string: a literal % in the template or the name is doubled, and
        // the message goes in as %2$s, so the player's text is never read as format syntax.
        String playerName = PrefixManager.formatPlayerName(player).replace("%", "%%");
        event.setFormat(PrefixManager.formatColors(format.replace("%", "%%"))
                .replace("{playername}", playerName)
                .replace("{msg}", "%2$s"));
    }
}
