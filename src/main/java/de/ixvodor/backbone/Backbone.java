/*
 * Starts and stops the Backbone server plugin. onEnable creates the data folder and initializes
 * the static managers in a fixed order. It then binds every declared command to a fresh handler
 * object, starts bStats metrics and registers the event listeners as its very last step. onDisable
 * shuts the managers down, then saves online players' inventories and all data, unless the plugin
 * JAR or data folder has disappeared from disk. A static self-reference is set at the start of
 * onEnable, and a static logger backs infoMsg and warnMsg so other classes can log without holding
 * the plugin.
 */
package de.ixvodor.backbone;

import org.bstats.bukkit.Metrics;
import de.ixvodor.backbone.commands.core.BackboneCommand;
import de.ixvodor.backbone.commands.core.CompactCommand;
import de.ixvodor.backbone.commands.core.HealthCommand;
import de.ixvodor.backbone.commands.core.RamCommand;
import de.ixvodor.backbone.commands.economy.MoneyCommand;
import de.ixvodor.backbone.commands.economy.PayCommand;
import de.ixvodor.backbone.commands.gamemode.AdventureCommand;
import de.ixvodor.backbone.commands.gamemode.CreativeCommand;
import de.ixvodor.backbone.commands.gamemode.FlyCommand;
import de.ixvodor.backbone.commands.gamemode.GameModeCommand;
import de.ixvodor.backbone.commands.gamemode.HideCommand;
import de.ixvodor.backbone.commands.gamemode.SpectatorCommand;
import de.ixvodor.backbone.commands.gamemode.SurvivalCommand;
import de.ixvodor.backbone.commands.inventory.EnderchestCommand;
import de.ixvodor.backbone.commands.inventory.InventoryCommand;
import de.ixvodor.backbone.commands.maintenance.MaintenanceCommand;
import de.ixvodor.backbone.commands.message.MsgCommand;
import de.ixvodor.backbone.commands.message.ReplyCommand;
import de.ixvodor.backbone.commands.namecolor.NameColorCommand;
import de.ixvodor.backbone.commands.namecolor.RemoveNameColorCommand;
import de.ixvodor.backbone.commands.namecolor.SetNameColorCommand;
import de.ixvodor.backbone.commands.prefix.PrefixCommand;
import de.ixvodor.backbone.commands.prefix.RemoveprefixCommand;
import de.ixvodor.backbone.commands.prefix.SetprefixCommand;
import de.ixvodor.backbone.commands.punish.BanCommand;
import de.ixvodor.backbone.commands.punish.MuteCommand;
import de.ixvodor.backbone.commands.punish.UnbanCommand;
import de.ixvodor.backbone.commands.punish.UnmuteCommand;
import de.ixvodor.backbone.commands.rank.RankCommand;
import de.ixvodor.backbone.commands.scoreboard.ScoreboardCommand;
import de.ixvodor.backbone.commands.teleport.DelHomeCommand;
import de.ixvodor.backbone.commands.teleport.DelWarpCommand;
import de.ixvodor.backbone.commands.teleport.HomeCommand;
import de.ixvodor.backbone.commands.teleport.LobbyCommand;
import de.ixvodor.backbone.commands.teleport.SetHomeCommand;
import de.ixvodor.backbone.commands.teleport.SetLobbyCommand;
import de.ixvodor.backbone.commands.teleport.SetWarpCommand;
import de.ixvodor.backbone.commands.teleport.SetWorldSpawnCommand;
import de.ixvodor.backbone.commands.teleport.SpawnCommand;
import de.ixvodor.backbone.commands.teleport.TpAcceptCommand;
import de.ixvodor.backbone.commands.teleport.TpDenyCommand;
import de.ixvodor.backbone.commands.teleport.TpaCommand;
import de.ixvodor.backbone.commands.teleport.WarpCommand;
import de.ixvodor.backbone.commands.world.TimeCommand;
import de.ixvodor.backbone.commands.world.WeatherCommand;
import de.ixvodor.backbone.events.chat.ChatEvent;
import de.ixvodor.backbone.events.inventory.InventoryClickEvent;
import de.ixvodor.backbone.events.inventory.InventoryCloseEvent;
import de.ixvodor.backbone.events.inventory.InventoryDragEvent;
import de.ixvodor.backbone.events.player.JoinEvent;
import de.ixvodor.backbone.events.player.KickEvent;
import de.ixvodor.backbone.events.player.LobbyJoinEvent;
import de.ixvodor.backbone.events.player.LoginEvent;
import de.ixvodor.backbone.events.player.PreLoginEvent;
import de.ixvodor.backbone.events.player.QuitEvent;
import de.ixvodor.backbone.events.player.RespawnEvent;
import de.ixvodor.backbone.events.player.WorldChangeEvent;
import de.ixvodor.backbone.events.player.WorldSpawnJoinEvent;
import de.ixvodor.backbone.events.scoreboard.ScoreboardJoinEvent;
import de.ixvodor.backbone.events.scoreboard.ScoreboardQuitEvent;
import de.ixvodor.backbone.events.scoreboard.ScoreboardWorldChangeEvent;
import de.ixvodor.backbone.events.server.ServerListPingEvent;
import de.ixvodor.backbone.ranks.RankManager;
import de.ixvodor.backbone.util.CommandRegistryManager;
import de.ixvodor.backbone.util.DataManager;
import de.ixvodor.backbone.util.HideManager;
import de.ixvodor.backbone.util.Lang;
import de.ixvodor.backbone.util.PrefixManager;
import de.ixvodor.backbone.util.RamManager;
import de.ixvodor.backbone.util.SetupWizardManager;
import de.ixvodor.backbone.util.TpsTracker;
import de.ixvodor.backbone.util.automod.core.AutoMod;
import de.ixvodor.backbone.util.inventory.OfflineInventoryManager;
import de.ixvodor.backbone.util.scoreboard.ScoreboardManager;
import de.ixvodor.backbone.util.vault.VaultManager;

import java.io.File;
import java.util.logging.Logger;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;

/**
 * Declared final and extends JavaPlugin, so the server creates the object and drives its lifecycle
 * by calling onEnable and onDisable on it.
 */
public final class Backbone extends JavaPlugin {

    /**
     * Set in onEnable and never cleared in this class, so it is null until the first enable and
     * still points at this object after onDisable has run.
     */
    private static Backbone instance;
    /**
     * A java.util.logging logger looked up by the name Backbone rather than the plugin's own
     * getLogger(). As a static final field it exists as soon as the class is loaded, so infoMsg
     * and warnMsg work even before onEnable assigns the instance.
     */
    private static final Logger logger = Logger.getLogger("Backbone");

    /**
     * The order of steps matters: commands are bound before CommandRegistryManager.init runs, and
     * event listeners are registered only after every manager has been initialized. Nothing here
     * catches exceptions, so a failure in any init call aborts all the steps after it, including
     * listener registration.
     */
    @Override
    public void onEnable() {
        // Assigned before anything else so that any code reached from the initializers below that
        // calls getInstance() receives this object instead of null.
        instance = this;

        infoMsg("Enabling Backbone v" + getDescription().getVersion() + "...");

        // The folder is created before DataManager.init so the managers that follow have a
        // directory on disk to work in. mkdirs also creates missing parent directories, and its
        // boolean result is ignored, so a failed creation goes unreported here.
        if (!getDataFolder().exists()) {
            getDataFolder().mkdirs();
        }

        // Initialize data manager
        DataManager.init(this);

        // Initialize Lang after the data manager
        Lang.init(this);

        // Initialize AutoMod
        AutoMod.initialize();

        // Init managers
        RankManager.init(this);
        PrefixManager.init(this);

        // Initialize Vault integration
        VaultManager.init(this);

        // HideManager is prepared here through its static init. A separate new HideManager object
        // is also registered as an event listener in registerListeners, and onDisable shuts it
        // down through the static method again.
        HideManager.init(this);

        // Initialize TPS tracker
        TpsTracker.start(this);

        // Initialize scoreboard managers BEFORE listeners
        ScoreboardManager.init(this);

        // Register Commands & Tab-Completers
        registerCommands();

        // Initialize command registry manager
        CommandRegistryManager.init(this);

        // Initialize RAM manager
        RamManager.init(this);

        // Register bStats
        bStats();

        // Register all Event listeners
        registerListeners();
    }

    /**
     * Returns whatever onEnable stored, so callers that run before the plugin has been enabled get
     * null.
     */
    public static Backbone getInstance() {
        return instance;
    }

    /**
     * Shuts the static managers down first, in the order shown, and only then decides whether to
     * persist anything. The shutdown calls always run, even when the plugin files are gone; the
     * early return skips only the inventory loop and DataManager.saveAll. The order is not the
     * reverse of startup: RamManager is shut down first although it is initialized late in
     * onEnable.
     */
    @Override
    public void onDisable() {
        // Shutdown ram manager
        RamManager.shutdown();

        // Shutdown hide manager
        HideManager.shutdown();

        // Shutdown scoreboard manager
        ScoreboardManager.shutdown();

        // Shutdown vault manager
        VaultManager.shutdown();

        // Shutdown rank manager
        RankManager.shutdown();

        // Shutdown prefix manager
        PrefixManager.shutdown();

        // Shutdown setup wizard
        SetupWizardManager.shutdown();

        // Shutdown command registry manager
        CommandRegistryManager.shutdown();

        // When either the JAR or the data folder no longer exists, neither the inventory save nor
        // DataManager.saveAll runs, because the plugin's files were removed while the server was
        // running.
        if (isPluginUninstalled()) {
            infoMsg("Plugin JAR or data folder was deleted. Skipping save on shutdown.");
            return;
        }

        // Save inventories of all online players
        for (Player player : Bukkit.getOnlinePlayers()) {
            // Only players online at the moment of shutdown are covered by this loop. With nobody
            // online it does nothing, and control goes straight to DataManager.saveAll;
            // inventories are always saved before that call.
            OfflineInventoryManager.savePlayer(player);
        }

        // Save all data
        DataManager.saveAll();
    }

    /**
     * Returns true when the JAR from getFile() or the data folder is missing from disk. Any
     * Throwable raised by the JAR check is swallowed and the method falls through to the
     * data-folder check, so a failing JAR check cannot by itself produce true. A null reference
     * for either file counts as present, so false is returned unless a non-null file is actually
     * missing.
     */
    public boolean isPluginUninstalled() {
        try {
            // getFile() is the JavaPlugin accessor for the JAR file the plugin was loaded from.
            File jarFile = this.getFile();
            if (jarFile != null && !jarFile.exists()) {
                return true;
            }
        } catch (Throwable ignored) {}
        
        File dataFolder = this.getDataFolder();
        if (dataFolder != null && !dataFolder.exists()) {
            return true;
        }
        
        return false;
    }

    /**
     * Binds each command name to a new handler object that serves as both executor and tab
     * completer. getCommand returns null for a name not declared in the plugin descriptor, so
     * every block checks for null first and silently skips undeclared commands instead of throwing
     * a NullPointerException. A new command therefore needs both a descriptor entry and a block
     * here; without the entry its block is skipped.
     */
    private void registerCommands() {
        infoMsg("Registering commands...");
        
        if (getCommand("backbone") != null) {
            BackboneCommand backboneCmd = new BackboneCommand();
            getCommand("backbone").setExecutor(backboneCmd);
            getCommand("backbone").setTabCompleter(backboneCmd);
        }
        if (getCommand("compact") != null) {
            CompactCommand compactCmd = new CompactCommand();
            getCommand("compact").setExecutor(compactCmd);
            getCommand("compact").setTabCompleter(compactCmd);
        }
        if (getCommand("ram") != null) {
            RamCommand ramCmd = new RamCommand();
            getCommand("ram").setExecutor(ramCmd);
            getCommand("ram").setTabCompleter(ramCmd);
        }
        if (getCommand("health") != null) {
            HealthCommand healthCmd = new HealthCommand();
            getCommand("health").setExecutor(healthCmd);
            getCommand("health").setTabCompleter(healthCmd);
        }
        if (getCommand("ban") != null) {
            BanCommand banCmd = new BanCommand();
            getCommand("ban").setExecutor(banCmd);
            getCommand("ban").setTabCompleter(banCmd);
        }
        if (getCommand("unban") != null) {
            UnbanCommand unbanCmd = new UnbanCommand();
            getCommand("unban").setExecutor(unbanCmd);
            getCommand("unban").setTabCompleter(unbanCmd);
        }
        if (getCommand("mute") != null) {
            MuteCommand muteCmd = new MuteCommand();
            getCommand("mute").setExecutor(muteCmd);
            getCommand("mute").setTabCompleter(muteCmd);
        }
        if (getCommand("unmute") != null) {
            UnmuteCommand unmuteCmd = new UnmuteCommand();
            getCommand("unmute").setExecutor(unmuteCmd);
            getCommand("unmute").setTabCompleter(unmuteCmd);
        }
        if (getCommand("prefix") != null) {
            PrefixCommand prefixCmd = new PrefixCommand();
            getCommand("prefix").setExecutor(prefixCmd);
            getCommand("prefix").setTabCompleter(prefixCmd);
        }
        if (getCommand("setprefix") != null) {
            SetprefixCommand setprefixCmd = new SetprefixCommand();
            getCommand("setprefix").setExecutor(setprefixCmd);
            getCommand("setprefix").setTabCompleter(setprefixCmd);
        }
        if (getCommand("removeprefix") != null) {
            RemoveprefixCommand removeprefixCmd = new RemoveprefixCommand();
            getCommand("removeprefix").setExecutor(removeprefixCmd);
            getCommand("removeprefix").setTabCompleter(removeprefixCmd);
        }
        if (getCommand("namecolor") != null) {
            NameColorCommand nameColorCmd = new NameColorCommand();
            getCommand("namecolor").setExecutor(nameColorCmd);
            getCommand("namecolor").setTabCompleter(nameColorCmd);
        }
        if (getCommand("setnamecolor") != null) {
            SetNameColorCommand setNameColorCmd = new SetNameColorCommand();
            getCommand("setnamecolor").setExecutor(setNameColorCmd);
            getCommand("setnamecolor").setTabCompleter(setNameColorCmd);
        }
        if (getCommand("removenamecolor") != null) {
            RemoveNameColorCommand removeNameColorCmd = new RemoveNameColorCommand();
            getCommand("removenamecolor").setExecutor(removeNameColorCmd);
            getCommand("removenamecolor").setTabCompleter(removeNameColorCmd);
        }
        if (getCommand("rank") != null) {
            RankCommand rankCmd = new RankCommand();
            getCommand("rank").setExecutor(rankCmd);
            getCommand("rank").setTabCompleter(rankCmd);
        }
        // setrank uses the same RankCommand class as rank but through a separate object, so the
        // two bindings share no instance state.
        if (getCommand("setrank") != null) {
            RankCommand setrankCmd = new RankCommand();
            getCommand("setrank").setExecutor(setrankCmd);
            getCommand("setrank").setTabCompleter(setrankCmd);
        }
        if (getCommand("inventory") != null) {
            InventoryCommand invCmd = new InventoryCommand();
            getCommand("inventory").setExecutor(invCmd);
            getCommand("inventory").setTabCompleter(invCmd);
        }
        if (getCommand("enderchest") != null) {
            EnderchestCommand ecCmd = new EnderchestCommand();
            getCommand("enderchest").setExecutor(ecCmd);
            getCommand("enderchest").setTabCompleter(ecCmd);
        }
        if (getCommand("fly") != null) {
            FlyCommand flyCmd = new FlyCommand();
            getCommand("fly").setExecutor(flyCmd);
            getCommand("fly").setTabCompleter(flyCmd);
        }
        if (getCommand("hide") != null) {
            HideCommand hideCmd = new HideCommand();
            getCommand("hide").setExecutor(hideCmd);
            getCommand("hide").setTabCompleter(hideCmd);
        }
        if (getCommand("gamemode") != null) {
            GameModeCommand gmCmd = new GameModeCommand();
            getCommand("gamemode").setExecutor(gmCmd);
            getCommand("gamemode").setTabCompleter(gmCmd);
        }
        if (getCommand("creative") != null) {
            CreativeCommand creativeCmd = new CreativeCommand();
            getCommand("creative").setExecutor(creativeCmd);
            getCommand("creative").setTabCompleter(creativeCmd);
        }
        if (getCommand("survival") != null) {
            SurvivalCommand survivalCmd = new SurvivalCommand();
            getCommand("survival").setExecutor(survivalCmd);
            getCommand("survival").setTabCompleter(survivalCmd);
        }
        if (getCommand("adventure") != null) {
            AdventureCommand adventureCmd = new AdventureCommand();
            getCommand("adventure").setExecutor(adventureCmd);
            getCommand("adventure").setTabCompleter(adventureCmd);
        }
        if (getCommand("spectator") != null) {
            SpectatorCommand spectatorCmd = new SpectatorCommand();
            getCommand("spectator").setExecutor(spectatorCmd);
            getCommand("spectator").setTabCompleter(spectatorCmd);
        }
        if (getCommand("maintenance") != null) {
            MaintenanceCommand maintCmd = new MaintenanceCommand();
            getCommand("maintenance").setExecutor(maintCmd);
            getCommand("maintenance").setTabCompleter(maintCmd);
        }
        // The four time commands share one class. The TimeType constant passed to the constructor
        // is the only difference between the day, night, sunrise and sunset handlers.
        if (getCommand("day") != null) {
            TimeCommand dayCmd = new TimeCommand(TimeCommand.TimeType.DAY);
            getCommand("day").setExecutor(dayCmd);
            getCommand("day").setTabCompleter(dayCmd);
        }
        if (getCommand("night") != null) {
            TimeCommand nightCmd = new TimeCommand(TimeCommand.TimeType.NIGHT);
            getCommand("night").setExecutor(nightCmd);
            getCommand("night").setTabCompleter(nightCmd);
        }
        if (getCommand("sunrise") != null) {
            TimeCommand sunriseCmd = new TimeCommand(TimeCommand.TimeType.SUNRISE);
            getCommand("sunrise").setExecutor(sunriseCmd);
            getCommand("sunrise").setTabCompleter(sunriseCmd);
        }
        if (getCommand("sunset") != null) {
            TimeCommand sunsetCmd = new TimeCommand(TimeCommand.TimeType.SUNSET);
            getCommand("sunset").setExecutor(sunsetCmd);
            getCommand("sunset").setTabCompleter(sunsetCmd);
        }
        // Same pattern as the time commands: sun, rain and storm are separate WeatherCommand
        // objects that differ only in the WeatherType constant they are built with.
        if (getCommand("sun") != null) {
            WeatherCommand sunCmd = new WeatherCommand(WeatherCommand.WeatherType.SUN);
            getCommand("sun").setExecutor(sunCmd);
            getCommand("sun").setTabCompleter(sunCmd);
        }
        if (getCommand("rain") != null) {
            WeatherCommand rainCmd = new WeatherCommand(WeatherCommand.WeatherType.RAIN);
            getCommand("rain").setExecutor(rainCmd);
            getCommand("rain").setTabCompleter(rainCmd);
        }
        if (getCommand("storm") != null) {
            WeatherCommand stormCmd = new WeatherCommand(WeatherCommand.WeatherType.STORM);
            getCommand("storm").setExecutor(stormCmd);
            getCommand("storm").setTabCompleter(stormCmd);
        }
        if (getCommand("tpa") != null) {
            TpaCommand tpaCmd = new TpaCommand();
            getCommand("tpa").setExecutor(tpaCmd);
            getCommand("tpa").setTabCompleter(tpaCmd);
        }
        if (getCommand("tpaccept") != null) {
            TpAcceptCommand tpAcceptCmd = new TpAcceptCommand();
            getCommand("tpaccept").setExecutor(tpAcceptCmd);
            getCommand("tpaccept").setTabCompleter(tpAcceptCmd);
        }
        if (getCommand("tpdeny") != null) {
            TpDenyCommand tpDenyCmd = new TpDenyCommand();
            getCommand("tpdeny").setExecutor(tpDenyCmd);
            getCommand("tpdeny").setTabCompleter(tpDenyCmd);
        }
        if (getCommand("lobby") != null) {
            LobbyCommand lobbyCmd = new LobbyCommand();
            getCommand("lobby").setExecutor(lobbyCmd);
            getCommand("lobby").setTabCompleter(lobbyCmd);
        }
        if (getCommand("setlobby") != null) {
            SetLobbyCommand setLobbyCmd = new SetLobbyCommand();
            getCommand("setlobby").setExecutor(setLobbyCmd);
            getCommand("setlobby").setTabCompleter(setLobbyCmd);
        }
        if (getCommand("warp") != null) {
            WarpCommand warpCmd = new WarpCommand();
            getCommand("warp").setExecutor(warpCmd);
            getCommand("warp").setTabCompleter(warpCmd);
        }
        // warps gets its own WarpCommand object, just as homes gets its own HomeCommand below.
        // Listing and teleporting are served by the same class through separate instances.
        if (getCommand("warps") != null) {
            WarpCommand warpsCmd = new WarpCommand();
            getCommand("warps").setExecutor(warpsCmd);
            getCommand("warps").setTabCompleter(warpsCmd);
        }
        if (getCommand("setwarp") != null) {
            SetWarpCommand setWarpCmd = new SetWarpCommand();
            getCommand("setwarp").setExecutor(setWarpCmd);
            getCommand("setwarp").setTabCompleter(setWarpCmd);
        }
        if (getCommand("delwarp") != null) {
            DelWarpCommand delWarpCmd = new DelWarpCommand();
            getCommand("delwarp").setExecutor(delWarpCmd);
            getCommand("delwarp").setTabCompleter(delWarpCmd);
        }
        if (getCommand("home") != null) {
            HomeCommand homeCmd = new HomeCommand();
            getCommand("home").setExecutor(homeCmd);
            getCommand("home").setTabCompleter(homeCmd);
        }
        if (getCommand("homes") != null) {
            HomeCommand homesCmd = new HomeCommand();
            getCommand("homes").setExecutor(homesCmd);
            getCommand("homes").setTabCompleter(homesCmd);
        }
        if (getCommand("sethome") != null) {
            SetHomeCommand setHomeCmd = new SetHomeCommand();
            getCommand("sethome").setExecutor(setHomeCmd);
            getCommand("sethome").setTabCompleter(setHomeCmd);
        }
        if (getCommand("delhome") != null) {
            DelHomeCommand delHomeCmd = new DelHomeCommand();
            getCommand("delhome").setExecutor(delHomeCmd);
            getCommand("delhome").setTabCompleter(delHomeCmd);
        }
        if (getCommand("spawn") != null) {
            SpawnCommand spawnCmd = new SpawnCommand();
            getCommand("spawn").setExecutor(spawnCmd);
            getCommand("spawn").setTabCompleter(spawnCmd);
        }
        if (getCommand("setworldspawn") != null) {
            SetWorldSpawnCommand setWorldSpawnCmd = new SetWorldSpawnCommand();
            getCommand("setworldspawn").setExecutor(setWorldSpawnCmd);
            getCommand("setworldspawn").setTabCompleter(setWorldSpawnCmd);
        }

        // money and pay are bound to separate economy handlers, while the economy backend itself
        // is prepared earlier by VaultManager.init in onEnable.
        if (getCommand("money") != null) {
            MoneyCommand moneyCmd = new MoneyCommand();
            getCommand("money").setExecutor(moneyCmd);
            getCommand("money").setTabCompleter(moneyCmd);
        }

        if (getCommand("pay") != null) {
            PayCommand payCmd = new PayCommand();
            getCommand("pay").setExecutor(payCmd);
            getCommand("pay").setTabCompleter(payCmd);
        }

        if (getCommand("scoreboard") != null) {
            ScoreboardCommand scoreboardCmd = new ScoreboardCommand();
            getCommand("scoreboard").setExecutor(scoreboardCmd);
            getCommand("scoreboard").setTabCompleter(scoreboardCmd);
        }

        // reply is bound to its own ReplyCommand object, separate from the MsgCommand handling
        // msg.
        if (getCommand("msg") != null) {
            MsgCommand msgCmd = new MsgCommand();
            getCommand("msg").setExecutor(msgCmd);
            getCommand("msg").setTabCompleter(msgCmd);
        }

        if (getCommand("reply") != null) {
            ReplyCommand replyCmd = new ReplyCommand();
            getCommand("reply").setExecutor(replyCmd);
            getCommand("reply").setTabCompleter(replyCmd);
        }
    }

    /**
     * Called as the final step of onEnable, so every listener is added only after the managers it
     * may use are ready. Each listener is registered with this plugin as owner, which lets the
     * server drop them when the plugin is disabled.
     */
    private void registerListeners() {
        infoMsg("Registering event listeners...");
        PluginManager pm = getServer().getPluginManager();
        pm.registerEvents(new ChatEvent(), this);
        pm.registerEvents(new PreLoginEvent(), this);
        pm.registerEvents(new LoginEvent(), this);
        pm.registerEvents(new JoinEvent(), this);
        pm.registerEvents(new LobbyJoinEvent(), this);
        pm.registerEvents(new QuitEvent(), this);
        pm.registerEvents(new KickEvent(), this);
        pm.registerEvents(new RespawnEvent(), this);
        pm.registerEvents(new WorldChangeEvent(), this);
        pm.registerEvents(new WorldSpawnJoinEvent(), this);
        pm.registerEvents(new InventoryClickEvent(), this);
        pm.registerEvents(new InventoryDragEvent(), this);
        pm.registerEvents(new InventoryCloseEvent(), this);
        pm.registerEvents(new ServerListPingEvent(), this);
        pm.registerEvents(new ScoreboardJoinEvent(), this);
        pm.registerEvents(new ScoreboardQuitEvent(), this);
        pm.registerEvents(new ScoreboardWorldChangeEvent(), this);
        // CommandRegistryManager and HideManager are registered here as fresh objects in addition
        // to their static init calls in onEnable. The objects created here are not stored anywhere
        // else in this class.
        pm.registerEvents(new CommandRegistryManager(), this);
        pm.registerEvents(new HideManager(), this);
    }

    /**
     * Static so any class can log a warning through the shared Backbone logger without a plugin
     * reference. The logger field is final and assigned when the class loads.
     */
    public static void warnMsg(String msg) {
        if(logger != null) {
            logger.warning(msg);
        }
    }

    /**
     * Info-level counterpart of warnMsg, used by onEnable, onDisable, registerCommands and
     * registerListeners for their progress lines.
     */
    public static void infoMsg(String msg) {
        if(logger != null) {
            logger.info(msg);
        }
    }

    /**
     * Starts bStats metrics for this plugin by constructing a Metrics object with the plugin and
     * an id. The object is not kept, because the constructor does the setup. It is called from
     * onEnable after the managers and commands are set up and before the listeners are registered.
     */
    private void bStats() {
        // bStats plugin id
        int pluginId = 0;
        new Metrics(this, pluginId);
    }

}
