/*
 * Checks /inventory and /enderchest views of another player, online and offline. The inventory
 * view mirrors main storage in slots 0-26, the hotbar in 27-35, armour from helmet to boots in
 * 36-39, the off hand in 40 and a read-only copy of the target's cursor in 41, with the slots
 * beyond locked. Edits to an online target are written back a tick later, or at once when the
 * target joins or quits. For an offline target the view reads the YAML snapshot under
 * playerdata/inventories; closing it stores the edit with a pending flag, which the next join
 * applies and clears. Ender chest views of online players open the player's live ender chest.
 */
package de.ixvodor.backbone.essentials;

import de.ixvodor.backbone.ServerTest;
import de.ixvodor.backbone.util.Lang;
import org.bukkit.Material;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.event.inventory.ClickType;
import org.bukkit.event.inventory.InventoryType;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.PlayerInventory;
import org.junit.jupiter.api.Test;
import standin.StandInPlayer;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

/** J67-J69: inventory and ender chest views of online and offline players. */
class InventoryViewTest extends ServerTest {

    /**
     * Shorthand for a fresh stack of the given type and amount.
     */
    private static ItemStack item(Material type, int amount) {
        return new ItemStack(type, amount);
    }

    /** Hotbar 0 sword, main 9 stone, main 35 dirt, helmet, boots, off hand shield. */
    private static void fill(StandInPlayer p) {
        PlayerInventory inv = p.getInventory();
        inv.setItem(0, item(Material.DIAMOND_SWORD, 1));
        inv.setItem(9, item(Material.STONE, 64));
        inv.setItem(35, item(Material.DIRT, 7));
        // The armour array runs boots, leggings, chestplate, helmet, so only boots and helmet are
        // set and the middle two stay empty.
        inv.setArmorContents(new ItemStack[]{item(Material.IRON_BOOTS, 1), null, null, item(Material.IRON_HELMET, 1)});
        inv.setItemInOffHand(item(Material.SHIELD, 1));
    }

    /**
     * The admin's current view; once a view is closed it is the player's own crafting view.
     */
    private static Inventory top(StandInPlayer p) {
        return p.getOpenInventory().getTopInventory();
    }

    /**
     * Offline snapshot of a player's inventory and ender chest, one file per UUID.
     */
    private YamlConfiguration inventory(StandInPlayer p) {
        return yml("playerdata/inventories/" + p.getUniqueId() + ".yml");
    }

    @Test
    void inventoryViewShowsAndEditsAnOnlinePlayer() {
        StandInPlayer admin = server.join("admin", true), alice = server.join("alice");
        fill(alice);
        server.command(admin, "/inventory alice");
        assertSent(admin, text("inventory.opened", "player", "alice", "status", Lang.get("common.online-tag")));
        Inventory gui = top(admin);
        // Main storage is shifted by nine: player slot 9 is view slot 0, and slot 35 is view slot
        // 26.
        assertEquals(Material.STONE, gui.getItem(0).getType());
        assertEquals(Material.DIRT, gui.getItem(26).getType());
        // Hotbar slot 0 follows at 27, then the helmet at 36, boots at 39 and the off hand at 40.
        assertEquals(Material.DIAMOND_SWORD, gui.getItem(27).getType());
        assertEquals(Material.IRON_HELMET, gui.getItem(36).getType());
        assertEquals(Material.IRON_BOOTS, gui.getItem(39).getType());
        assertEquals(Material.SHIELD, gui.getItem(40).getType());
        // Stone from main row 1 to hotbar slot 3, written to alice one tick later.
        server.click(admin, 0, ClickType.LEFT);
        // View slot 30 is hotbar slot 30 - 27 = 3.
        server.click(admin, 30, ClickType.LEFT);
        server.tick(1);
        assertNull(alice.getInventory().getItem(9));
        assertEquals(64, alice.getInventory().getItem(3).getAmount());

        server.command(admin, "/inventory");
        assertSent(admin, text("inventory.usage", "label", "inventory"));
        server.command(admin, "/inventory Nobody");
        assertSent(admin, text("common.player-not-found", "player", "Nobody"));
    }

    @Test
    void lockedSlotsAndPlaceholdersNeverReachTheTarget() {
        StandInPlayer admin = server.join("admin", true), alice = server.join("alice");
        fill(alice);
        // Two loaves on alice's cursor; they must still be there after all the admin's clicks.
        alice.getOpenInventory().setCursor(item(Material.BREAD, 2));
        server.command(admin, "/inventory alice");
        Inventory gui = top(admin);
        // The target's cursor is shown as a read-only copy; info, separators and row 6 are locked.
        assertEquals(Material.BREAD, gui.getItem(41).getType());
        // The sample covers the cursor copy, the info and separator slots and row 6; each click
        // returns its event, and a cancelled event means the view refused it.
        for (int slot : new int[]{41, 42, 43, 44, 45, 50}) assertTrue(server.click(admin, slot, ClickType.LEFT).isCancelled(), "slot " + slot);
        // Empty armour panes: no pick-up, no number key; a real item replaces the pane.
        assertTrue(server.click(admin, 37, ClickType.LEFT).isCancelled());
        assertNull(admin.getOpenInventory().getCursor());
        // Slot 38 is the pane for the empty leggings.
        assertTrue(server.click(admin, 38, ClickType.NUMBER_KEY).isCancelled());
        // A double click, which would gather matching stacks onto the cursor, is refused too.
        assertTrue(server.click(admin, 0, ClickType.DOUBLE_CLICK).isCancelled());
        // The helmet is picked up from 36 and dropped onto the chestplate pane at 37; the empty
        // cursor shows that the pane was not swapped onto it.
        server.click(admin, 36, ClickType.LEFT);
        server.click(admin, 37, ClickType.LEFT);
        assertNull(admin.getOpenInventory().getCursor());
        // Drags over a locked slot or onto a pane are refused whole.
        server.click(admin, 0, ClickType.LEFT);
        // Stone is on the cursor from view slot 0; the first drag spreads it over 1 and the cursor
        // copy 41, the second over 2 and the leggings pane 38.
        assertTrue(server.drag(admin, 1, 41).isCancelled());
        assertTrue(server.drag(admin, 2, 38).isCancelled());
        // The stone goes back to view slot 0, so alice's slot 9 keeps all 64.
        server.click(admin, 0, ClickType.LEFT);
        server.close(admin);
        ItemStack[] armor = alice.getInventory().getArmorContents();
        // The helmet now sits in the chestplate slot: armor[3] (helmet) is empty and armor[2]
        // (chestplate) holds the iron helmet.
        assertNull(armor[3]);
        assertEquals(Material.IRON_HELMET, armor[2].getType());
        assertNull(armor[1]);
        assertEquals(64, alice.getInventory().getItem(9).getAmount());
        assertEquals(Material.GRAY_STAINED_GLASS_PANE, gui.getItem(36).getType(), "empty helmet slot gets its pane back");
        // The cursor copy in the view was never handed back, so alice keeps her own two loaves.
        assertEquals(2, alice.getOpenInventory().getCursor().getAmount());
    }

    @Test
    void offlineEditsAreAppliedAtTheNextJoin() {
        StandInPlayer admin = server.join("admin", true), alice = server.join("alice");
        fill(alice);
        // After the quit, the view's contents come from the stored snapshot.
        server.quit(alice);
        server.command(admin, "/inventory alice");
        assertSent(admin, text("inventory.opened", "player", "alice", "status", Lang.get("common.offline-tag")));
        assertEquals(Material.STONE, top(admin).getItem(0).getType());
        server.click(admin, 27, ClickType.LEFT);
        // The sword moves from view 27 (hotbar 0) to view 5, which is player slot 5 + 9 = 14.
        server.click(admin, 5, ClickType.LEFT);
        server.close(admin);
        YamlConfiguration stored = inventory(alice);
        assertTrue(stored.getBoolean("pending"));
        // The stored storage list is indexed by player slot, which puts the sword at 14.
        assertEquals(Material.DIAMOND_SWORD, ((ItemStack) stored.getList("storage").get(14)).getType());

        alice = server.join("alice");
        // Joining applies the pending edit, keeps the untouched off hand and clears the flag.
        assertNull(alice.getInventory().getItem(0));
        assertEquals(Material.DIAMOND_SWORD, alice.getInventory().getItem(14).getType());
        assertEquals(Material.SHIELD, alice.getInventory().getItemInOffHand().getType());
        assertFalse(inventory(alice).getBoolean("pending"));
    }

    @Test
    void enderchestOwnOnlineAndOffline() {
        StandInPlayer admin = server.join("admin", true), alice = server.join("alice");
        alice.getEnderChest().setItem(0, item(Material.DIAMOND, 5));
        alice.getEnderChest().setItem(1, item(Material.STONE, 3));
        server.command(admin, "/enderchest");
        assertSent(admin, text("enderchest.opened-self"));
        // Without a name the sender's own ender chest opens, the same inventory object.
        assertEquals(admin.getEnderChest(), top(admin));
        server.command(admin, "/enderchest alice");
        // For an online target the view is her live ender chest, not a copy.
        assertEquals(alice.getEnderChest(), top(admin));
        assertSent(admin, text("enderchest.opened-other", "player", "alice", "status", Lang.get("common.online-tag")));

        server.quit(alice);
        server.command(admin, "/enderchest alice");
        assertSent(admin, text("enderchest.opened-other", "player", "alice", "status", Lang.get("common.offline-tag")));
        server.click(admin, 0, ClickType.LEFT);
        // Offline, the diamonds move from slot 0 to slot 20; they are stored at close and applied
        // at the next join, and slot 1 stays as it was.
        server.click(admin, 20, ClickType.LEFT);
        server.close(admin);
        alice = server.join("alice");
        assertNull(alice.getEnderChest().getItem(0));
        assertEquals(5, alice.getEnderChest().getItem(20).getAmount());
        assertEquals(3, alice.getEnderChest().getItem(1).getAmount());

        server.command(admin, "/enderchest Nobody");
        assertSent(admin, text("common.player-not-found", "player", "Nobody"));
        server.consoleCommand("enderchest alice");
        assertSent(server.getOutput(), text("common.player-only"));
    }

    @Test
    void viewsOfAPlayerWhoJoinsOrQuitsAreWrittenBackFirst() {
        StandInPlayer admin = server.join("admin", true), alice = server.join("alice");
        fill(alice);
        alice.getEnderChest().setItem(0, item(Material.DIAMOND, 5));
        server.quit(alice);
        // An older pending edit of the inventory...
        server.command(admin, "/inventory alice");
        server.click(admin, 0, ClickType.LEFT);
        // View 0 to view 1 moves the stone from player slot 9 to 10; closing leaves the move
        // pending.
        server.click(admin, 1, ClickType.LEFT);
        server.close(admin);
        // ...then the ender chest view is still open when alice comes back.
        server.command(admin, "/enderchest alice");
        server.click(admin, 0, ClickType.LEFT);
        server.click(admin, 9, ClickType.LEFT);
        alice = server.join("alice");
        assertEquals(InventoryType.CRAFTING, top(admin).getType(), "the view of alice is closed at her join");
        // Both older edits reach alice: the open view's move of the diamonds to ender slot 9 and
        // the pending move of the stone to slot 10.
        assertNull(alice.getEnderChest().getItem(0));
        assertEquals(5, alice.getEnderChest().getItem(9).getAmount());
        assertEquals(64, alice.getInventory().getItem(10).getAmount());
        // An edit not yet written (no tick) is flushed when the target quits, before the snapshot.
        server.command(admin, "/inventory alice");
        server.click(admin, 1, ClickType.LEFT);
        // View 1 is player slot 10, where the stone now lies, and view 8 is player slot 17.
        server.click(admin, 8, ClickType.LEFT);
        server.quit(alice);
        assertEquals(InventoryType.CRAFTING, top(admin).getType());
        YamlConfiguration stored = inventory(alice);
        assertEquals(Material.STONE, ((ItemStack) stored.getList("storage").get(17)).getType());
        // The diamonds written at her join sit in the new snapshot at ender slot 9.
        assertEquals(Material.DIAMOND, ((ItemStack) stored.getList("enderchest").get(9)).getType());
    }
}
