/*
 * Builds a six-row chest GUI that mirrors a target player's inventory. When the player is online
 * it reads their live inventory, cursor and open container; otherwise it uses data loaded from
 * OfflineInventoryManager. The constructor creates the inventory with this session as its holder
 * and renders once, and render can be called again to overwrite every slot with fresh data. Every
 * item the GUI adds, apart from the mirrored storage, hotbar, armor and offhand contents, is
 * tagged with PLACEHOLDER_KEY so isPlaceholder can tell display-only items from the player's own.
 * The modified flag is set through markModified and is never read or cleared inside this class.
 */
package de.ixvodor.backbone.commands.inventory;

import de.ixvodor.backbone.Backbone;
import de.ixvodor.backbone.util.Lang;
import de.ixvodor.backbone.util.inventory.OfflineInventoryManager;
import de.ixvodor.backbone.util.inventory.OfflinePlayerData;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.NamespacedKey;
import org.bukkit.attribute.Attribute;
import org.bukkit.entity.Player;
import org.bukkit.event.inventory.InventoryType;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;
import org.bukkit.inventory.InventoryView;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.inventory.meta.SkullMeta;
import org.bukkit.persistence.PersistentDataType;

/**
 * Verwaltet eine virtuelle Inventar-Ansicht für einen Spieler (Online oder Offline).
 * Rendert die Spielerdaten in ein 54-Slot-GUI.
 */
public class InventoryViewSession implements InventoryHolder {

    /** Namespaced Key zum Markieren von Platzhalter-Items */
    public static final NamespacedKey PLACEHOLDER_KEY = Backbone.getInstance() != null
            ? new NamespacedKey(Backbone.getInstance(), "gui_placeholder")
            : NamespacedKey.fromString("backbone:gui_placeholder");

    /**
     * Each render uses this to look up the online player, and it is also the key for loading
     * offline data.
     */
    private final UUID targetUuid;
    private final String targetName;
    /**
     * Fixed by the caller at construction. render re-checks online status by itself, so this flag
     * only picks the cursor text and forces the offline placeholder row.
     */
    private final boolean offline;
    /**
     * Decides whether row six shows the locked red panes or the target's open container.
     */
    private final boolean advancedPerm;
    /**
     * Created once and reused; every render writes into the same inventory.
     */
    private final Inventory inventory;
    private boolean modified = false;

    /**
     * Erstellt eine neue InventoryViewSession.
     *
     * @param targetUuid    UUID des Zielspielers
     * @param targetName    Aktueller Name des Zielspielers
     * @param offline       Ob der Spieler offline ist
     * @param advancedPerm  Ob der Viewer die erweiterte Ansicht sehen darf
     */
    public InventoryViewSession(UUID targetUuid, String targetName, boolean offline, boolean advancedPerm) {
        this.targetUuid = targetUuid;
        this.targetName = targetName;
        this.offline = offline;
        this.advancedPerm = advancedPerm;
        // 54 slots gives the six rows of nine that the layout assumes. The holder is this session,
        // so code holding only the inventory can get back to it through getHolder. render runs
        // last because it reads every field assigned above.
        this.inventory = Bukkit.createInventory(this, 54, Lang.get("inventory.gui.title", "player", targetName));
        render();
    }

    @Override
    public Inventory getInventory() {
        return inventory;
    }

    public UUID getTargetUuid() {
        return targetUuid;
    }

    public String getTargetName() {
        return targetName;
    }

    /**
     * Reports the construction-time flag, not the player's current state.
     */
    public boolean isOffline() {
        return offline;
    }

    public boolean hasAdvancedPerm() {
        return advancedPerm;
    }

    public boolean isModified() {
        return modified;
    }

    /**
     * The flag is only ever set and never cleared for the life of the session.
     */
    public void markModified() {
        this.modified = true;
    }

    /**
     * Rendert alle Spielerdaten ins GUI.
     * Layout:
     * Row 1-3 (Slots 0-26): Hauptinventar
     * Row 4 (Slots 27-35): Hotbar
     * Row 5 (Slots 36-44): Rüstung + Offhand + Cursor + Separator + Info-Kopf
     * Row 6 (Slots 45-53): Advanced-Bereich (Crafting/Container)
     */
    public void render() {
        // Bukkit.getPlayer yields null for players not currently online, and isOnline below guards
        // against a stale handle.
        Player onlinePlayer = Bukkit.getPlayer(targetUuid);
        ItemStack[] storageContents;
        ItemStack[] armorContents;
        ItemStack offHandItem;
        // The offline branch never assigns this, because the offline data offers no cursor, so
        // slot 41 falls back to a placeholder.
        ItemStack cursorItem = null;

        if (onlinePlayer != null && onlinePlayer.isOnline()) {
            storageContents = onlinePlayer.getInventory().getStorageContents();
            armorContents = onlinePlayer.getInventory().getArmorContents();
            offHandItem = onlinePlayer.getInventory().getItemInOffHand();
            InventoryView view = onlinePlayer.getOpenInventory();
            if (view != null) {
                cursorItem = view.getCursor();
            }
        } else {
            // Offline storage, armor and offhand come from saved data. The arrays are null-checked
            // below, but the returned object itself is used directly.
            OfflinePlayerData data = OfflineInventoryManager.loadPlayerData(targetUuid);
            storageContents = data.getStorageContents();
            armorContents = data.getArmorContents();
            offHandItem = data.getOffHand();
        }

        // Hauptinventar: Storage slots 9-35 → GUI slots 0-26
        for (int i = 0; i < 27; i++) {
            // Storage indices 9 to 35 are the main grid. For example, GUI slot 0 shows storage 9
            // and GUI slot 26 shows storage 35.
            int playerSlot = i + 9;
            // A missing array or one shorter than the index yields null, which clears the slot so
            // nothing stale from an earlier render stays visible.
            ItemStack item = (storageContents != null && playerSlot < storageContents.length) ? storageContents[playerSlot] : null;
            inventory.setItem(i, item);
        }

        // Hotbar: Storage slots 0-8 → GUI slots 27-35
        for (int i = 0; i < 9; i++) {
            ItemStack item = (storageContents != null && i < storageContents.length) ? storageContents[i] : null;
            // Storage indices 0 to 8 are the hotbar and land in the fourth GUI row, below the main
            // grid, as in the vanilla layout.
            inventory.setItem(27 + i, item);
        }

        // Rüstung — display index: 0=helmet(36), 1=chestplate(37), 2=leggings(38), 3=boots(39)
        // armorContents index: 0=boots, 1=leggings, 2=chestplate, 3=helmet
        ItemStack helmet = (armorContents != null && armorContents.length > 3) ? armorContents[3] : null;
        // An empty or air slot shows a tagged gray pane instead of nothing. Real armor pieces are
        // placed as-is, without the tag.
        inventory.setItem(36, helmet != null && !helmet.getType().isAir() ? helmet : createPlaceholder(Material.GRAY_STAINED_GLASS_PANE, Lang.get("inventory.gui.no-helmet")));

        ItemStack chestplate = (armorContents != null && armorContents.length > 2) ? armorContents[2] : null;
        inventory.setItem(37, chestplate != null && !chestplate.getType().isAir() ? chestplate : createPlaceholder(Material.GRAY_STAINED_GLASS_PANE, Lang.get("inventory.gui.no-chestplate")));

        ItemStack leggings = (armorContents != null && armorContents.length > 1) ? armorContents[1] : null;
        inventory.setItem(38, leggings != null && !leggings.getType().isAir() ? leggings : createPlaceholder(Material.GRAY_STAINED_GLASS_PANE, Lang.get("inventory.gui.no-leggings")));

        ItemStack boots = (armorContents != null && armorContents.length > 0) ? armorContents[0] : null;
        inventory.setItem(39, boots != null && !boots.getType().isAir() ? boots : createPlaceholder(Material.GRAY_STAINED_GLASS_PANE, Lang.get("inventory.gui.no-boots")));

        // Offhand
        inventory.setItem(40, offHandItem != null && !offHandItem.getType().isAir() ? offHandItem : createPlaceholder(Material.GRAY_STAINED_GLASS_PANE, Lang.get("inventory.gui.no-offhand")));

        // Cursor
        if (cursorItem != null && !cursorItem.getType().isAir()) {
            // Works on a clone so the added lore line and tag never reach the player's actual
            // cursor item.
            ItemStack cursorDisplay = cursorItem.clone();
            ItemMeta meta = cursorDisplay.getItemMeta();
            if (meta != null) {
                List<String> lore = meta.hasLore() ? new ArrayList<>(meta.getLore()) : new ArrayList<>();
                lore.add(Lang.get("inventory.gui.cursor-lore"));
                meta.setLore(lore);
                // The tag marks the cursor copy as display-only, just like the panes.
                meta.getPersistentDataContainer().set(PLACEHOLDER_KEY, PersistentDataType.BYTE, (byte) 1);
                cursorDisplay.setItemMeta(meta);
            }
            inventory.setItem(41, cursorDisplay);
        } else {
            // An offline target gets a different message, because the cursor cannot be known for
            // them at all.
            String cursorLore = offline ? Lang.get("inventory.gui.cursor-offline") : Lang.get("inventory.gui.cursor-empty");
            inventory.setItem(41, createPlaceholder(Material.GRAY_STAINED_GLASS_PANE, cursorLore));
        }

        // Separator
        inventory.setItem(42, createPlaceholder(Material.BLACK_STAINED_GLASS_PANE, "§8|"));

        // Spieler-Kopf / Statistiken
        inventory.setItem(43, createPlayerInfoHead(onlinePlayer));

        // Separator vor Advanced-Bereich
        inventory.setItem(44, createPlaceholder(Material.BLACK_STAINED_GLASS_PANE, Lang.get("inventory.gui.row6-info")));

        // Advanced-Bereich (Row 6: Slots 45-53)
        renderAdvancedRow(onlinePlayer);
    }

    /**
     * Rendert den Advanced-Bereich in Reihe 6 (Slots 45-53).
     * Zeigt entweder die gesperrte Ansicht oder das aktuelle Temp-UI des Zielspielers.
     *
     * @param onlinePlayer Der Zielspieler (null bei Offline-Spielern)
     */
    private void renderAdvancedRow(Player onlinePlayer) {
        // Without the advanced permission, all nine slots from 45 to 53 show the locked red pane
        // and nothing of the container is read.
        if (!advancedPerm) {
            for (int i = 45; i <= 53; i++) {
                inventory.setItem(i, createPlaceholder(Material.RED_STAINED_GLASS_PANE, Lang.get("inventory.gui.advanced-locked-title"), Lang.get("inventory.gui.advanced-locked-lore")));
            }
            return;
        }

        // Checks both the constructor flag and the live state, so a player who logged off after
        // the session was created also gets the offline row.
        if (offline || onlinePlayer == null || !onlinePlayer.isOnline()) {
            for (int i = 45; i <= 53; i++) {
                inventory.setItem(i, createPlaceholder(Material.GRAY_STAINED_GLASS_PANE, Lang.get("inventory.gui.temp-ui-offline")));
            }
            return;
        }

        InventoryView view = onlinePlayer.getOpenInventory();
        Inventory topInventory = view != null ? view.getTopInventory() : null;
        InventoryType type = topInventory != null ? topInventory.getType() : null;

        // A CRAFTING top inventory is the player's own inventory screen. With an empty 2x2 grid it
        // counts as no open UI, so idle players show the "none" row.
        if (topInventory == null || type == null || (type == InventoryType.CRAFTING && isInventoryEmpty(topInventory))) {
            for (int i = 45; i <= 53; i++) {
                inventory.setItem(i, createPlaceholder(Material.GRAY_STAINED_GLASS_PANE, Lang.get("inventory.gui.temp-ui-none")));
            }
            return;
        }

        switch (type) {
            // The crafting grid's result sits at top slot 0 and its grid at slots 1 to 4. The
            // layout is grid 46 to 49, an arrow at 50 and the result at 51.
            case CRAFTING:
                inventory.setItem(45, createPlaceholder(Material.CRAFTING_TABLE, Lang.get("inventory.gui.crafting-2x2")));
                inventory.setItem(46, wrapPreviewItem(topInventory.getItem(1)));
                inventory.setItem(47, wrapPreviewItem(topInventory.getItem(2)));
                inventory.setItem(48, wrapPreviewItem(topInventory.getItem(3)));
                inventory.setItem(49, wrapPreviewItem(topInventory.getItem(4)));
                inventory.setItem(50, createPlaceholder(Material.ARROW, "§8➔"));
                inventory.setItem(51, wrapPreviewItem(topInventory.getItem(0)));
                inventory.setItem(52, createPlaceholder(Material.GRAY_STAINED_GLASS_PANE, "§8-"));
                inventory.setItem(53, createPlaceholder(Material.GRAY_STAINED_GLASS_PANE, "§8-"));
                break;
            // The anvil's two inputs sit at top slots 0 and 1 and its result at slot 2, shown with
            // an arrow between them.
            case ANVIL:
                inventory.setItem(45, createPlaceholder(Material.ANVIL, Lang.get("inventory.gui.anvil")));
                inventory.setItem(46, wrapPreviewItem(topInventory.getItem(0)));
                inventory.setItem(47, wrapPreviewItem(topInventory.getItem(1)));
                inventory.setItem(48, createPlaceholder(Material.ARROW, "§8➔"));
                inventory.setItem(49, wrapPreviewItem(topInventory.getItem(2)));
                for (int i = 50; i <= 53; i++) inventory.setItem(i, createPlaceholder(Material.GRAY_STAINED_GLASS_PANE, "§8-"));
                break;
            // The two enchanting slots, 0 and 1, are shown. The rest of the row is filled with
            // dash panes.
            case ENCHANTING:
                inventory.setItem(45, createPlaceholder(Material.ENCHANTING_TABLE, Lang.get("inventory.gui.enchanting")));
                inventory.setItem(46, wrapPreviewItem(topInventory.getItem(0)));
                inventory.setItem(47, wrapPreviewItem(topInventory.getItem(1)));
                for (int i = 48; i <= 53; i++) inventory.setItem(i, createPlaceholder(Material.GRAY_STAINED_GLASS_PANE, "§8-"));
                break;
            // Top slots 0 to 2 are shown as inputs and slot 3 as the output after the arrow.
            case SMITHING:
                inventory.setItem(45, createPlaceholder(Material.SMITHING_TABLE, Lang.get("inventory.gui.smithing")));
                inventory.setItem(46, wrapPreviewItem(topInventory.getItem(0)));
                inventory.setItem(47, wrapPreviewItem(topInventory.getItem(1)));
                inventory.setItem(48, wrapPreviewItem(topInventory.getItem(2)));
                inventory.setItem(49, createPlaceholder(Material.ARROW, "§8➔"));
                inventory.setItem(50, wrapPreviewItem(topInventory.getItem(3)));
                for (int i = 51; i <= 53; i++) inventory.setItem(i, createPlaceholder(Material.GRAY_STAINED_GLASS_PANE, "§8-"));
                break;
            case WORKBENCH:
                inventory.setItem(45, createPlaceholder(Material.CRAFTING_TABLE, Lang.get("inventory.gui.workbench")));
                // Slot i goes to 45 + i, so grid slots 1 to 6 fill GUI slots 46 to 51. The result
                // at slot 0 goes to 53, after the arrow at 52.
                for (int i = 1; i <= 6; i++) {
                    inventory.setItem(45 + i, wrapPreviewItem(topInventory.getItem(i)));
                }
                inventory.setItem(52, createPlaceholder(Material.ARROW, "§8➔"));
                inventory.setItem(53, wrapPreviewItem(topInventory.getItem(0)));
                break;
            // Any other container type shows its first eight slots in 46 to 53, labeled with the
            // enum name.
            default:
                inventory.setItem(45, createPlaceholder(Material.CHEST, Lang.get("inventory.gui.container", "type", type.name())));
                for (int i = 0; i < 8; i++) {
                    // The size check avoids reading past smaller containers. For example, a 5-slot
                    // hopper fills 46 to 50, and 51 to 53 get dash panes because the null becomes
                    // a placeholder.
                    ItemStack item = i < topInventory.getSize() ? topInventory.getItem(i) : null;
                    inventory.setItem(46 + i, wrapPreviewItem(item));
                }
                break;
        }
    }

    /**
     * Copies a container item for display. Null or air becomes a dash pane, and real items are
     * cloned and tagged so the original container contents stay untouched.
     */
    private ItemStack wrapPreviewItem(ItemStack item) {
        if (item == null || item.getType().isAir()) {
            return createPlaceholder(Material.GRAY_STAINED_GLASS_PANE, "§8-");
        }
        ItemStack clone = item.clone();
        ItemMeta meta = clone.getItemMeta();
        if (meta != null && PLACEHOLDER_KEY != null) {
            meta.getPersistentDataContainer().set(PLACEHOLDER_KEY, PersistentDataType.BYTE, (byte) 1);
            clone.setItemMeta(meta);
        }
        return clone;
    }

    /**
     * True when no slot holds a non-air item, which includes an inventory with zero slots.
     */
    private boolean isInventoryEmpty(Inventory inv) {
        for (ItemStack item : inv.getContents()) {
            if (item != null && !item.getType().isAir()) return false;
        }
        return true;
    }

    /**
     * Erstellt einen Kopf für den Spieler mit Statistiken in der Lore.
     */
    private ItemStack createPlayerInfoHead(Player onlinePlayer) {
        // The head is tagged as a placeholder, and its owner is set from the UUID so the skin can
        // resolve even for offline targets.
        ItemStack head = new ItemStack(Material.PLAYER_HEAD);
        SkullMeta meta = (SkullMeta) head.getItemMeta();
        if (meta != null) {
            meta.setOwningPlayer(Bukkit.getOfflinePlayer(targetUuid));
            meta.setDisplayName("§e" + targetName);

            List<String> lore = new ArrayList<>();
            if (onlinePlayer != null && onlinePlayer.isOnline()) {
                lore.add(Lang.get("inventory.gui.head.status-online"));
                lore.add(Lang.get("inventory.gui.head.gamemode", "gamemode", onlinePlayer.getGameMode().name()));
                // Uses the MAX_HEALTH attribute when present. Otherwise current health stands in,
                // so the line then reads something like 20.0/20.0.
                double maxHealth = onlinePlayer.getAttribute(Attribute.MAX_HEALTH) != null
                        ? onlinePlayer.getAttribute(Attribute.MAX_HEALTH).getValue()
                        : onlinePlayer.getHealth();
                // Locale.US keeps a dot as the decimal separator whatever the server's default
                // locale. For example, 19.5 health prints as 19.5, not 19,5.
                lore.add(Lang.get("inventory.gui.head.health", "health", String.format(Locale.US, "%.1f", onlinePlayer.getHealth()), "maxhealth", String.format(Locale.US, "%.1f", maxHealth)));
                lore.add(Lang.get("inventory.gui.head.hunger", "food", String.valueOf(onlinePlayer.getFoodLevel())));
                // getExp is progress toward the next level, from 0 to 1, shown as a rounded
                // percent. For example, 0.456 becomes 46.
                lore.add(Lang.get("inventory.gui.head.level", "level", String.valueOf(onlinePlayer.getLevel()), "exp", String.valueOf(Math.round(onlinePlayer.getExp() * 100))));
                Location loc = onlinePlayer.getLocation();
                // If the location has no world, the literal text "world" is shown instead of
                // failing.
                lore.add(Lang.get("inventory.gui.head.location", "world", loc.getWorld() != null ? loc.getWorld().getName() : "world", "x", String.valueOf(loc.getBlockX()), "y", String.valueOf(loc.getBlockY()), "z", String.valueOf(loc.getBlockZ())));
            } else {
                lore.add(Lang.get("inventory.gui.head.status-offline"));
                // Offline targets show only their status and UUID, since none of the live
                // statistics are available.
                lore.add(Lang.get("inventory.gui.head.uuid", "uuid", targetUuid.toString()));
            }
            meta.setLore(lore);
            meta.getPersistentDataContainer().set(PLACEHOLDER_KEY, PersistentDataType.BYTE, (byte) 1);
            head.setItemMeta(meta);
        }
        return head;
    }

    /**
     * Erstellt ein Platzhalter-Item mit dem PLACEHOLDER_KEY markiert.
     *
     * @param mat  Material des Items
     * @param name Anzeigename
     * @param lore Optionale Lore-Zeilen
     * @return Markiertes Item
     */
    public static ItemStack createPlaceholder(Material mat, String name, String... lore) {
        // The name is always set, and lore is set only when at least one line is passed. Every
        // item this method returns is tagged, provided the material has meta.
        ItemStack item = new ItemStack(mat);
        ItemMeta meta = item.getItemMeta();
        if (meta != null) {
            meta.setDisplayName(name);
            // Arrays.asList wraps the varargs array directly.
            if (lore.length > 0) meta.setLore(Arrays.asList(lore));
            meta.getPersistentDataContainer().set(PLACEHOLDER_KEY, PersistentDataType.BYTE, (byte) 1);
            item.setItemMeta(meta);
        }
        return item;
    }

    /**
     * Prüft ob ein Item ein Platzhalter ist.
     *
     * @param item Zu prüfendes Item
     * @return true wenn es ein Platzhalter ist
     */
    public static boolean isPlaceholder(ItemStack item) {
        // Items without meta are never placeholders. Only the key's presence is checked, not its
        // byte value.
        if (item == null || !item.hasItemMeta()) return false;
        return item.getItemMeta().getPersistentDataContainer().has(PLACEHOLDER_KEY, PersistentDataType.BYTE);
    }
}
