/*
 * Handles the maintenance command: it decides who may use or bypass maintenance, flips the stored
 * server.maintenance flag, kicks online players without the permission when it turns on, and tells
 * the console and permitted players. The permission check has layers: the Player overload tries OP
 * and permission nodes, then falls back to the UUID overload, which asks Bukkit about the online
 * and offline player and then reads the rank's permission list. A session message in a static
 * field overrides the configured kick message until it is reset.
 */
package de.ixvodor.backbone.commands.maintenance;

import de.ixvodor.backbone.ranks.Rank;
import de.ixvodor.backbone.ranks.RankManager;
import de.ixvodor.backbone.util.DataManager;
import de.ixvodor.backbone.util.Lang;
import de.ixvodor.backbone.util.PrefixManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.command.TabCompleter;
import org.bukkit.entity.Player;
import org.jspecify.annotations.NonNull;

public class MaintenanceCommand implements CommandExecutor, TabCompleter {

    /**
     * Kick text set by the message subcommand, stored already color-formatted; null means use the
     * config or language default. volatile makes a write from one thread visible to readers on
     * other threads.
     */
    private static volatile String sessionMessage = null;

    public static boolean hasMaintenancePermission(UUID uuid) {
        // Works from a UUID alone, so offline players can be checked. OP and Bukkit permission
        // nodes are tried first; only after they fail can a rank deny. A disabled rank system, or
        // a rank with no matching node, gives false.
        if (uuid == null) return false;
        // Try player directly (only if the server is available)
        try {
            // Every Bukkit call sits in the try, and any Throwable is swallowed so the rank check
            // still runs.
            if (Bukkit.getServer() != null) {
                Player p = Bukkit.getPlayer(uuid);
                if (p != null) {
                    if (p.isOp()) return true;
                    if (p.hasPermission("backbone.maintenance") || p.hasPermission("backbone.maintance") || p.hasPermission("*") || p.hasPermission("backbone.*")) return true;
                }
                // Try offline player for OP status
                org.bukkit.OfflinePlayer offlinePlayer = Bukkit.getOfflinePlayer(uuid);
                // Reached even when the player is not online, so an absent OP still counts.
                if (offlinePlayer.isOp()) return true;
            }
        } catch (Throwable ignored) {
            // Bukkit calls failed, fall through to the rank check
        }

        // Check ranks
        if (RankManager.isRanksEnabled()) {
            Rank r = RankManager.getRankOfPlayer(uuid);
            if (r != null && r.getPermissions() != null) {
                List<String> perms = r.getPermissions();
                // Negations are checked before grants, so a rank holding both
                // '-backbone.maintenance' and '*' is denied.
                if (perms.contains("-backbone.maintenance") || perms.contains("-backbone.maintance")) return false;
                return perms.contains("backbone.maintenance") || perms.contains("backbone.maintance") || perms.contains("backbone.admin") || perms.contains("*") || perms.contains("backbone.*");
            }
        }
        return false;
    }

    public static boolean hasMaintenancePermission(Player player) {
        if (player == null) return false;
        // Check OP status first
        if (player.isOp()) return true;

        // Check permissions
        if (player.hasPermission("backbone.maintenance") || player.hasPermission("backbone.maintance") || player.hasPermission("backbone.admin") || player.hasPermission("*") || player.hasPermission("backbone.*")) return true;

        // Fallback to rank check which uses UUID
        return hasMaintenancePermission(player.getUniqueId());
    }

    public static boolean hasMaintenancePermission(CommandSender sender) {
        // The console and any other non-player sender always pass.
        if (sender instanceof Player p) return hasMaintenancePermission(p);
        return true; // Non-player senders
    }

    /**
     * Priority is a non-blank session message, then a non-blank config value, then the language
     * default. A literal backslash followed by n becomes a real line break.
     */
    public static String getMaintenanceKickMessage() {
        if (sessionMessage != null && !sessionMessage.isBlank()) {
            return PrefixManager.formatColors(sessionMessage).replace("\\n", "\n");
        }
        String msg = DataManager.getConfigString("server.maintenance-message");
        if (msg == null || msg.isBlank()) {
            msg = Lang.getRaw("maintenance.default-kick-message");
        }
        return PrefixManager.formatColors(msg).replace("\\n", "\n");
    }

    public static String getSessionMessage() {
        return sessionMessage;
    }

    public static void setSessionMessage(String message) {
        sessionMessage = message;
    }

    @Override
    public boolean onCommand(@NonNull CommandSender sender, @NonNull Command command, @NonNull String label, @NonNull String[] args) {
        if (!hasMaintenancePermission(sender)) {
            sender.sendMessage(Lang.getPrefix() + Lang.get("common.no-permission", "permission", "backbone.maintenance"));
            return true;
        }

        // Read once; every branch below decides from this snapshot.
        boolean current = DataManager.getConfigBoolean("server.maintenance");

        if (args.length == 0) {
            setMaintenance(sender, !current);
            return true;
        }

        String sub = args[0].toLowerCase();
        switch (sub) {
            // Asking for the state it is already in only reports, so nobody is kicked again and no
            // broadcast goes out.
            case "on", "enable", "an", "ein" -> {
                if (current) {
                    sender.sendMessage(Lang.getPrefix() + Lang.get("maintenance.already-enabled"));
                } else {
                    setMaintenance(sender, true);
                }
            }
            case "off", "disable", "aus" -> {
                if (!current) {
                    sender.sendMessage(Lang.getPrefix() + Lang.get("maintenance.already-disabled"));
                } else {
                    setMaintenance(sender, false);
                }
            }
            case "toggle" -> setMaintenance(sender, !current);
            case "status", "info" -> {
                String status = current ? Lang.get("common.enabled") : Lang.get("common.disabled");
                sender.sendMessage(Lang.getPrefix() + Lang.get("maintenance.status", "status", status));
                if (sessionMessage != null) {
                    sender.sendMessage(Lang.getPrefix() + Lang.get("maintenance.session-message-info", "message", sessionMessage));
                }
            }
            case "message", "msg", "nachricht" -> handleMessage(sender, args);
            default -> sender.sendMessage(Lang.getPrefix() + Lang.get("maintenance.usage", "label", label));
        }

        return true;
    }

    private void handleMessage(CommandSender sender, String[] args) {
        if (args.length == 1) {
            // Just /maintenance message -> show current message
            if (sessionMessage != null) {
                sender.sendMessage(Lang.getPrefix() + Lang.get("maintenance.current-session-message", "message", sessionMessage));
            } else {
                sender.sendMessage(Lang.getPrefix() + Lang.get("maintenance.current-default-message", "message", getMaintenanceKickMessage()));
            }
            sender.sendMessage(Lang.getPrefix() + Lang.get("maintenance.message-tip"));
            return;
        }

        // Only a lone 'reset' or 'clear' word clears it; 'message reset now' is stored as the text
        // 'reset now'.
        if (args.length == 2 && (args[1].equalsIgnoreCase("reset") || args[1].equalsIgnoreCase("clear"))) {
            setSessionMessage(null);
            sender.sendMessage(Lang.getPrefix() + Lang.get("maintenance.message-reset"));
            return;
        }

        // Join all args after "message"
        String rawMsg = String.join(" ", Arrays.copyOfRange(args, 1, args.length));
        // Formatted before storing, so status output and the confirmation below show the formatted
        // text.
        String formatted = PrefixManager.formatColors(rawMsg).replace("\\n", "\n");
        setSessionMessage(formatted);
        
        sender.sendMessage(Lang.getPrefix() + Lang.get("maintenance.message-set"));
        sender.sendMessage("§8» §r" + formatted);
    }

    private void setMaintenance(CommandSender sender, boolean enable) {
        // The flag is written before anyone is kicked, and one kick reason is built and reused for
        // every player.
        DataManager.setConfig("server.maintenance", enable);

        if (enable) {
            String kickReason = getMaintenanceKickMessage();
            int kickedCount = 0;
            // Each kicked player raises the count; with three kicked the broadcast carries
            // kicked-info with count 3, with none that placeholder is empty.
            for (Player player : Bukkit.getOnlinePlayers()) {
                if (!hasMaintenancePermission(player)) {
                    player.kickPlayer(kickReason);
                    kickedCount++;
                }
            }
            String kickedInfo = kickedCount > 0 ? Lang.get("maintenance.broadcast-kicked-info", "count", String.valueOf(kickedCount)) : "";
            String broadcastMsg = Lang.getPrefix() + Lang.get("maintenance.broadcast-enabled", "sender", sender.getName(), "kicked_info", kickedInfo);
            notifyAdmins(broadcastMsg);
        } else {
            String broadcastMsg = Lang.getPrefix() + Lang.get("maintenance.broadcast-disabled", "sender", sender.getName());
            notifyAdmins(broadcastMsg);
        }
    }

    /**
     * The console always gets the message; online players only if they pass the maintenance check.
     */
    private void notifyAdmins(String message) {
        Bukkit.getConsoleSender().sendMessage(message);
        for (Player p : Bukkit.getOnlinePlayers()) {
            if (hasMaintenancePermission(p)) {
                p.sendMessage(message);
            }
        }
    }

    @Override
    public List<String> onTabComplete(@NonNull CommandSender sender, @NonNull Command command, @NonNull String alias, @NonNull String[] args) {
        // Senders without permission get no suggestions at all.
        if (!hasMaintenancePermission(sender)) return List.of();
        List<String> completions = new ArrayList<>();
        if (args.length == 1) {
            String current = args[0].toLowerCase();
            // Only these names are offered; aliases such as 'enable' or 'aus' still work but are
            // never suggested.
            List<String> subs = List.of("on", "off", "toggle", "status", "message");
            for (String s : subs) {
                if (s.startsWith(current)) completions.add(s);
            }
        } else if (args.length == 2 && (args[0].equalsIgnoreCase("message") || args[0].equalsIgnoreCase("msg"))) {
            // 'reset' is the only second-word suggestion, offered after 'message' or 'msg' but not
            // after 'nachricht'.
            String current = args[1].toLowerCase();
            if ("reset".startsWith(current)) completions.add("reset");
        }
        return completions;
    }
}
