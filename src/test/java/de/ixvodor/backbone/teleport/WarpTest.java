package de.ixvodor.backbone.teleport;

import de.ixvodor.backbone.ServerTest;
import org.junit.jupiter.api.Test;
import standin.StandInPlayer;

import java.util.List;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

class WarpTest extends ServerTest {

    @Test
    void listsWarpsAndTeleports() {
        StandInPlayer admin = server.join("admin", true), alice = server.join("alice");
        // The name is typed as Spawn but listed below as spawn, so warp names are stored
        // lower-case.
        server.command(admin, "/setwarp Spawn");
        server.tp(admin, "nether", 10, 70, -5);
        server.command(admin, "/setwarp shop");
        server.command(alice, "/warps");
        // Players get the names in alphabetical order, each with a clickable /warp command.
        assertSent(alice, "» shop, spawn <click: /warp shop> <click: /warp spawn>");
        // Lookup ignores case: SHOP finds shop, and the reply echoes the name as it was typed.
        server.command(alice, "/warp SHOP");
        assertEquals("nether 10.0 70.0 -5.0", at(alice));
        assertSent(alice, text("warp.teleported", "warp", "SHOP"));
        // The console gets the same list without the click actions.
        server.consoleCommand("warp");
        assertSent(console(), "» shop, spawn");
    }

    @Test
    void setsOverwritesAndDeletesWarps() {
        StandInPlayer admin = server.join("admin", true);
        server.tp(admin, "nether", 10.5, 70, -5);
        // The word after the name is ignored. The confirmation keeps the typed case Shop, while
        // the file key is shop.
        server.command(admin, "/setwarp Shop extra");
        server.command(admin, "/setwarp arena");
        assertSent(admin, text("warp.set.success", "warp", "Shop"));
        assertEquals(10.5, yml("locations/warps.yml").getDouble("shop.x"));
        assertEquals("admin", yml("locations/warps.yml").getString("shop.created-by"));
        server.tp(admin, "world", 1, 2, 3);
        // Setting an existing name in another case overwrites that warp, so the stored world
        // changes from nether to world.
        server.command(admin, "/setwarp SHOP");
        assertEquals("world", yml("locations/warps.yml").getString("shop.world"));
        server.consoleCommand("delwarp shop");
        assertSent(console(), text("warp.del.success", "warp", "shop"));
        assertEquals(List.of("arena"), List.copyOf(yml("locations/warps.yml").getKeys(false)));
    }

    @Test
    void blacklistedWorldBlocksWarpsExceptForAdmins() {
        StandInPlayer admin = server.join("admin", true), alice = server.join("alice");
        server.tp(admin, "nether", 1, 2, 3);
        server.command(admin, "/setwarp shop");
        // The world is stored as typed, Nether, yet it blocks warps into nether, so the blacklist
        // match ignores case.
        server.consoleCommand("warp blacklistworld Nether");
        assertSent(console(), text("warp.blacklist.added", "world", "Nether"));
        assertEquals(List.of("Nether"), yml("config.yml").getStringList("warps.disabled-worlds"));
        server.command(alice, "/warp shop");
        assertSent(alice, text("warp.set.world-blacklisted", "world", "nether"));
        assertEquals("world", alice.getLocation().getWorld().getName());
        // Setting a warp while standing in a blacklisted world is refused, even for the admin.
        server.command(admin, "/setwarp arena");
        assertSent(admin, text("warp.set.world-blacklisted", "world", "nether"));
        server.tp(admin, "world");
        server.command(admin, "/warp shop");
        assertSent(admin, text("warp.teleported", "warp", "shop"));
        server.command(alice, "/warp blacklistworld");
        assertSent(alice, text("common.no-permission", "permission", "backbone.warp.blacklist"));
        // Without a world name, the admin's call removes nether, the one listed world, and the
        // config list becomes empty.
        server.command(admin, "/warp blacklistworld");
        assertSent(admin, text("warp.blacklist.removed", "world", "nether"));
        assertEquals(List.of(), yml("config.yml").getStringList("warps.disabled-worlds"));
        server.command(alice, "/warp shop");
        assertEquals("nether 1.0 2.0 3.0", at(alice));
        // From the console the subcommand needs a world, so the usage text is sent; the warps
        // label reaches the same handling.
        server.consoleCommand("warps blacklistworld");
        assertSent(console(), text("warp.blacklist.usage"));
    }

    @Test
    void refusesBadWarpNamesAndMissingWarps() {
        StandInPlayer admin = server.join("admin", true), alice = server.join("alice");
        server.command(alice, "/warp");
        assertSent(alice, text("warp.list.empty"));
        // a subcommand word, or a sign that would split the name into a path
        for (String name : new String[]{"BlacklistWorld", "a.b"}) {
            server.command(admin, "/setwarp " + name);
            assertSent(admin, text("warp.set.reserved-name", "warp", name));
        }
        server.command(admin, "/setwarp");
        assertSent(admin, text("warp.set.usage", "label", "setwarp"));
        server.command(alice, "/setwarp mine");
        assertSent(alice, text("common.no-permission", "permission", "backbone.setwarp"));
        assertTrue(yml("locations/warps.yml").getKeys(false).isEmpty());
        server.command(alice, "/warp nope");
        assertSent(alice, text("warp.not-found", "warp", "nope"));
        assertSent(alice, text("warp.not-found-tip"));
        // The console cannot teleport, so warp spawn only gets the player-only reply.
        server.consoleCommand("warp spawn");
        server.consoleCommand("delwarp nope");
        server.consoleCommand("delwarp");
        assertSent(console(), text("common.player-only"));
        assertSent(console(), text("warp.not-found", "warp", "nope"));
        assertSent(console(), text("warp.del.usage", "label", "delwarp"));
    }
}
