/*
 * Turns groups of this plugin's commands on or off at runtime from module config flags, editing
 * the server's command map through reflection. init stores the plugin, caches each listed
 * PluginCommand and requests a sync. syncCommands defers executeSync to the next tick and folds
 * repeated calls into one pending task. executeSync re-adds enabled commands under every label,
 * removes disabled ones and records their labels in disabledLabels. The two listeners read that
 * set to hide those labels from players and to cancel typed commands, and every entry point does
 * nothing until init has set plugin.
 */
package de.ixvodor.backbone.util;

import de.ixvodor.backbone.Backbone;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import org.bukkit.Bukkit;
import org.bukkit.command.Command;
import org.bukkit.command.CommandMap;
import org.bukkit.command.PluginCommand;
import org.bukkit.command.SimpleCommandMap;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerCommandPreprocessEvent;
import org.bukkit.event.player.PlayerCommandSendEvent;
import org.bukkit.scheduler.BukkitTask;

public class CommandRegistryManager implements Listener {

    private static Backbone plugin;

    /**
     * Keyed by lowercased command name so executeSync can reach a PluginCommand without asking the
     * plugin again.
     */
    private static final Map<String, PluginCommand> cachedCommands = new ConcurrentHashMap<>();
    /**
     * Lowercased labels, bare and plugin-prefixed, of every command whose module is off; rebuilt
     * from empty by each executeSync and read by the listeners and isCommandDisabled.
     */
    private static final Set<String> disabledLabels = ConcurrentHashMap.newKeySet();

    /**
     * Non-null only while a scheduled sync has not yet run; lets syncCommands turn a burst of
     * calls into one executeSync.
     */
    private static BukkitTask pendingSyncTask = null;

    /**
     * Maps a config key to the command names it gates; entries are processed in insertion order.
     */
    private static final Map<String, List<String>> MODULE_COMMANDS = new LinkedHashMap<>();

    static {
        // 1. Scoreboard
        MODULE_COMMANDS.put("scoreboard.enabled", List.of("scoreboard"));

        // 2. Ranks & Roles
        MODULE_COMMANDS.put("ranks.enabled", List.of("rank", "setrank"));
        MODULE_COMMANDS.put("prefix.enabled", List.of("prefix", "setprefix", "removeprefix"));
        MODULE_COMMANDS.put("namecolor.enabled", List.of("namecolor", "setnamecolor", "removenamecolor"));

        // 3. Chat
        MODULE_COMMANDS.put("chat.private-messages", List.of("msg", "reply"));

        // 4. Essentials
        MODULE_COMMANDS.put("essentials.enabled", List.of(
                "inventory", "enderchest", "fly", "hide", "gamemode", "creative", "survival", "adventure", "spectator",
                "day", "night", "sunrise", "sunset", "sun", "rain", "storm", "tpa", "tpaccept", "tpdeny"));

        // 5. Economy
        MODULE_COMMANDS.put("economy.enabled", List.of("money", "pay"));

        // 6. Mechanics
        MODULE_COMMANDS.put("warps.enabled", List.of("warp", "warps", "setwarp", "delwarp"));
        MODULE_COMMANDS.put("homes.enabled", List.of("home", "homes", "sethome", "delhome"));
        MODULE_COMMANDS.put("lobby.enabled", List.of("lobby", "setlobby"));
        MODULE_COMMANDS.put("spawn.enabled", List.of("spawn", "setworldspawn"));
    }

    public static void init(Backbone backboneInstance) {
        plugin = backboneInstance;
        cacheAllCommands();
        syncCommands();
    }

    /**
     * Names the plugin does not define are skipped here; executeSync retries them one at a time.
     */
    private static void cacheAllCommands() {
        if (plugin == null) return;
        for (List<String> cmdNames : MODULE_COMMANDS.values()) {
            for (String cmdName : cmdNames) {
                PluginCommand pc = plugin.getCommand(cmdName);
                if (pc != null) {
                    cachedCommands.put(cmdName.toLowerCase(Locale.ROOT), pc);
                }
            }
        }
    }

    public static synchronized void syncCommands() {
        if (plugin == null) return;

        // The scheduler refuses tasks from a disabled plugin, so the sync runs inline.
        if (!plugin.isEnabled()) {
            executeSync();
            return;
        }

        if (pendingSyncTask != null) {
            return;
        }

        try {
            pendingSyncTask = Bukkit.getScheduler().runTask(plugin, () -> {
                // Cleared before the sync runs so a call made during or after it can schedule a
                // fresh one.
                pendingSyncTask = null;
                executeSync();
            });
        } catch (Throwable ignored) {
            // If scheduling throws, the sync runs at once on the calling thread.
            executeSync();
        }
    }

    /**
     * Cancels a sync that is still waiting so it does not run after shutdown.
     */
    public static synchronized void shutdown() {
        if (pendingSyncTask != null) {
            try {
                pendingSyncTask.cancel();
            } catch (Throwable ignored) {
            }
            pendingSyncTask = null;
        }
    }

    public static synchronized void executeSync() {
        if (plugin == null) return;
        if (cachedCommands.isEmpty()) cacheAllCommands();

        // Cleared first so labels of a module that was switched back on are no longer blocked.
        disabledLabels.clear();
        CommandMap commandMap = getCommandMap();
        Map<String, Command> knownCommands = getKnownCommands(commandMap);
        String fallbackPrefix = plugin.getName().toLowerCase(Locale.ROOT);

        for (Map.Entry<String, List<String>> entry : MODULE_COMMANDS.entrySet()) {
            String configKey = entry.getKey();
            // A missing key means enabled for every module except ranks.enabled; with no
            // "warps.enabled" key the warp commands stay on, with no "ranks.enabled" key rank and
            // setrank are off.
            final boolean defaultVal = !configKey.equals("ranks.enabled");
            final boolean enabled = DataManager.getConfig().contains(configKey) ? DataManager.getConfigBoolean(configKey) : defaultVal;

            for (String cmdName : entry.getValue()) {
                PluginCommand pc = cachedCommands.get(cmdName.toLowerCase(Locale.ROOT));
                if (pc == null) {
                    pc = plugin.getCommand(cmdName);
                    if (pc != null) cachedCommands.put(cmdName.toLowerCase(Locale.ROOT), pc);
                }

                if (pc == null) continue;

                // For a command "warp" with alias "w" in a plugin named "Backbone", the labels are
                // warp and w, and the loops below add backbone:warp and backbone:w.
                List<String> allLabels = new ArrayList<>();
                allLabels.add(pc.getName().toLowerCase(Locale.ROOT));
                for (String alias : pc.getAliases()) {
                    allLabels.add(alias.toLowerCase(Locale.ROOT));
                }

                if (enabled) {
                    if (knownCommands != null && commandMap != null) {
                        try {
                            // A failed register call is ignored; the map entries written below
                            // still bind each label to this command.
                            pc.register(commandMap);
                        } catch (Throwable ignored) {
                        }
                        for (String label : allLabels) {
                            knownCommands.put(label, pc);
                            knownCommands.put(fallbackPrefix + ":" + label, pc);
                        }
                    }
                } else {
                    for (String label : allLabels) {
                        disabledLabels.add(label);
                        disabledLabels.add(fallbackPrefix + ":" + label);
                        if (knownCommands != null) {
                            // The bare label is removed only while it still maps to this command,
                            // so a same-named command of another plugin survives; the prefixed
                            // label is removed outright.
                            knownCommands.remove(label, pc);
                            knownCommands.remove(fallbackPrefix + ":" + label);
                        }
                    }
                }
            }
        }

        boolean serverSynced = false;
        try {
            if (Bukkit.getServer() != null) {
                // Calls the server implementation's own syncCommands method to resend command
                // trees; if it is missing or throws, serverSynced stays false and each online
                // player is refreshed below.
                Method syncMethod = Bukkit.getServer().getClass().getDeclaredMethod("syncCommands");
                syncMethod.setAccessible(true);
                syncMethod.invoke(Bukkit.getServer());
                serverSynced = true;
            }
        } catch (Throwable ignored) {
        }

        try {
            if (!serverSynced && Bukkit.getServer() != null) {
                for (Player online : Bukkit.getOnlinePlayers()) {
                    online.updateCommands();
                }
            }
        } catch (Throwable ignored) {
        }
    }

    /**
     * Accepts any case and an optional leading slash, so " /Warp " is checked as "warp"; null or
     * blank gives false.
     */
    public static boolean isCommandDisabled(String label) {
        if (label == null || label.isBlank()) return false;
        String clean = label.trim().toLowerCase(Locale.ROOT);
        if (clean.startsWith("/")) clean = clean.substring(1);
        return disabledLabels.contains(clean);
    }

    /**
     * Filters the command list sent to each client; a disabled label is kept only if the map now
     * binds it to a non-plugin command or another plugin's command, and if the map cannot be read
     * every disabled label is removed.
     */
    @EventHandler(priority = EventPriority.HIGHEST)
    public void onPlayerCommandSend(PlayerCommandSendEvent event) {
        if (disabledLabels.isEmpty()) return;
        CommandMap map = getCommandMap();
        Map<String, Command> known = getKnownCommands(map);

        event.getCommands().removeIf(cmdName -> {
            String lower = cmdName.toLowerCase(Locale.ROOT);
            if (disabledLabels.contains(lower)) {
                if (known != null) {
                    Command c = known.get(lower);
                    // keep labels now owned by another plugin or a non-plugin command
                    if (c != null && (!(c instanceof PluginCommand pc) || pc.getPlugin() != plugin)) return false;
                }
                return true;
            }
            return false;
        });
    }

    /**
     * Runs at LOWEST so the command is cancelled before later handlers see it.
     */
    @EventHandler(priority = EventPriority.LOWEST)
    public void onPlayerCommandPreprocess(PlayerCommandPreprocessEvent event) {
        if (disabledLabels.isEmpty()) return;

        String msg = event.getMessage();
        if (msg == null || !msg.startsWith("/")) return;

        // Only the first word counts, so "/home bed" is checked as "home".
        String[] parts = msg.substring(1).trim().split("\\s+", 2);
        if (parts.length == 0 || parts[0].isEmpty()) return;

        String cmdLabel = parts[0].toLowerCase(Locale.ROOT);
        if (disabledLabels.contains(cmdLabel)) {
            CommandMap map = getCommandMap();
            Map<String, Command> known = getKnownCommands(map);
            if (known != null) {
                Command cmd = known.get(cmdLabel);
                // Cancels only when the label still resolves to this plugin's command; if the map
                // cannot be read, nothing is cancelled.
                if (cmd instanceof PluginCommand pc && pc.getPlugin() == plugin) {
                    event.setCancelled(true);
                    event.getPlayer().sendMessage("Unknown command. Type \"/help\" for help.");
                }
            }
        }
    }

    /**
     * Reads the server's non-public commandMap field; any failure returns null, which callers
     * treat as nothing to edit.
     */
    private static CommandMap getCommandMap() {
        try {
            if (Bukkit.getServer() == null) return null;
            @SuppressWarnings("JavaReflectionMemberAccess")
            Field field = Bukkit.getServer().getClass().getDeclaredField("commandMap");
            field.setAccessible(true);
            return (CommandMap) field.get(Bukkit.getServer());
        } catch (Throwable ignored) {
            return null;
        }
    }

    /**
     * Tries the knownCommands field declared in SimpleCommandMap, then a getKnownCommands method
     * declared on the map's own class, and returns null if both fail; the result is the map object
     * itself, so executeSync's puts and removes change it directly.
     */
    private static Map<String, Command> getKnownCommands(CommandMap commandMap) {
        if (commandMap == null) return null;
        try {
            Field field = SimpleCommandMap.class.getDeclaredField("knownCommands");
            field.setAccessible(true);
            //noinspection unchecked
            return (Map<String, Command>) field.get(commandMap);
        } catch (Throwable ignored) {
            try {
                Method method = commandMap.getClass().getDeclaredMethod("getKnownCommands");
                method.setAccessible(true);
                //noinspection unchecked
                return (Map<String, Command>) method.invoke(commandMap);
            } catch (Throwable ignored2) {
                return null;
            }
        }
    }
}
