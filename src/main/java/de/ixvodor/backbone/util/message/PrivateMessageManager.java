/*
 * Sends private messages between command senders and remembers, per sender UUID, whom each side
 * last talked to so that a reply can be routed back. sendMessage runs a fixed chain of checks:
 * global switch, self-message, sender mute and chat filter, target in setup, target mute, then
 * visibility. It then delivers the two formatted lines, stores the reply link in both directions
 * and echoes player-to-player traffic to the console. The reply map is a static ConcurrentHashMap
 * shared by every caller, and removeReplyTarget clears a departing UUID both as key and as value.
 */
package de.ixvodor.backbone.util.message;

import de.ixvodor.backbone.util.DataManager;
import de.ixvodor.backbone.util.HideManager;
import de.ixvodor.backbone.util.Lang;
import de.ixvodor.backbone.util.PrefixManager;
import de.ixvodor.backbone.util.SetupWizardManager;
import de.ixvodor.backbone.util.automod.chat.ChatMod;
import de.ixvodor.backbone.util.automod.punish.MuteUtil;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import org.bukkit.Bukkit;
import org.bukkit.command.CommandSender;
import org.bukkit.command.ConsoleCommandSender;
import org.bukkit.entity.Player;

public final class PrivateMessageManager {

    public static final UUID CONSOLE_UUID = new UUID(0L, 0L);
    /**
     * Maps a sender UUID to the UUID of its last conversation partner; setReplyTarget skips null
     * keys and values, which ConcurrentHashMap would reject with an exception.
     */
    private static final Map<UUID, UUID> replyTargets = new ConcurrentHashMap<>();

    private PrivateMessageManager() {}

    public static boolean isMessagingEnabled() {
        // A missing config key counts as enabled because of the true default.
        return DataManager.getConfig().getBoolean("chat.private-messages", true);
    }

    public static void setMessagingEnabled(boolean enabled) {
        DataManager.setConfig("chat.private-messages", enabled);
    }

    public static void setReplyTarget(UUID sender, UUID target) {
        if (sender == null || target == null) return;

        replyTargets.put(sender, target);
    }

    public static UUID getReplyTarget(UUID sender) {
        if (sender == null) return null;

        return replyTargets.get(sender);
    }

    public static void removeReplyTarget(UUID player) {
        if (player == null) return;

        replyTargets.remove(player);
        // Also drops every entry whose value is this player, so no one's reply still points at a
        // UUID that was removed; for example, A->B and C->B both vanish when B is removed.
        replyTargets.values().removeIf(target -> target.equals(player));
    }

    public static void clearAll() {
        replyTargets.clear();
    }

    public static boolean sendMessage(CommandSender sender, CommandSender target, String message) {
        if (sender == null || target == null || message == null || message.isBlank()) {
            return false;
        }

        if (!isMessagingEnabled()) {
            sender.sendMessage(Lang.getPrefix() + Lang.get("msg.disabled"));
            return false;
        }

        if (sender.equals(target)) {
            sender.sendMessage(Lang.getPrefix() + Lang.get("msg.self"));
            return false;
        }

        // Sender-side checks apply only to players, so the console and other sender types skip the
        // mute check and the chat filter. A true result from ChatMod.executeChatMod means the
        // message is blocked and nothing is sent.
        if (sender instanceof Player p) {
            if (MuteUtil.isMuted(p.getUniqueId())) {
                String until = MuteUtil.getFormattedRemainingTime(p.getUniqueId());
                p.sendMessage(Lang.get("automod.messages.chat-muted", "until", until));
                return false;
            }

            boolean blocked = ChatMod.executeChatMod(message, p);
            if (blocked) return false;
        }

        if (target instanceof Player tp) {
            if (SetupWizardManager.isInSetup(tp)) {
                sender.sendMessage(Lang.getPrefix() + Lang.get("msg.target-in-setup"));
                return false;
            }
            if (MuteUtil.isMuted(tp.getUniqueId())) {
                sender.sendMessage(Lang.getPrefix() + Lang.get("msg.target-muted"));
                return false;
            }
            // Visibility is tested only when both ends are players; a target the sender cannot see
            // is answered with the player-not-found text carrying the target's name.
            if (sender instanceof Player sp) {
                if (!HideManager.canSee(sp, tp)) {
                    sender.sendMessage(Lang.getPrefix() + Lang.get("common.player-not-found", "player", tp.getName()));
                    return false;
                }
            }
        }

        String senderDisplayName = getDisplayName(sender);
        String targetDisplayName = getDisplayName(target);

        String sendMsg = Lang.get("msg.format-sender", "receiver", targetDisplayName, "message", message);
        String receiveMsg = Lang.get("msg.format-receiver", "sender", senderDisplayName, "message", message);
        sender.sendMessage(sendMsg);
        target.sendMessage(receiveMsg);

        // Players map to their own UUID and the console to CONSOLE_UUID; any other sender type
        // gives null, and then no reply link is stored in either direction.
        UUID senderUuid = getSenderUuid(sender);
        UUID targetUuid = getSenderUuid(target);

        if (senderUuid != null && targetUuid != null) {
            setReplyTarget(senderUuid, targetUuid);
            setReplyTarget(targetUuid, senderUuid);
        }

        // The console echo runs only when neither party is the console, and any Throwable is
        // swallowed so that a logging failure never turns the true result into an exception.
        if (!(sender instanceof ConsoleCommandSender) && !(target instanceof ConsoleCommandSender)) {
            try {
                if (Bukkit.getServer() != null && Bukkit.getConsoleSender() != null) {
                    Bukkit.getConsoleSender().sendMessage("§7[MSG] " + sender.getName() + " -> " + target.getName() + ": " + message);
                }
            } catch (Throwable ignored) {
            }
        }

        return true;
    }

    public static UUID getSenderUuid(CommandSender sender) {
        if (sender instanceof Player p) return p.getUniqueId();
        if (sender instanceof ConsoleCommandSender) return CONSOLE_UUID;

        return null;
    }

    public static String getDisplayName(CommandSender sender) {
        if (sender instanceof Player p) return PrefixManager.formatPlayerName(p);

        return Lang.get("msg.console-name");
    }
}
