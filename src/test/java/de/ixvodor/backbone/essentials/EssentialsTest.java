/*
 * Drives the game mode, flight, hide, time and weather commands as an admin, an unprivileged
 * player and the console. Each test checks both the resulting player or world state and the
 * language-keyed messages each side receives. mode() resolves a mode's localized name so that
 * expected texts match what the plugin inserts. The hidden state is written to playerdata.yml and
 * checked again after restart(), so it must outlive a restart. Time and weather act on the world
 * the sender stands in, while the console has to name a world.
 */
package de.ixvodor.backbone.essentials;

import de.ixvodor.backbone.ServerTest;
import de.ixvodor.backbone.util.Lang;
import org.bukkit.GameMode;
import org.bukkit.World;
import org.junit.jupiter.api.Test;
import standin.StandInPlayer;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

/** J63-J66: game modes, flight, hiding, time and weather. */
class EssentialsTest extends ServerTest {

    /**
     * Looks up the display text under gamemode.mode.<name>, the value that fills the mode
     * placeholder of the gamemode messages.
     */
    private static String mode(String name) {
        return Lang.get("gamemode.mode." + name);
    }

    @Test
    void gamemodeAndShortcutsSetTheMode() {
        // admin, joined with the true flag, passes the permission checks that alice fails later in
        // these tests.
        StandInPlayer admin = server.join("admin", true), alice = server.join("alice");
        // The number 2 selects ADVENTURE; the target and the sender each get their own message.
        server.command(admin, "/gamemode 2 alice");
        assertEquals(GameMode.ADVENTURE, alice.getGameMode());
        assertSent(alice, text("gamemode.changed-target", "sender", "admin", "mode", mode("adventure")));
        assertSent(admin, text("gamemode.changed-sender", "player", "alice", "mode", mode("adventure")));
        // A shortcut without a name acts on the sender and sends the changed-self text.
        server.command(admin, "/creative");
        assertEquals(GameMode.CREATIVE, admin.getGameMode());
        assertSent(admin, text("gamemode.changed-self", "mode", mode("creative")));
    }

    @Test
    void gamemodeNamesAndMistakes() {
        StandInPlayer admin = server.join("admin", true), alice = server.join("alice");
        // One name for each mode the job test leaves out, in any case, German names too.
        for (String[] c : new String[][]{{"SP", "SPECTATOR"}, {"kreativ", "CREATIVE"}, {"überleben", "SURVIVAL"}}) {
            // c[0] is the typed name and c[1] the enum constant it must yield; the typed name
            // doubles as the assertion message.
            server.command(admin, "/gamemode " + c[0] + " alice");
            assertEquals(GameMode.valueOf(c[1]), alice.getGameMode(), c[0]);
        }
        // The mode is checked before the player, and nothing changes on a mistake.
        server.command(admin, "/gamemode 4 Nobody");
        // 4 is no mode, so the error about the mode is reported and Nobody is never looked up.
        assertSent(admin, text("gamemode.unknown-mode", "mode", "4"));
        assertSent(admin, text("gamemode.valid-modes"));
        server.command(admin, "/spectator Nobody");
        // With a valid mode, the missing player is reported as not online.
        assertSent(admin, text("common.player-not-online", "player", "Nobody"));
        server.command(admin, "/gamemode");
        assertSent(admin, text("gamemode.usage", "label", "gamemode"));
        server.consoleCommand("gamemode c");
        // The console, which has no mode of its own, gets a usage text that echoes the mode it
        // typed.
        assertSent(server.getOutput(), text("gamemode.usage-console", "label", "gamemode", "mode", "c"));
        server.consoleCommand("survival");
        // A shortcut without a name needs a player sender.
        assertSent(server.getOutput(), text("common.player-only"));
        server.command(alice, "/adventure");
        assertSent(alice, text("common.no-permission", "permission", "backbone.gamemode"));
        // alice is still SURVIVAL from the last loop round, so the refused /adventure changed
        // nothing.
        assertEquals(GameMode.SURVIVAL, alice.getGameMode());
    }

    @Test
    void flyTogglesFlightAndStopsFlying() {
        StandInPlayer admin = server.join("admin", true), alice = server.join("alice");
        server.command(admin, "/fly alice");
        // /fly on another player toggles allowFlight, here from false to true.
        assertTrue(alice.getAllowFlight());
        assertSent(alice, text("fly.changed-target", "sender", "admin", "state", Lang.get("common.enabled")));
        alice.setFlying(true);
        server.command(admin, "/fly alice");
        // Turning flight off also ends the current flight, so alice is not left hovering.
        assertFalse(alice.getAllowFlight() || alice.isFlying());
        assertSent(admin, text("fly.changed-sender", "player", "alice", "state", Lang.get("common.disabled")));
        server.command(alice, "/fly");
        assertSent(alice, text("common.no-permission", "permission", "backbone.fly"));
        server.consoleCommand("fly");
        assertSent(server.getOutput(), text("common.player-only"));
    }

    @Test
    void hiddenPlayerStaysHiddenAcrossRestart() throws Exception {
        StandInPlayer admin = server.join("admin", true), alice = server.join("alice");
        server.command(admin, "/hide");
        assertSent(admin, text("hide.changed-self", "state", Lang.get("common.enabled")));
        assertFalse(alice.canSee(admin));
        // The flag is stored under the player's UUID, which is what lets it be reapplied after the
        // restart below.
        assertTrue(yml("playerdata.yml").getBoolean(admin.getUniqueId() + ".hidden"));
        server.command(alice, "/msg admin hi");
        // To others a hidden player looks absent: messaging him reports him as not found.
        assertSent(alice, text("common.player-not-found", "player", "admin"));
        // Two players are online but the ping counts one, leaving the hidden admin out.
        assertEquals(1, server.ping().getNumPlayers());

        restart();
        alice = server.join("alice");
        // alice joins first, so the hiding also has to reach a viewer who is already online when
        // admin joins.
        admin = server.join("admin");
        assertFalse(alice.canSee(admin));
        server.command(admin, "/hide");
        assertTrue(alice.canSee(admin));
        // Unhiding deletes the key instead of storing false.
        assertFalse(yml("playerdata.yml").contains(admin.getUniqueId() + ".hidden"));
        server.command(alice, "/hide admin");
        assertSent(alice, text("common.no-permission", "permission", "backbone.hide"));
    }

    @Test
    void timeAndWeatherActOnTheSendersWorld() {
        StandInPlayer admin = server.join("admin", true);
        World world = server.getWorld("world");
        server.command(admin, "/night");
        // Night is tick 13000 and sunrise 23000, both set on the world the admin stands in.
        assertEquals(13000, world.getTime());
        assertSent(admin, text("time.set", "time", Lang.get("time.night"), "world", "world"));
        server.command(admin, "/sunrise");
        assertEquals(23000, world.getTime());
        server.tp(admin, "nether");
        server.command(admin, "/storm");
        World nether = server.getWorld("nether");
        // /storm sets rain and thunder in the nether only; the overworld stays clear.
        assertTrue(nether.hasStorm() && nether.isThundering());
        assertFalse(world.hasStorm());
        server.command(admin, "/rain");
        // /rain keeps the storm but ends the thunder.
        assertTrue(nether.hasStorm() && !nether.isThundering());
        // The console names the world.
        server.consoleCommand("sun nether");
        assertFalse(nether.hasStorm());
        server.consoleCommand("day");
        // Without a world name the console gets the world usage text.
        assertSent(server.getOutput(), text("common.world-usage", "label", "day"));
        server.consoleCommand("sunset Nowhere");
        assertSent(server.getOutput(), text("common.world-not-found", "world", "Nowhere"));
        // The failed console calls left the overworld at the 23000 that /sunrise set.
        assertEquals(23000, world.getTime());
    }
}
