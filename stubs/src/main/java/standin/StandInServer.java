// Backbone's stand-in server: the server state (worlds, players, plug-ins, commands, permissions) and the in-process API tests drive.
package standin;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.regex.Pattern;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.OfflinePlayer;
import org.bukkit.Server;
import org.bukkit.World;
import org.bukkit.command.CommandSender;
import org.bukkit.command.PluginCommand;
import org.bukkit.command.SimpleCommandMap;
import org.bukkit.entity.Player;
import org.bukkit.event.Event;
import org.bukkit.event.inventory.ClickType;
import org.bukkit.event.inventory.InventoryAction;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.inventory.InventoryDragEvent;
import org.bukkit.event.player.AsyncPlayerChatEvent;
import org.bukkit.event.player.AsyncPlayerPreLoginEvent;
import org.bukkit.event.player.PlayerCommandPreprocessEvent;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerKickEvent;
import org.bukkit.event.player.PlayerLoginEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.event.player.PlayerRespawnEvent;
import org.bukkit.event.server.ServerListPingEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;
import org.bukkit.inventory.InventoryView;
import org.bukkit.inventory.ItemStack;
import org.bukkit.plugin.PluginDescriptionFile;
import org.bukkit.plugin.ServicesManager;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scoreboard.ScoreboardManager;

/**
 * Holds one server's state in plain fields and runs on the calling thread, apart from the
 * pre-login and chat events, which each get a short-lived thread that the caller waits for. start
 * makes it Bukkit's server, reads remembered players and enables a placeholder named Vault.
 * enablePlugin then registers a plug-in's permissions and commands before enabling it. Tests and
 * the console drive players, clicks, chat and commands through public methods; these fire events
 * via the plug-in manager and apply the outcome. tick advances the scheduler.
 */
public class StandInServer implements Server {
    /** What the server hands to a JavaPlugin while its constructor runs. */
    public record PluginInit(PluginDescriptionFile description, File dataFolder, File file, ClassLoader classLoader) {
    }

    /** A plugin.yml permission: default "true", "false", "op" or "notop", and its children. */
    record Perm(String def, Map<String, Boolean> children) {
        boolean defaultFor(boolean op) {
            return switch (def) {
                case "true" -> true;
                case "false" -> false;
                case "notop" -> !op;
                default -> op;
            };
        }
    }

    private record Known(String name, boolean op) {
    }

    private static final Pattern COLOR = Pattern.compile("(?i)§[0-9A-FK-ORX]");
    private static PluginInit pendingInit;

    private final File folder;
    // CommandRegistryManager reads these two by reflection: the field must be declared on this class.
    private final SimpleCommandMap commandMap = new SimpleCommandMap();
    private final StandInPluginManager pluginManager = new StandInPluginManager(this);
    private final StandInScheduler scheduler = new StandInScheduler(this);
    private final ServicesManager servicesManager = new ServicesManager();
    private final ScoreboardManager scoreboardManager = new ScoreboardManager();
    private final StandInConsole console = new StandInConsole(this);
    private final Map<String, World> worlds = new LinkedHashMap<>();
    // Copy-on-write like CraftBukkit's list, so plug-ins can kick while iterating the online players.
    private final List<StandInPlayer> players = new CopyOnWriteArrayList<>();
    private final Map<UUID, Known> known = new LinkedHashMap<>();
    private final Map<String, Perm> permissions = new LinkedHashMap<>();
    private final List<String> output = Collections.synchronizedList(new ArrayList<>());
    private final Thread mainThread = Thread.currentThread();
    /**
     * Fixed at 20 here; a real server reads the limit from server.properties.
     */
    private final int maxPlayers = 20;

    private StandInServer(File folder) {
        this.folder = folder;
    }

    /** Starts a fresh server in the folder and makes it Bukkit's server; the calling thread becomes the main thread. */
    public static StandInServer start(File folder) {
        StandInServer s = new StandInServer(folder);
        Bukkit.setServer(s);
        s.loadKnown();
        s.createWorld("world");
        // bStats reads this before it would start sending metrics: keep it off from here.
        File bstats = new File(folder, "plugins/bStats/config.yml");
        try {
            if (!bstats.exists()) {
                bstats.getParentFile().mkdirs();
                Files.writeString(bstats.toPath(), "enabled: false\n");
            }
        } catch (IOException ex) {
            throw new UncheckedIOException(ex);
        }
        // The Vault API classes ship with the stand-in; this entry lets plug-ins find "Vault".
        pendingInit = new PluginInit(new PluginDescriptionFile("Vault", "1.7.3", JavaPlugin.class.getName()),
                new File(folder, "plugins/Vault"), null, StandInServer.class.getClassLoader());
        JavaPlugin vault = new JavaPlugin() {
        };
        s.pluginManager.enablePlugin(vault);
        return s;
    }

    public static PluginInit takePluginInit() {
        PluginInit init = pendingInit;
        pendingInit = null;
        return init;
    }

    /** Loads a plug-in from its plugin.yml, registers its permissions and commands, and enables it. */
    public JavaPlugin enablePlugin(URL pluginYml, ClassLoader loader, File jarOrClassesDir) {
        JavaPlugin plugin;
        try (InputStream in = pluginYml.openStream()) {
            PluginDescriptionFile desc = new PluginDescriptionFile(in);
            pendingInit = new PluginInit(desc, new File(folder, "plugins/" + desc.getName()), jarOrClassesDir, loader);
            plugin = Class.forName(desc.getMain(), true, loader).asSubclass(JavaPlugin.class).getDeclaredConstructor().newInstance();
        } catch (IOException | ReflectiveOperationException ex) {
            throw new IllegalStateException("Could not load plug-in from " + pluginYml, ex);
        } finally {
            pendingInit = null;
        }
        PluginDescriptionFile desc = plugin.getDescription();
        desc.getPermissions().forEach((node, keys) -> permissions.put(node.toLowerCase(Locale.ROOT), perm(keys)));
        desc.getCommands().forEach((name, keys) -> {
            PluginCommand command = new PluginCommand(name, plugin);
            Object aliases = keys.get("aliases");
            if (aliases instanceof List<?> list) command.setAliases(list.stream().map(String::valueOf).toList());
            else if (aliases != null) command.setAliases(List.of(aliases.toString()));
            if (keys.get("usage") != null) command.setUsage(keys.get("usage").toString());
            if (keys.get("permission") != null) command.setPermission(keys.get("permission").toString());
            commandMap.register(desc.getName(), command);
        });
        pluginManager.enablePlugin(plugin);
        return plugin;
    }

    private static Perm perm(Map<String, Object> keys) {
        Object d = keys.get("default");
        String def = d == null ? "op" : d.toString().toLowerCase(Locale.ROOT).replaceAll("[\\s_]", "");
        // Bukkit accepts only known spellings such as op, notop or !op and rejects any other
        // default value. Here any other value becomes op, or notop when it starts with ! or not.
        if (!def.equals("true") && !def.equals("false")) def = def.startsWith("!") || def.startsWith("not") ? "notop" : "op";
        Map<String, Boolean> children = new LinkedHashMap<>();
        if (keys.get("children") instanceof Map<?, ?> m) m.forEach((k, v) -> children.put(k.toString().toLowerCase(Locale.ROOT), !Boolean.FALSE.equals(v)));
        else if (keys.get("children") instanceof List<?> l) l.forEach(k -> children.put(k.toString().toLowerCase(Locale.ROOT), true));
        return new Perm(def, children);
    }

    /** Bukkit's calculation: defaults that apply (with children), then each attachment in order (with children). */
    Map<String, Boolean> effectivePermissions(boolean op, List<Map<String, Boolean>> attachments) {
        Map<String, Boolean> result = new LinkedHashMap<>();
        permissions.forEach((node, p) -> {
            if (p.defaultFor(op)) {
                result.put(node, true);
                addChildren(result, p.children(), false);
            }
        });
        for (Map<String, Boolean> a : attachments) {
            a.forEach((node, value) -> {
                result.put(node, value);
                Perm p = permissions.get(node);
                if (p != null) addChildren(result, p.children(), !value);
            });
        }
        return result;
    }

    private void addChildren(Map<String, Boolean> result, Map<String, Boolean> children, boolean invert) {
        children.forEach((node, v) -> {
            boolean value = v ^ invert;
            result.put(node, value);
            Perm p = permissions.get(node);
            if (p != null) addChildren(result, p.children(), !value);
        });
    }

    /** An unset node falls back to its plugin.yml default, an undeclared one to op. */
    boolean permissionDefault(String node, boolean op) {
        Perm p = permissions.get(node);
        return p != null ? p.defaultFor(op) : op;
    }

    // ---- players ----

    public static UUID offlineUuid(String name) {
        return UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8));
    }

    /** Logs a player in keeping the op status remembered from earlier joins; null when the login is refused. */
    public StandInPlayer join(String name) {
        Known k = known.get(offlineUuid(name));
        return join(name, k != null && k.op());
    }

    /** Logs a player in as op or not (remembered); null when the login is refused. */
    public StandInPlayer join(String name, boolean op) {
        UUID id = offlineUuid(name);
        known.put(id, new Known(name, op));
        saveKnown();
        StandInPlayer old = getPlayerExact(name);
        if (old != null) old.kickPlayer("You logged in from another location");
        AsyncPlayerPreLoginEvent pre = new AsyncPlayerPreLoginEvent(name, id);
        runAsync("User Authenticator", () -> callEvent(pre));
        if (pre.getLoginResult() != AsyncPlayerPreLoginEvent.Result.ALLOWED) {
            printAs(name, "kicked: " + pre.getKickMessage());
            return null;
        }
        StandInPlayer p = new StandInPlayer(this, name, id, op, getWorlds().get(0).getSpawnLocation());
        // Only a full server is refused here; a real server also sets KICK_BANNED or
        // KICK_WHITELIST for banned or unlisted players before firing the event.
        PlayerLoginEvent login = players.size() >= maxPlayers
                ? new PlayerLoginEvent(p, PlayerLoginEvent.Result.KICK_FULL, "The server is full!")
                : new PlayerLoginEvent(p, PlayerLoginEvent.Result.ALLOWED, "");
        callEvent(login);
        if (login.getResult() != PlayerLoginEvent.Result.ALLOWED) {
            printAs(name, "kicked: " + login.getKickMessage());
            return null;
        }
        players.add(p);
        PlayerJoinEvent join = new PlayerJoinEvent(p, "§e" + name + " joined the game");
        callEvent(join);
        broadcast(join.getJoinMessage());
        p.updateCommands();
        return p;
    }

    public void quit(Player player) {
        remove((StandInPlayer) player, "§e" + player.getName() + " left the game");
    }

    /** PlayerKickEvent first; unless cancelled the player gets the kick text and leaves with the event's leave message. */
    public void kick(Player player, String reason) {
        StandInPlayer p = (StandInPlayer) player;
        if (!players.contains(p)) return;
        PlayerKickEvent e = new PlayerKickEvent(p, reason, "§e" + p.getName() + " left the game");
        callEvent(e);
        if (e.isCancelled()) return;
        p.sendMessage("kicked: " + e.getReason());
        remove(p, e.getLeaveMessage());
    }

    private void remove(StandInPlayer p, String quitMessage) {
        if (!players.contains(p)) return;
        p.closeView();
        PlayerQuitEvent quit = new PlayerQuitEvent(p, quitMessage);
        callEvent(quit);
        players.remove(p);
        broadcast(quit.getQuitMessage());
    }

    // Like CraftBukkit, null or empty join/quit messages are not sent.
    private void broadcast(String message) {
        if (message == null || message.isEmpty()) return;
        for (StandInPlayer p : players) p.sendMessage(message);
        console.sendMessage(message);
    }

    /** Chat off the main thread (the caller waits), or a command when the text starts with "/" (then null). */
    public AsyncPlayerChatEvent chat(Player player, String message) {
        if (message.startsWith("/")) {
            command(player, message);
            return null;
        }
        AsyncPlayerChatEvent e = new AsyncPlayerChatEvent(player, message, new LinkedHashSet<>(players));
        runAsync("Async Chat Thread", () -> {
            callEvent(e);
            if (e.isCancelled()) return;
            String line = String.format(e.getFormat(), player.getDisplayName(), e.getMessage());
            console.sendMessage(line);
            for (Player r : e.getRecipients()) r.sendMessage(line);
        });
        return e;
    }

    /** A player's command ("/" optional); true when it reached a command's executor. */
    public boolean command(Player player, String commandLine) {
        String message = commandLine.startsWith("/") ? commandLine : "/" + commandLine;
        print(player.getName() + " issued server command: " + message);
        PlayerCommandPreprocessEvent e = new PlayerCommandPreprocessEvent(player, message);
        callEvent(e);
        return !e.isCancelled() && dispatch(player, e.getMessage().substring(1));
    }

    /** A console command ("/" optional); true when it reached a command's executor. */
    public boolean consoleCommand(String commandLine) {
        // Console input on a real server fires ServerCommandEvent first, which can change or
        // cancel the command; none is fired here.
        return dispatch(console, commandLine.startsWith("/") ? commandLine.substring(1) : commandLine);
    }

    private boolean dispatch(CommandSender sender, String commandLine) {
        try {
            if (commandMap.dispatch(sender, commandLine)) return true;
        } catch (Throwable ex) {
            logError("Unhandled exception executing command '" + commandLine + "'", ex);
            sender.sendMessage("§cAn internal error occurred while attempting to perform this command");
            return false;
        }
        sender.sendMessage("Unknown command. Type \"/help\" for help.");
        return false;
    }

    /** Completions for a partial command line ("/" optional): labels without a space, else the command's completer. */
    public List<String> tabComplete(CommandSender sender, String partialCommandLine) {
        String line = partialCommandLine.startsWith("/") ? partialCommandLine.substring(1) : partialCommandLine;
        try {
            List<String> result = commandMap.tabComplete(sender, line);
            return result == null ? List.of() : result;
        } catch (Throwable ex) {
            logError("Exception when " + sender.getName() + " attempted to tab complete " + line, ex);
            return List.of();
        }
    }

    /** Labels of every command the sender may use, as sent to a client. */
    List<String> commandLabels(CommandSender sender) {
        return new ArrayList<>(commandMap.tabComplete(sender, ""));
    }

    // ---- inventories ----

    /** A click on a raw slot of the player's open view; unless cancelled the items move like in the game (kept plain). */
    public InventoryClickEvent click(Player player, int rawSlot, ClickType click) {
        InventoryView view = player.getOpenInventory();
        Inventory inv = view.getInventory(rawSlot);
        int slot = view.convertSlot(rawSlot);
        ItemStack current = inv.getItem(slot);
        ItemStack cursor = view.getCursor();
        boolean hasItem = !empty(current);
        boolean hasCursor = !empty(cursor);
        InventoryAction action = switch (click) {
            case SHIFT_LEFT, SHIFT_RIGHT -> hasItem ? InventoryAction.MOVE_TO_OTHER_INVENTORY : InventoryAction.NOTHING;
            case RIGHT -> !hasCursor ? (hasItem ? InventoryAction.PICKUP_HALF : InventoryAction.NOTHING)
                    : (!hasItem || current.isSimilar(cursor) ? InventoryAction.PLACE_ONE : InventoryAction.SWAP_WITH_CURSOR);
            // With a similar item under the cursor, Minecraft merges the stacks (PLACE_ALL or
            // PLACE_SOME). Here a left click swaps them, and stack size limits are not applied.
            default -> hasCursor ? (hasItem ? InventoryAction.SWAP_WITH_CURSOR : InventoryAction.PLACE_ALL)
                    : (hasItem ? InventoryAction.PICKUP_ALL : InventoryAction.NOTHING);
        };
        InventoryClickEvent e = new InventoryClickEvent(view, rawSlot, click, action);
        callEvent(e);
        if (e.isCancelled()) return e;
        switch (action) {
            case PICKUP_ALL, PLACE_ALL, SWAP_WITH_CURSOR -> {
                inv.setItem(slot, cursor);
                view.setCursor(current);
            }
            case PICKUP_HALF -> {
                int take = (current.getAmount() + 1) / 2;
                view.setCursor(withAmount(current, take));
                inv.setItem(slot, withAmount(current, current.getAmount() - take));
            }
            case PLACE_ONE -> placeOne(view, inv, slot);
            // Minecraft first tops up matching stacks and keeps to stack sizes. Here the whole
            // stack moves to the first empty slot of the other inventory, or stays put when there
            // is none.
            case MOVE_TO_OTHER_INVENTORY -> {
                Inventory other = inv == view.getTopInventory() ? view.getBottomInventory() : view.getTopInventory();
                for (int i = 0; i < other.getSize(); i++) {
                    if (empty(other.getItem(i))) {
                        other.setItem(i, current);
                        inv.setItem(slot, null);
                        break;
                    }
                }
            }
            default -> {
            }
        }
        return e;
    }

    /** Drags the cursor stack over raw slots; unless cancelled each slot gets one item while the cursor lasts. */
    public InventoryDragEvent drag(Player player, int... rawSlots) {
        InventoryView view = player.getOpenInventory();
        Set<Integer> slots = new LinkedHashSet<>();
        for (int s : rawSlots) slots.add(s);
        InventoryDragEvent e = new InventoryDragEvent(view, slots);
        callEvent(e);
        if (e.isCancelled()) return e;
        // A left drag in Minecraft splits the cursor evenly over the slots; here every drag places
        // one item per slot, as a right drag does.
        for (int raw : slots) {
            if (empty(view.getCursor())) break;
            placeOne(view, view.getInventory(raw), view.convertSlot(raw));
        }
        return e;
    }

    private static void placeOne(InventoryView view, Inventory inv, int slot) {
        ItemStack cursor = view.getCursor();
        ItemStack current = inv.getItem(slot);
        if (!empty(current) && !current.isSimilar(cursor)) return;
        inv.setItem(slot, withAmount(cursor, empty(current) ? 1 : current.getAmount() + 1));
        view.setCursor(withAmount(cursor, cursor.getAmount() - 1));
    }

    private static ItemStack withAmount(ItemStack item, int amount) {
        if (amount <= 0) return null;
        ItemStack copy = item.clone();
        copy.setAmount(amount);
        return copy;
    }

    static boolean empty(ItemStack item) {
        return item == null || item.getType().isAir() || item.getAmount() <= 0;
    }

    public void close(Player player) {
        player.closeInventory();
    }

    // ---- world, ping, time ----

    /** The world of that name, created when it does not exist yet. */
    public World createWorld(String name) {
        return worlds.computeIfAbsent(name.toLowerCase(Locale.ROOT), k -> new World(name));
    }

    public void tp(Player player, String world) {
        player.teleport(createWorld(world).getSpawnLocation());
    }

    public void tp(Player player, String world, double x, double y, double z) {
        player.teleport(new Location(createWorld(world), x, y, z));
    }

    /** PlayerRespawnEvent at the main world's spawn, then the player is healed and moved to the event's location. */
    public void respawn(Player player) {
        PlayerRespawnEvent e = new PlayerRespawnEvent(player, getWorlds().get(0).getSpawnLocation(), false, false);
        callEvent(e);
        ((StandInPlayer) player).heal();
        player.teleport(e.getRespawnLocation());
    }

    public ServerListPingEvent ping() {
        ServerListPingEvent e = new ServerListPingEvent("A Minecraft Server", maxPlayers, players);
        callEvent(e);
        return e;
    }

    /** Runs n ticks now, on the calling thread. */
    public void tick(int n) {
        for (int i = 0; i < n; i++) scheduler.tick();
    }

    /** Disables the plug-ins (last enabled first) and saves who has played. */
    public void stop() {
        pluginManager.disableAll();
        saveKnown();
    }

    /** Re-sends the command list to every online player (CommandRegistryManager invokes it by reflection). */
    public void syncCommands() {
        for (StandInPlayer p : players) p.updateCommands();
    }

    // ---- output ----

    /** Every line printed so far (colour codes stripped); a test can read or clear it. */
    public List<String> getOutput() {
        return output;
    }

    public static String stripColor(String s) {
        return COLOR.matcher(s).replaceAll("");
    }

    public void print(String line) {
        String s = stripColor(line);
        output.add(s);
        System.out.println(s);
    }

    void printAs(String who, String text) {
        for (String line : text.split("\n", -1)) print("[" + who + "] " + line);
    }

    void logError(String message, Throwable ex) {
        output.add(message + ": " + ex);
        System.err.println(message);
        ex.printStackTrace();
    }

    void callEvent(Event event) {
        pluginManager.callEvent(event);
    }

    private void runAsync(String name, Runnable task) {
        Thread t = new Thread(task, name);
        t.start();
        try {
            t.join();
        } catch (InterruptedException ex) {
            Thread.currentThread().interrupt();
        }
    }

    // ---- players remembered across restarts ----

    private File knownFile() {
        return new File(folder, "standin-players.txt");
    }

    private void loadKnown() {
        try {
            if (!knownFile().exists()) return;
            for (String line : Files.readAllLines(knownFile().toPath())) {
                String[] f = line.split(" ");
                known.put(UUID.fromString(f[0]), new Known(f[1], Boolean.parseBoolean(f[2])));
            }
        } catch (IOException ex) {
            throw new UncheckedIOException(ex);
        }
    }

    private void saveKnown() {
        List<String> lines = new ArrayList<>();
        known.forEach((id, k) -> lines.add(id + " " + k.name() + " " + k.op()));
        try {
            folder.mkdirs();
            Files.write(knownFile().toPath(), lines);
        } catch (IOException ex) {
            throw new UncheckedIOException(ex);
        }
    }

    boolean isOp(UUID id) {
        StandInPlayer p = getPlayer(id);
        if (p != null) return p.isOp();
        Known k = known.get(id);
        return k != null && k.op();
    }

    // ---- what Bukkit's facade delegates to ----

    public String getName() {
        return "StandIn";
    }

    public String getVersion() {
        return "standin (MC: 1.21.4)";
    }

    public boolean getOnlineMode() {
        return false;
    }

    @Override
    public Collection<? extends Player> getOnlinePlayers() {
        return Collections.unmodifiableList(players);
    }

    public StandInPlayer getPlayer(UUID id) {
        for (StandInPlayer p : players) if (p.getUniqueId().equals(id)) return p;
        return null;
    }

    public StandInPlayer getPlayerExact(String name) {
        for (StandInPlayer p : players) if (p.getName().equalsIgnoreCase(name)) return p;
        return null;
    }

    // Like Bukkit: the exact name, else the online name starting with it that is closest in length.
    public StandInPlayer getPlayer(String name) {
        StandInPlayer found = getPlayerExact(name);
        if (found != null) return found;
        String lower = name.toLowerCase(Locale.ROOT);
        int delta = Integer.MAX_VALUE;
        for (StandInPlayer p : players) {
            if (p.getName().toLowerCase(Locale.ROOT).startsWith(lower) && p.getName().length() - lower.length() < delta) {
                found = p;
                delta = p.getName().length() - lower.length();
            }
        }
        return found;
    }

    public OfflinePlayer getOfflinePlayer(UUID id) {
        StandInPlayer p = getPlayer(id);
        if (p != null) return p;
        Known k = known.get(id);
        return new StandInOfflinePlayer(this, id, k == null ? null : k.name());
    }

    public OfflinePlayer getOfflinePlayer(String name) {
        StandInPlayer p = getPlayerExact(name);
        if (p != null) return p;
        for (Map.Entry<UUID, Known> e : known.entrySet()) {
            if (e.getValue().name().equalsIgnoreCase(name)) return new StandInOfflinePlayer(this, e.getKey(), e.getValue().name());
        }
        return new StandInOfflinePlayer(this, offlineUuid(name), name);
    }

    public World getWorld(String name) {
        return worlds.get(name.toLowerCase(Locale.ROOT));
    }

    public List<World> getWorlds() {
        return new ArrayList<>(worlds.values());
    }

    public StandInScheduler getScheduler() {
        return scheduler;
    }

    public StandInConsole getConsoleSender() {
        return console;
    }

    @Override
    public StandInPluginManager getPluginManager() {
        return pluginManager;
    }

    public ServicesManager getServicesManager() {
        return servicesManager;
    }

    public ScoreboardManager getScoreboardManager() {
        return scoreboardManager;
    }

    public SimpleCommandMap getCommandMap() {
        return commandMap;
    }

    public Inventory createInventory(InventoryHolder holder, int size, String title) {
        // CraftBukkit rejects a size that is not a multiple of 9 from 9 to 54; no size is checked
        // here.
        return new Inventory(holder, size, title);
    }

    public int getMaxPlayers() {
        return maxPlayers;
    }

    public boolean isPrimaryThread() {
        return Thread.currentThread() == mainThread;
    }
}
