// Backbone's stand-in server: an online player, holding its state and the messages it was sent.
package standin;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.md_5.bungee.api.chat.BaseComponent;

import org.bukkit.GameMode;
import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.attribute.Attribute;
import org.bukkit.attribute.AttributeInstance;
import org.bukkit.entity.Player;
import org.bukkit.event.inventory.InventoryCloseEvent;
import org.bukkit.event.inventory.InventoryType;
import org.bukkit.event.player.PlayerChangedWorldEvent;
import org.bukkit.event.player.PlayerCommandSendEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryView;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.PlayerInventory;
import org.bukkit.permissions.PermissionAttachment;
import org.bukkit.plugin.Plugin;
import org.bukkit.scoreboard.Scoreboard;

/**
 * Keeps one player's state in plain fields and sends kicks, events and permission lookups through
 * its server. Unlike CraftPlayer, setGameMode fires no PlayerGameModeChangeEvent, and
 * spigot().sendMessage passes on plain text rather than the component.
 */
public class StandInPlayer implements Player {
    private final StandInServer server;
    private final String name;
    private final UUID id;
    private final boolean op;
    private Location location;
    private GameMode gameMode = GameMode.SURVIVAL;
    private double health = 20;
    private final AttributeInstance maxHealth = new AttributeInstance(Attribute.MAX_HEALTH, 20);
    private int foodLevel = 20;
    private boolean allowFlight;
    private boolean flying;
    private final PlayerInventory inventory = new PlayerInventory(this);
    private final Inventory enderChest = new Inventory(this, 27, "Ender Chest", InventoryType.ENDER_CHEST);
    // The view Bukkit reports when no container is open: crafting grid above, own inventory below.
    private final InventoryView ownView = new InventoryView(this, new Inventory(this, 5, "Crafting", InventoryType.CRAFTING), inventory);
    private InventoryView view = ownView;
    private Scoreboard scoreboard;
    private final Set<UUID> hidden = new HashSet<>();
    private String listName;
    private final List<PermissionAttachment> attachments = new ArrayList<>();
    private Map<String, Boolean> permissions;
    private final List<String> messages = Collections.synchronizedList(new ArrayList<>());
    private Collection<String> sentCommands = List.of();
    private final Spigot spigot = new Spigot() {
        @Override
        public void sendMessage(BaseComponent component) {
            StringBuilder text = new StringBuilder(component.toPlainText());
            appendClicks(component, text);
            StandInPlayer.this.sendMessage(text.toString());
        }
    };

    StandInPlayer(StandInServer server, String name, UUID id, boolean op, Location location) {
        this.server = server;
        this.name = name;
        this.id = id;
        this.op = op;
        this.location = location;
        this.scoreboard = server.getScoreboardManager().getMainScoreboard();
        recalculatePermissions();
    }

    // A clickable part shows what it runs: " <click: /command>" (or the URL).
    private static void appendClicks(BaseComponent c, StringBuilder text) {
        if (c.getClickEvent() != null) text.append(" <click: ").append(c.getClickEvent().getValue()).append('>');
        if (c.getExtra() != null) for (BaseComponent extra : c.getExtra()) appendClicks(extra, text);
    }

    // ---- for tests ----

    /** Every line this player was sent, colour codes stripped (a live list: tests may clear it). */
    public List<String> getMessages() {
        return messages;
    }

    /** The command labels of the last PlayerCommandSendEvent, after the handlers filtered them. */
    public Collection<String> getSentCommands() {
        return sentCommands;
    }

    void heal() {
        health = maxHealth.getValue();
        foodLevel = 20;
    }

    /** Fires InventoryCloseEvent for an open container and goes back to the player's own view, cursor kept. */
    void closeView() {
        if (view == ownView) return;
        InventoryView closing = view;
        server.callEvent(new InventoryCloseEvent(closing));
        ownView.setCursor(closing.getCursor());
        view = ownView;
    }

    // ---- CommandSender / OfflinePlayer ----

    @Override
    public void sendMessage(String message) {
        for (String line : StandInServer.stripColor(message).split("\n", -1)) {
            messages.add(line);
            server.print("[" + name + "] " + line);
        }
    }

    @Override
    public boolean hasPermission(String node) {
        String n = node.toLowerCase(Locale.ROOT);
        Boolean value = permissions.get(n);
        return value != null ? value : server.permissionDefault(n, op);
    }

    @Override
    public boolean isOp() {
        return op;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public UUID getUniqueId() {
        return id;
    }

    @Override
    public boolean isOnline() {
        return server.getPlayer(id) == this;
    }

    // ---- permissions ----

    @Override
    public PermissionAttachment addAttachment(Plugin plugin) {
        if (!plugin.isEnabled()) throw new IllegalArgumentException("Plugin " + plugin.getName() + " is disabled");
        PermissionAttachment a = new PermissionAttachment(plugin, this);
        attachments.add(a);
        recalculatePermissions();
        return a;
    }

    @Override
    public void removeAttachment(PermissionAttachment attachment) {
        if (!attachments.remove(attachment)) throw new IllegalArgumentException("Given attachment is not part of Permissible object " + this);
        recalculatePermissions();
    }

    @Override
    public void recalculatePermissions() {
        permissions = server.effectivePermissions(op, attachments.stream().map(PermissionAttachment::getPermissions).toList());
    }

    // ---- entity state ----

    @Override
    public Location getLocation() {
        return location.clone();
    }

    @Override
    public World getWorld() {
        return location.getWorld();
    }

    /**
     * No PlayerTeleportEvent is fired here, unlike CraftPlayer, so no plug-in can cancel the move
     * and the result is always true; only a change of world fires an event.
     */
    @Override
    public boolean teleport(Location to) {
        World from = location.getWorld();
        location = to.clone();
        server.print("[" + name + "] teleported to " + to.getWorld().getName() + " " + to.getX() + " " + to.getY() + " " + to.getZ());
        if (from != to.getWorld()) server.callEvent(new PlayerChangedWorldEvent(this));
        return true;
    }

    @Override
    public double getHealth() {
        return health;
    }

    @Override
    public AttributeInstance getAttribute(Attribute attribute) {
        // Only maximum health is modelled, so any other attribute gives null here, where a real
        // player has instances for attributes such as movement speed.
        return attribute == Attribute.MAX_HEALTH ? maxHealth : null;
    }

    @Override
    public GameMode getGameMode() {
        return gameMode;
    }

    @Override
    public void setGameMode(GameMode mode) {
        this.gameMode = mode;
    }

    @Override
    public int getFoodLevel() {
        return foodLevel;
    }

    /**
     * Level, experience and ping are fixed at 0 here, where a real player reports its own values.
     */
    @Override
    public int getLevel() {
        return 0;
    }

    @Override
    public float getExp() {
        return 0;
    }

    @Override
    public int getPing() {
        return 0;
    }

    @Override
    public boolean getAllowFlight() {
        return allowFlight;
    }

    // Like CraftPlayer: taking flight away also stops flying.
    @Override
    public void setAllowFlight(boolean flight) {
        if (!flight) flying = false;
        allowFlight = flight;
    }

    @Override
    public boolean isFlying() {
        return flying;
    }

    @Override
    public void setFlying(boolean value) {
        if (value && !allowFlight) throw new IllegalArgumentException("Cannot make player fly if getAllowFlight() is false");
        flying = value;
    }

    @Override
    public String getDisplayName() {
        return name;
    }

    public String getPlayerListName() {
        return listName == null ? name : listName;
    }

    @Override
    public void setPlayerListName(String name) {
        listName = name;
    }

    /**
     * The plug-in argument is ignored. Bukkit tracks hiding per plug-in, so a player hidden by two
     * plug-ins stays hidden until both show it; here one showPlayer call from any plug-in shows it
     * again.
     */
    @Override
    public void hidePlayer(Plugin plugin, Player player) {
        hidden.add(player.getUniqueId());
    }

    @Override
    public void showPlayer(Plugin plugin, Player player) {
        hidden.remove(player.getUniqueId());
    }

    @Override
    public boolean canSee(Player player) {
        return !hidden.contains(player.getUniqueId());
    }

    @Override
    public void kickPlayer(String message) {
        server.kick(this, message);
    }

    @Override
    public Scoreboard getScoreboard() {
        return scoreboard;
    }

    @Override
    public void setScoreboard(Scoreboard scoreboard) {
        this.scoreboard = scoreboard;
    }

    // There is no client to resend the inventory to.
    @Override
    public void updateInventory() {
    }

    @Override
    public void updateCommands() {
        PlayerCommandSendEvent e = new PlayerCommandSendEvent(this, server.commandLabels(this));
        server.callEvent(e);
        sentCommands = e.getCommands();
    }

    @Override
    public Spigot spigot() {
        return spigot;
    }

    // ---- inventories ----

    @Override
    public PlayerInventory getInventory() {
        return inventory;
    }

    @Override
    public Inventory getEnderChest() {
        return enderChest;
    }

    @Override
    public InventoryView getOpenInventory() {
        return view;
    }

    /** Closes an open container first (InventoryCloseEvent), then prints the title and the non-empty slots. */
    @Override
    public InventoryView openInventory(Inventory inventory) {
        closeView();
        // No InventoryOpenEvent is fired before the view is replaced, unlike CraftBukkit, where a
        // handler can cancel the opening.
        view = new InventoryView(this, inventory, this.inventory);
        view.setCursor(ownView.getCursor());
        ownView.setCursor(null);
        server.print("[" + name + "] opened: " + view.getTitle());
        for (int i = 0; i < inventory.getSize(); i++) {
            ItemStack item = inventory.getItem(i);
            if (!StandInServer.empty(item)) server.print("[" + name + "] slot " + i + ": " + item);
        }
        return view;
    }

    @Override
    public void closeInventory() {
        closeView();
    }

    @Override
    public void setItemOnCursor(ItemStack item) {
        view.setCursor(item);
    }

    @Override
    public String toString() {
        return "StandInPlayer{" + name + "}";
    }
}
