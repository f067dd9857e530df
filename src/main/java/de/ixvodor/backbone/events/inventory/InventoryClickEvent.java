/*
 * Handles clicks in the two inventory viewers: inventory-view holders get per-slot rules, while
 * ender chest view holders are only flagged as modified. The view places the main inventory in GUI
 * slots 0..26, the hotbar in 27..35, armor in 36..39 and the offhand in 40; slots 41..53 are
 * locked, and 45 acts as a button. Allowed clicks mark the session modified and schedule
 * applyGuiChangesToTarget for the next tick. That method copies the GUI back into the target's
 * live or stored inventory, and the close, drag and quit listeners reuse it.
 */
package de.ixvodor.backbone.events.inventory;

import de.ixvodor.backbone.Backbone;
import de.ixvodor.backbone.commands.inventory.EnderchestViewSession;
import de.ixvodor.backbone.commands.inventory.InventoryViewSession;
import de.ixvodor.backbone.util.Lang;
import de.ixvodor.backbone.util.inventory.OfflineInventoryManager;
import de.ixvodor.backbone.util.inventory.OfflinePlayerData;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.inventory.ClickType;
import org.bukkit.event.inventory.InventoryAction;
import org.bukkit.event.inventory.InventoryType;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;

public class InventoryClickEvent implements Listener {

    /**
     * HIGHEST runs late, so the cancellations made here override decisions of lower-priority
     * listeners.
     */
    @EventHandler(priority = EventPriority.HIGHEST)
    public void onInventoryClick(org.bukkit.event.inventory.InventoryClickEvent event) {
        if (event.getInventory().getHolder() instanceof InventoryViewSession session) {
            handleSessionClick(event, session);
        } else if (event.getInventory().getHolder() instanceof EnderchestViewSession ecSession) {
            // Ender chest views have no slot rules; the flag only makes the close listener write
            // all 27 slots back.
            ecSession.markModified();
        }
    }

    private void handleSessionClick(org.bukkit.event.inventory.InventoryClickEvent event, InventoryViewSession session) {
        int rawSlot = event.getRawSlot();

        // Collecting to the cursor would pull matching items from every slot of the view, locked
        // and placeholder slots included, so it is refused outright.
        if (event.getClick() == ClickType.DOUBLE_CLICK || event.getAction() == InventoryAction.COLLECT_TO_CURSOR) {
            event.setCancelled(true);
            return;
        }

        // Raw slots 0..53 are treated as the view itself. Raw slots from 54 up belong to the
        // viewer's own inventory below it, and negative values are clicks outside any slot.
        if (rawSlot < 54 && rawSlot >= 0) {
            // Slots 41..44 are never editable.
            if (rawSlot == 41 || rawSlot == 42 || rawSlot == 43 || rawSlot == 44) {
                event.setCancelled(true);
                return;
            }

            // Öffnet das aktuell geöffnete Container-Inventar des Ziels
            if (rawSlot == 45) {
                event.setCancelled(true);
                // Offline targets have no open container, and the button needs the advanced
                // permission; either way the click stays cancelled.
                if (session.isOffline() || !session.hasAdvancedPerm()) return;

                Player onlineTarget = Bukkit.getPlayer(session.getTargetUuid());
                if (onlineTarget != null && onlineTarget.isOnline()) {
                    // Oberes Inventar der offenen Ansicht des Ziels
                    Inventory realInv = onlineTarget.getOpenInventory().getTopInventory();
                    // A top inventory of type CRAFTING or CREATIVE is the target's own player
                    // screen rather than a container, so nothing is opened.
                    if (realInv != null && realInv.getType() != InventoryType.CRAFTING && realInv.getType() != InventoryType.CREATIVE) {
                        if (event.getWhoClicked() instanceof Player viewer) {
                            // Opening is deferred to the next tick because Bukkit advises against
                            // opening inventories inside a click handler. Both players are
                            // rechecked, since either may have left in the meantime.
                            Bukkit.getScheduler().runTask(Backbone.getInstance(), () -> {
                                if (viewer.isOnline() && onlineTarget.isOnline()) {
                                    viewer.openInventory(realInv); // Öffnet das echte Inventar des Ziels
                                }
                            });
                        }
                    }
                }
                return;
            }

            // Sperrt die Slots 45-53 gänzlich
            if (rawSlot >= 45 && rawSlot <= 53) {
                // Only 46..53 reach this check, because 45 has already returned above.
                event.setCancelled(true);
                return;
            }

            // Rüstungs- und Offhand-Slots: Platzhalter nur durch echte Items ersetzen
            if (rawSlot >= 36 && rawSlot <= 40) {
                ItemStack clickedItem = event.getCurrentItem();
                ItemStack cursorItem = event.getCursor();

                // A placeholder must never leave its slot, and a normal click would swap it onto
                // the cursor. So every case here is cancelled, and only a real cursor item is
                // placed by hand.
                if (InventoryViewSession.isPlaceholder(clickedItem)) {
                    // Hotbar-number and offhand-swap keys would move the placeholder into another
                    // slot.
                    if (event.getClick() == ClickType.NUMBER_KEY || event.getClick() == ClickType.SWAP_OFFHAND) {
                        event.setCancelled(true);
                        return;
                    }
                    // Example: clicking the gray no-helmet pane in slot 36 with a diamond helmet
                    // on the cursor puts a copy of the helmet into slot 36 and empties the cursor.
                    // The next tick then reads slot 36 into armorContents[3]. The whole cursor
                    // stack is moved, whatever its size.
                    if (cursorItem != null && !cursorItem.getType().isAir() && !InventoryViewSession.isPlaceholder(cursorItem)) {
                        event.setCancelled(true);
                        event.getInventory().setItem(rawSlot, cursorItem.clone());
                        event.getWhoClicked().setItemOnCursor(null);
                        session.markModified();
                        syncLater(session);
                    } else {
                        event.setCancelled(true);
                    }
                    return;
                }
            }

            // Any other click in slots 0..40, including clicks on real items in armor slots, is
            // left to the server and copied to the target next tick.
            session.markModified();
            syncLater(session);
            return;
        }

        // Shift-Klicks von unten nach oben
        if (event.isShiftClick()) {
            // Only shift-clicks from the viewer's own inventory can move items into the view.
            // Other clicks down there leave the view untouched and trigger no sync.
            session.markModified();
            syncLater(session);
        }
    }

    /**
     * Bukkit fires the click before the server moves the items, so reading the GUI now would see
     * the old state; by the next tick the result is in place.
     */
    private void syncLater(InventoryViewSession session) {
        Bukkit.getScheduler().runTask(Backbone.getInstance(), () -> applyGuiChangesToTarget(session));
    }

    /**
     * Synchronized on the class so that calls from the click, drag, close and quit listeners never
     * interleave. An unmodified session returns at once.
     */
    public static synchronized void applyGuiChangesToTarget(InventoryViewSession session) {
        if (!session.isModified()) return;

        Inventory inv = session.getInventory();
        // Bukkit's storage order is hotbar 0..8 then main 9..35, while the view shows the main
        // inventory first, hence the two offset loops.
        ItemStack[] storageContents = new ItemStack[36];

        // 1. Hotbar (Slots 27..35) zu Bukkit Slots 0..8
        for (int i = 0; i < 9; i++) {
            ItemStack item = inv.getItem(27 + i);
            storageContents[i] = cleanItem(item);
        }

        // 2. Hauptinventar (Slots 0..26) zu Bukkit Slots 9..35
        for (int i = 0; i < 27; i++) {
            ItemStack item = inv.getItem(i);
            storageContents[9 + i] = cleanItem(item);
        }

        // 3. Rüstung prüfen und anzeigen, falls man sie ausgezogen hat
        ItemStack[] armorContents = new ItemStack[4];
        // Bukkit armor arrays run boots, leggings, chestplate, helmet from index 0, which is the
        // reverse of the view's top-down order.
        armorContents[3] = cleanItem(inv.getItem(36)); // Helm
        armorContents[2] = cleanItem(inv.getItem(37)); // Brust
        armorContents[1] = cleanItem(inv.getItem(38)); // Hose
        armorContents[0] = cleanItem(inv.getItem(39)); // Stiefel
        ItemStack cleanedOffhand = cleanItem(inv.getItem(40));

        // Dummy-Scheiben für leere Rüstungsslots wieder setzen, damit die View nicht verschwindet
        if (armorContents[3] == null) inv.setItem(36, InventoryViewSession.createPlaceholder(Material.GRAY_STAINED_GLASS_PANE, Lang.get("inventory.gui.no-helmet")));
        if (armorContents[2] == null) inv.setItem(37, InventoryViewSession.createPlaceholder(Material.GRAY_STAINED_GLASS_PANE, Lang.get("inventory.gui.no-chestplate")));
        if (armorContents[1] == null) inv.setItem(38, InventoryViewSession.createPlaceholder(Material.GRAY_STAINED_GLASS_PANE, Lang.get("inventory.gui.no-leggings")));
        if (armorContents[0] == null) inv.setItem(39, InventoryViewSession.createPlaceholder(Material.GRAY_STAINED_GLASS_PANE, Lang.get("inventory.gui.no-boots")));
        if (cleanedOffhand == null) inv.setItem(40, InventoryViewSession.createPlaceholder(Material.GRAY_STAINED_GLASS_PANE, Lang.get("inventory.gui.no-offhand")));

        // An online target gets the arrays directly, and updateInventory resends them to their
        // client. Otherwise the stored data is loaded, overwritten and saved.
        Player onlineTarget = Bukkit.getPlayer(session.getTargetUuid());
        if (onlineTarget != null && onlineTarget.isOnline()) {
            // Online Sync
            onlineTarget.getInventory().setStorageContents(storageContents);
            onlineTarget.getInventory().setArmorContents(armorContents);
            onlineTarget.getInventory().setItemInOffHand(cleanedOffhand);
            onlineTarget.updateInventory();
        } else {
            // Offline Sync
            OfflinePlayerData offData = OfflineInventoryManager.loadPlayerData(session.getTargetUuid());
            // The stored arrays must hold at least 36 and 4 entries, or arraycopy throws
            // IndexOutOfBoundsException. Null entries copy through as empty slots.
            System.arraycopy(storageContents, 0, offData.getStorageContents(), 0, 36);
            System.arraycopy(armorContents, 0, offData.getArmorContents(), 0, 4);
            offData.setOffHand(cleanedOffhand);
            OfflineInventoryManager.saveOfflineData(session.getTargetUuid(), offData, true);
        }
    }

    /**
     * Maps empty slots, air and placeholders to null so that no placeholder pane reaches the
     * target; real items are returned as the same instance.
     */
    private static ItemStack cleanItem(ItemStack item) {
        if (item == null || item.getType().isAir() || InventoryViewSession.isPlaceholder(item)) {
            return null;
        }
        return item;
    }
}
