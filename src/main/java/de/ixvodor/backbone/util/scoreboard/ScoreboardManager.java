/*
 * Loads scoreboard templates from the YAML files in the scoreboards data folder and keeps one
 * session per player, each showing the highest-priority template that matches the player's world.
 * init writes an example file if needed, loads the templates, creates sessions for players already
 * online and starts a timer that ticks every session once per server tick. setupPlayer,
 * updatePlayerBoard and removePlayer keep the session map in step with players. reload rereads the
 * files and re-picks each online player's template, and shutdown cancels the timer and destroys
 * all sessions. Global and per-player switches are read from config.yml and playerdata.yml through
 * DataManager.
 */
package de.ixvodor.backbone.util.scoreboard;

import de.ixvodor.backbone.Backbone;
import de.ixvodor.backbone.util.DataManager;

import java.io.File;
import java.io.IOException;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import org.bukkit.Bukkit;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Player;
import org.bukkit.scheduler.BukkitTask;

public class ScoreboardManager {

    private static Backbone plugin;

    private static final String FOLDER = "scoreboards";

    /**
     * Keyed by the file name without .yml, lowercased, so file ids that differ only in case
     * collapse into one entry and the later file wins.
     */
    private static final Map<String, ScoreboardTemplate> templates = new ConcurrentHashMap<>();

    /**
     * One session per player UUID; tickAll walks this map every tick, so entries must leave
     * through removePlayer for destroy to be called on them.
     */
    private static final Map<UUID, ScoreboardSession> sessions = new ConcurrentHashMap<>();

    private static BukkitTask updateTask;

    private static boolean initialized = false;

    public static void init(Backbone instance) {
        plugin = instance;

        createFolderAndExample();

        loadAllTemplates();

        for (Player p : Bukkit.getOnlinePlayers()) {
            setupPlayer(p);
        }

        // Cancelling an earlier timer keeps a second init call from leaving two tasks ticking the
        // same sessions.
        if (updateTask != null) {
            updateTask.cancel();
        }
        // A delay and period of one tick call every session's tick once per server tick; this loop
        // never reads update-interval-ticks itself.
        updateTask = Bukkit.getScheduler().runTaskTimer(plugin, ScoreboardManager::tickAll, 1L, 1L);

        initialized = true;
    }

    public static void shutdown() {
        // The timer is stopped and nulled before the sessions are destroyed, so a later init
        // starts exactly one fresh task. Templates are cleared too, so getBestTemplate finds
        // nothing until they are loaded again.
        if (updateTask != null) {
            updateTask.cancel();
            updateTask = null;
        }
        for (ScoreboardSession session : sessions.values()) {
            session.destroy();
        }
        sessions.clear();
        templates.clear();
        initialized = false;
    }

    public static void reload() {
        // loadAllTemplates builds new template objects, so each online player's template is chosen
        // again, and players without a session get one through updatePlayerBoard.
        loadAllTemplates();
        for (Player p : Bukkit.getOnlinePlayers()) {
            updatePlayerBoard(p);
        }
    }

    private static void tickAll() {
        for (ScoreboardSession session : sessions.values()) {
            session.tick();
        }
    }

    public static void loadAllTemplates() {
        // Clearing first makes templates from deleted files disappear; between the clear and the
        // refill the map is briefly empty.
        templates.clear();
        File folder = DataManager.getFolder(FOLDER);
        if (!folder.exists()) folder.mkdirs();

        // The extension test is case-insensitive, so Lobby.YML is accepted as well as lobby.yml.
        File[] files = folder.listFiles((dir, fileName) -> fileName.toLowerCase(Locale.ROOT).endsWith(".yml"));
        // When the folder holds no .yml files, the default example is written and the folder is
        // listed again, so a fresh install gets at least the example template unless saving it
        // fails.
        if (files == null || files.length == 0) {
            createDefaultExample();
            files = folder.listFiles((dir, fileName) -> fileName.toLowerCase(Locale.ROOT).endsWith(".yml"));
        }

        if (files != null) {
            for (File file : files) {
                // Strips the last four characters, the extension: Lobby.YML gives id Lobby, stored
                // under the key lobby.
                String id = file.getName().substring(0, file.getName().length() - 4);
                FileConfiguration cfg = YamlConfiguration.loadConfiguration(file);

                String name = cfg.getString("name", id);
                boolean enabled = cfg.getBoolean("enabled", true);
                int priority = cfg.getInt("priority", 0);

                List<String> worlds = cfg.getStringList("worlds");
                // World fallback order: a list under worlds, then a single string under worlds,
                // then a single string under world, otherwise the list [*].
                if (worlds.isEmpty() && cfg.isString("worlds")) {
                    worlds = List.of(cfg.getString("worlds"));
                } else if (worlds.isEmpty() && cfg.isString("world")) {
                    worlds = List.of(cfg.getString("world"));
                } else if (worlds.isEmpty()) {
                    worlds = List.of("*");
                }

                int interval = cfg.getInt("update-interval-ticks", 20);
                String title = cfg.getString("title", "&9&lBACKBONE");

                List<String> lines = cfg.getStringList("lines");
                // A single string under lines becomes a one-line board; a missing key leaves an
                // empty list.
                if (lines.isEmpty() && cfg.isString("lines")) {
                    lines = List.of(cfg.getString("lines"));
                }

                ScoreboardTemplate template = new ScoreboardTemplate(id, name, enabled, priority, worlds, interval, title, lines);
                templates.put(id.toLowerCase(Locale.ROOT), template);
            }
        }
    }

    public static ScoreboardTemplate getBestTemplate(Player player) {
        if (!isScoreboardSystemEnabled()) return null;

        if (isPlayerScoreboardDisabled(player)) {
            return null;
        }

        // A null world is passed on to matchesWorld as an empty name.
        String worldName = player.getWorld() != null ? player.getWorld().getName() : "";
        ScoreboardTemplate best = null;

        for (ScoreboardTemplate tmpl : templates.values()) {
            if (tmpl.matchesWorld(worldName)) {
                // Only a strictly greater priority replaces the current pick, so among equal
                // priorities the first template met in the map's iteration order is kept. With
                // priorities 0, 5 and 5, one of the two fives wins, and which one depends on hash
                // order rather than file order.
                if (best == null || tmpl.getPriority() > best.getPriority()) {
                    best = tmpl;
                }
            }
        }
        return best;
    }

    public static void setupPlayer(Player player) {
        if (player == null || !player.isOnline()) return;
        // computeIfAbsent keeps a single session per UUID, so repeated calls only replace the
        // template; a null result from getBestTemplate is handed to the session as well.
        ScoreboardSession session = sessions.computeIfAbsent(player.getUniqueId(), uuid -> new ScoreboardSession(player));
        ScoreboardTemplate best = getBestTemplate(player);
        session.setCurrentTemplate(best);
    }

    public static void removePlayer(Player player) {
        if (player == null) return;
        ScoreboardSession session = sessions.remove(player.getUniqueId());
        if (session != null) {
            session.destroy();
        }
    }

    public static void updatePlayerBoard(Player player) {
        if (player == null || !player.isOnline()) return;
        ScoreboardSession session = sessions.get(player.getUniqueId());
        // With no session yet, setupPlayer creates one and assigns the template itself, so nothing
        // more is needed here.
        if (session == null) {
            setupPlayer(player);
            return;
        }
        ScoreboardTemplate best = getBestTemplate(player);
        session.setCurrentTemplate(best);
    }

    public static Collection<ScoreboardTemplate> getAllTemplates() {
        return Collections.unmodifiableCollection(templates.values());
    }


    public static boolean isScoreboardSystemEnabled() {
        // An absent key counts as enabled; only an explicit value is read.
        if (!DataManager.getConfig().contains("scoreboard.enabled")) return true;
        return DataManager.getConfigBoolean("scoreboard.enabled");
    }

    public static boolean isPlayerToggleAllowed(Player player) {
        // Toggling is refused globally only when the key exists and is false; otherwise the
        // per-world list decides.
        if (DataManager.getConfig().contains("scoreboard.toggle.allow-player-toggle") &&
                !DataManager.getConfigBoolean("scoreboard.toggle.allow-player-toggle")) {
            return false;
        }

        // Without a player or a world there is nothing to compare, so toggling is allowed.
        if (player == null || player.getWorld() == null) return true;
        List<String> disabledWorlds = DataManager.getStringList("", "config.yml", "scoreboard.toggle.disabled-worlds");
        if (disabledWorlds == null || disabledWorlds.isEmpty()) return true;

        String currentWorld = player.getWorld().getName();
        for (String w : disabledWorlds) {
            // World names are compared case-insensitively, so a listed "Nether" also blocks the
            // world "nether".
            if (w.equalsIgnoreCase(currentWorld)) return false;
        }
        return true;
    }

    public static boolean isPlayerScoreboardDisabled(Player player) {
        if (player == null) return false;
        return DataManager.getBoolean("", "playerdata.yml", player.getUniqueId() + ".scoreboard_disabled");
    }

    public static void setPlayerScoreboardDisabled(Player player, boolean disabled) {
        if (player == null) return;
        // Stored per player as <uuid>.scoreboard_disabled in playerdata.yml. The board is
        // refreshed right away, and getBestTemplate yields null while the flag is true.
        DataManager.set("", "playerdata.yml", player.getUniqueId() + ".scoreboard_disabled", disabled);

        updatePlayerBoard(player);
    }

    private static void createFolderAndExample() {
        File folder = DataManager.getFolder(FOLDER);
        if (!folder.exists()) folder.mkdirs();

        File exampleFile = new File(folder, "example.yml");
        if (!exampleFile.exists()) {
            createDefaultExample();
        }
    }

    private static void createDefaultExample() {
        File folder = DataManager.getFolder(FOLDER);
        if (!folder.exists()) folder.mkdirs();
        File example = new File(folder, "example.yml");
        // Returning here keeps an existing example.yml, edited or not, from being overwritten,
        // whichever of the two callers reaches this check.
        if (example.exists()) return;

        FileConfiguration cfg = new YamlConfiguration();

        cfg.options().setHeader(List.of(
                "===========================================================",
                "              Backbone Scoreboard Configuration            ",
                "===========================================================",
                "This scoreboard serves as a template and documentation of all options.",
                "By default, 'enabled: false' is set so that it is not active right away.",
                "",
                "Available Placeholders:",
                "  -- Performance & System --",
                "  {TPS}                         -> Server TPS (e.g. 20.0)",
                "  {cpu}                         -> Server process CPU load in % (e.g. 4.5)",
                "  {cpu_system}                  -> Total system CPU load in %",
                "  {freemb}, {usedmb}, {maxmb}   -> RAM statistics in MB",
                "  {uptime}                      -> Server uptime (e.g. 3h 24m)",
                "",
                "  -- Player & Status --",
                "  {playername}, {playeruuid}    -> Name and UUID of the player",
                "  {ping}                        -> Player latency/ping in ms (e.g. 25)",
                "  {health}, {maxhealth}         -> Current and maximum health points",
                "  {food}, {level}               -> Food level (0-20) and experience level",
                "  {gamemode}, {fly}             -> Gamemode and flight status (true/false)",
                "  {x}, {y}, {z}                 -> Block coordinates of the player",
                "  {rank}, {rankPrefix}          -> Name and prefix of the Backbone rank",
                "  {playerPrefix}, {prefix}      -> Custom player prefix",
                "  {nameColor}                   -> Custom player name color",
                "  {pluginPrefix}                -> Backbone plugin prefix",
                "  {mute}, {muteUntil}           -> Mute status (true/false) and expiration date",
                "",
                "  -- Server & World --",
                "  {slots}, {players}, {online}  -> Max slots and players online",
                "  {worldName}, {world_players}  -> Current world and players in the same world",
                "  {motdLine1}, {motdLine2}      -> First and second line of the server MOTD",
                "  {hh}, {mm}, {ss}              -> Standardized two-digit time (e.g. 14:05:09)",
                "  {day}, {month}, {year}        -> Date (e.g. 24, 10, 2026)",
                "",
                "  -- Economy --",
                "  {cash}, {cashSymbol}          -> Balance and currency symbol",
                "  {cashCirc}                    -> Total money in circulation",
                "",
                "Special Formatting Tags:",
                "  <center>Text</c>              -> Centers lines (Title is centered automatically by Minecraft!)",
                "  <switch sec=30>A</s>B</s>     -> Switches between A and B every 30 seconds",
                "  <if condition>Yes<else>No</if> -> Conditional display (<, >, <=, >=, =, !=, supports <else> and </if = false>)",
                "==========================================================="
        ));

        cfg.set("name", "Example Scoreboard");
        // Apart from enabled, which defaults to true when loading, these values equal the loader's
        // fallbacks for priority, worlds, interval and title.
        cfg.set("enabled", false);
        cfg.set("priority", 0);
        cfg.set("worlds", List.of("*"));
        cfg.set("update-interval-ticks", 20);
        cfg.set("title", "&9&lBACKBONE");

        List<String> lines = List.of(
                "&7&m---------------------",
                "&fPlayer: &a{playername}",
                "<if {rank} != \"\">&fRank: &e{rank}</if>",
                "&fMoney: &e{cash} {cashSymbol}",
                "<if {cash} >= 10000>&6★ VIP Status<else>&7Normal Status</if>",
                "",
                "&fStatus: <if {mute} = true>&cMuted ({muteUntil})<else>&aActive</if>",
                "<switch sec=10>&fWorld: &b{worldName}</s>&fTPS: &e{TPS}</s>&fPing: &a{ping}ms</s>",
                "<switch sec=15>&fOnline: &a{players}/{slots}</s>&fRAM: &e{usedmb}/{maxmb} MB</s>&fCPU: &e{cpu}%</s>",
                "",
                "&7&o{hh}:{mm}:{ss}",
                "&7&m---------------------"
        );
        cfg.set("lines", lines);

        try {
            cfg.save(example);
        } catch (IOException e) {
            // A save failure is only logged; loadAllTemplates then finds no example file to load.
            Backbone.warnMsg("Could not create example.yml: " + e.getMessage());
        }
    }
}
