/*
 * Tests the lobby and per-world spawn commands: each is set from the admin's position, and an
 * optional on/off word toggles teleporting there on join. It also checks that players are
 * teleported correctly and that the settings persist in config.yml and locations/spawns.yml.
 * Refusals are covered for invalid words, missing permission, console senders and an unset lobby.
 */
package de.ixvodor.backbone.teleport;

import de.ixvodor.backbone.ServerTest;
import org.bukkit.Location;
import org.junit.jupiter.api.Test;
import standin.StandInPlayer;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

class LobbySpawnTest extends ServerTest {

    @Test
    void setsLobbyAndTeleportsThere() {
        StandInPlayer admin = server.join("admin", true), alice = server.join("alice");
        server.tp(admin, "lobbyworld", 10.5, 80, -3.25);
        server.command(admin, "/setlobby");
        assertSent(admin, text("lobby.set.success"));
        server.command(alice, "/lobby");
        // The lobby keeps the exact coordinates, fractions included.
        assertEquals("lobbyworld 10.5 80.0 -3.25", at(alice));
        assertSent(alice, text("lobby.teleported"));
        // JA is accepted as an on word and turns teleport-on-join on.
        server.command(admin, "/setlobby JA");
        assertSent(admin, text("lobby.set.success-with-toggle", "state", text("common.enabled")));
        assertEquals("lobbyworld", yml("config.yml").getString("lobby.location.world"));
        assertTrue(yml("config.yml").getBoolean("lobby.teleport-on-join"));
        // A bare /setlobby updates the location but leaves the earlier join toggle as it was.
        server.command(admin, "/setlobby");
        assertTrue(yml("config.yml").getBoolean("lobby.teleport-on-join"));
    }

    @Test
    void setsWorldSpawnAndTeleportsThere() {
        StandInPlayer admin = server.join("admin", true), alice = server.join("alice");
        server.tp(admin, "nether", 12.7, 64, -0.5);
        server.command(admin, "/setworldspawn on");
        assertSent(admin, text("spawn.set.success-with-toggle", "world", "nether", "state", text("common.enabled")));
        assertTrue(yml("locations/spawns.yml").getBoolean("nether.spawn-on-join-world"));
        Location vanilla = server.getWorld("nether").getSpawnLocation();
        // The world's own spawn is set from the block position, centered: x 12.7 floors to 12 and
        // becomes 12.5, and z -0.5 floors to -1 and becomes -0.5.
        assertEquals("12.5 64.0 -0.5", vanilla.getX() + " " + vanilla.getY() + " " + vanilla.getZ());
        server.tp(alice, "nether", 50, 60, 70);
        server.command(alice, "/spawn");
        // /spawn uses the stored exact location rather than the centered world spawn.
        assertEquals("nether 12.7 64.0 -0.5", at(alice));
        assertSent(alice, text("spawn.teleported", "world", "nether"));
        server.tp(alice, "world", 3, 3, 3);
        server.command(alice, "/spawn");
        // A world with no stored spawn falls back to the world's own spawn location.
        assertEquals("world 0.5 64.0 0.5", at(alice));
    }

    @Test
    void refusesBadWordsConsoleAndMissingLobby() throws Exception {
        StandInPlayer admin = server.join("admin", true), alice = server.join("alice");
        server.command(alice, "/lobby");
        assertSent(alice, text("lobby.not-set"));
        server.command(admin, "/setlobby maybe");
        server.command(admin, "/setworldspawn vielleicht");
        assertSent(admin, text("common.boolean-usage", "label", "setlobby"));
        assertSent(admin, text("common.boolean-usage", "label", "setworldspawn"));
        // Invalid words are rejected before anything is stored.
        assertFalse(yml("config.yml").contains("lobby.location"));
        assertFalse(yml("locations/spawns.yml").contains("world"));
        server.command(alice, "/setlobby");
        server.command(alice, "/setworldspawn");
        assertSent(alice, text("common.no-permission", "permission", "backbone.setlobby"));
        assertSent(alice, text("common.no-permission", "permission", "backbone.setworldspawn"));
        for (String line : new String[]{"lobby", "setlobby", "spawn", "setworldspawn"}) {
            console().clear();
            server.consoleCommand(line);
            assertSent(console(), text("common.player-only"));
        }
        server.command(admin, "/setworldspawn");
        assertSent(admin, text("spawn.set.success", "world", "world"));
        // The default of true means the assertion passes only if false is actually stored.
        assertFalse(yml("locations/spawns.yml").getBoolean("world.spawn-on-join-world", true));
        server.tp(admin, "lobbyworld", 1, 1, 1);
        server.command(admin, "/setlobby");
        // After the restart, the lobby saved in lobbyworld gets the same not-set message as no
        // lobby at all.
        restart();
        alice = server.join("alice");
        server.command(alice, "/lobby");
        assertSent(alice, text("lobby.not-set"));
    }
}
