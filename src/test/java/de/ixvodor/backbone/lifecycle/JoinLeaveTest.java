/*
 * Checks the configured join and leave broadcasts, their placeholders and the fallback to the
 * server's own text, and who is left out of them. Also checks that a quit drops /r targets, and
 * where players land on join, on a world change and on respawn. Config values set through
 * DataManager.setConfig take effect at the next event, with no reload in between. Positions are
 * compared as the world-and-coordinates strings that at() returns.
 */
package de.ixvodor.backbone.lifecycle;

import de.ixvodor.backbone.ServerTest;
import de.ixvodor.backbone.util.DataManager;
import org.bukkit.Location;
import org.junit.jupiter.api.Test;
import standin.StandInPlayer;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

class JoinLeaveTest extends ServerTest {

    @Test
    void joinAndLeaveUseTheConfiguredTexts() {
        StandInPlayer admin = server.join("admin", true), alice = server.join("alice");
        // The default texts carry the [Backbone] prefix and the player's name.
        assertSent(admin, "[Backbone] alice joined the server!");
        server.consoleCommand("setprefix alice &6[VIP]");
        server.quit(alice);
        assertSent(admin, "[Backbone] alice left the server!");
        // {playerPrefix} takes alice's &6[VIP], {online} counts admin and alice as 2, and {prefix}
        // is the plugin's own prefix.
        DataManager.setConfig("server.join", "{playerPrefix} &e{playername} joined, {online} online {prefix}");
        alice = server.join("alice");
        assertSent(admin, "[VIP] alice joined, 2 online [Backbone]");
        // The joining player gets the broadcast too.
        assertSent(alice, "[VIP] alice joined, 2 online [Backbone]");
        // An empty text leaves the server's own message.
        DataManager.setConfig("server.join", "");
        DataManager.setConfig("server.leave", "");
        // bob joins and quits at once, under the server's own texts.
        server.quit(server.join("bob"));
        assertSent(admin, "bob joined the game");
        assertSent(admin, "bob left the game");
    }

    @Test
    void hiddenPlayersAndPlayersInSetupAreLeftOut() {
        StandInPlayer admin = server.join("admin", true), mod = server.join("mod", true), alice = server.join("alice");
        // The hidden mod quits, rejoins without the true flag and is then kicked.
        server.command(mod, "/hide");
        server.quit(mod);
        mod = server.join("mod");
        server.kick(mod, "bye");
        // alice gets no join or leave line about the hidden mod; the lambda builds the failure
        // message only when it is needed.
        assertFalse(alice.getMessages().stream().anyMatch(l -> l.contains("mod ")), () -> alice.getMessages().toString());
        // admin sees both leaves of the hidden mod, the quit and the kick.
        assertEquals(2, admin.getMessages().stream().filter(l -> l.contains("mod left the server!")).count());
        assertSent(admin, "[Backbone] mod joined the server!");
        assertSent(console(), "[Backbone] mod left the server!");
        // After /backbone setup, admin gets no join or leave lines at all, while alice still does.
        server.command(admin, "/backbone setup");
        admin.getMessages().clear();
        server.quit(server.join("bob"));
        assertSent(alice, "[Backbone] bob joined the server!");
        server.kick(alice, "bye");
        assertSent(console(), "alice left the server!");
        assertFalse(admin.getMessages().stream().anyMatch(l -> l.contains("bob") || l.contains("alice")), () -> admin.getMessages().toString());
    }

    @Test
    void quitDropsReplyLinks() {
        StandInPlayer admin = server.join("admin", true), alice = server.join("alice");
        server.command(alice, "/msg admin hi");
        server.quit(alice);
        server.join("alice");
        // alice is back online, but her quit erased the reply link, so admin has no one to answer.
        server.command(admin, "/r hello");
        assertSent(admin, text("reply.no-target"));
    }

    @Test
    void lobbyTeleportOnJoin() {
        StandInPlayer admin = server.join("admin", true);
        server.tp(admin, "lobby", 10.5, 70, -3.25);
        // Stores the admin's exact position, fractions included, as the lobby.
        server.command(admin, "/setlobby true");
        assertEquals("lobby 10.5 70.0 -3.25", at(server.join("alice")));
        DataManager.setConfig("lobby.enabled", false);
        // With the lobby off, joins go to the world spawn at 0.5 64 0.5.
        assertEquals("world 0.5 64.0 0.5", at(server.join("bob")));
        DataManager.setConfig("lobby.enabled", true);
        // A lobby in a world that is not loaded is no lobby.
        DataManager.setConfig("lobby.location.world", "gone");
        assertEquals("world 0.5 64.0 0.5", at(server.join("carl")));
    }

    @Test
    void worldChangeUsesThatWorldsSpawn() {
        StandInPlayer admin = server.join("admin", true), alice = server.join("alice");
        server.tp(admin, "nether", 1, 2, 3);
        // The nether spawn is stored with yes; the end spawn below is stored without an argument.
        server.command(admin, "/setworldspawn yes");
        server.tp(admin, "end", 5, 60, 5);
        server.command(admin, "/setworldspawn");
        server.tp(alice, "nether", 100, 64, 100);
        // Entering the nether redirects to its stored spawn, while entering the end keeps the
        // requested point, matching the end spawn stored without yes.
        assertEquals("nether 1.0 2.0 3.0", at(alice));
        server.tp(alice, "end", 40, 64, 40);
        assertEquals("end 40.0 64.0 40.0", at(alice));
        DataManager.setConfig("spawn.enabled", false);
        server.tp(alice, "nether", 7, 7, 7);
        // With spawns off, entering the nether no longer redirects.
        assertEquals("nether 7.0 7.0 7.0", at(alice));
    }

    @Test
    void respawnAtTheExactStoredSpawnUnlessSpawnsAreOffAndKickLeaveText() {
        StandInPlayer admin = server.join("admin", true), alice = server.join("alice");
        admin.teleport(new Location(server.getWorld("world"), 12.7, 65, -4.3, 90f, 0f));
        server.command(admin, "/setworldspawn false");
        server.respawn(alice);
        // Respawning keeps the stored fractions and the yaw of 90.
        assertEquals("world 12.7 65.0 -4.3", at(alice));
        assertEquals(90f, alice.getLocation().getYaw());
        DataManager.setConfig("spawn.enabled", false);
        server.respawn(alice);
        // With spawns off, the respawn point is the centre of the block holding 12.7, 65, -4.3:
        // floor gives 12 and -5, and adding 0.5 gives 12.5 and -4.5.
        assertEquals("world 12.5 65.0 -4.5", at(alice));
        server.kick(alice, "Please behave");
        // A kick gets the same configured leave text as a quit.
        assertSent(admin, "[Backbone] alice left the server!");
    }
}
