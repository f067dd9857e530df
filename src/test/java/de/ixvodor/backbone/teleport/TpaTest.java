/*
 * Checks teleport requests: sending with /tpa, accepting or denying through the buttons and alias
 * commands, expiry after a minute, refusal of invalid targets and replacement of an older request.
 * Pending requests live in a static map keyed by target UUID, so each test uses a target that no
 * other test uses. The age helper reaches into that map by reflection and shifts a request's
 * creation time instead of waiting.
 */
package de.ixvodor.backbone.teleport;

import de.ixvodor.backbone.ServerTest;
import de.ixvodor.backbone.commands.teleport.TpaManager;
import de.ixvodor.backbone.commands.teleport.TpaRequest;
import org.junit.jupiter.api.Test;
import standin.StandInPlayer;

import java.lang.reflect.Field;
import java.util.Map;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

/** TpaManager keeps requests in a static map across tests, so each test asks a target of its own. */
class TpaTest extends ServerTest {

    /** Moves the pending request for the target back in time (it expires by the wall clock, after 60 s). */
    private static void age(StandInPlayer target, long millis) throws Exception {
        Field pending = TpaManager.class.getDeclaredField("pendingRequests");
        pending.setAccessible(true);
        // The map is keyed by target UUID, so only that target's current request is aged; without
        // a pending request the lookup returns null and setLong throws.
        Object request = ((Map<?, ?>) pending.get(null)).get(target.getUniqueId());
        Field created = TpaRequest.class.getDeclaredField("createdAt");
        created.setAccessible(true);
        // Subtracting moves createdAt into the past: with 61_000 the request is 61 s old and past
        // the 60 s limit, while with 59_000 it is still valid.
        created.setLong(request, created.getLong(request) - millis);
    }

    @Test
    void acceptButtonBringsRequesterToTarget() {
        StandInPlayer alice = server.join("alice"), bob = server.join("bob");
        server.tp(bob, "nether", 5, 6, 7);
        // The target name is matched ignoring case, and the confirmation shows the real name bob.
        server.command(alice, "/tpa BOB");
        assertSent(alice, text("tpa.sent", "player", "bob"));
        assertSent(bob, text("tpa.request.line1", "player", "alice"));
        // The two buttons render on one line, with a click action each.
        assertSent(bob, "[ACCEPT]     [DENY] <click: /tpa accept> <click: /tpa deny>");
        server.command(bob, "/tpa accept");
        assertEquals("nether 5.0 6.0 7.0", at(alice));
        assertSent(bob, text("tpa.accepted-target", "player", "alice"));
        assertSent(alice, text("tpa.accepted-requester", "player", "bob"));
    }

    @Test
    void denyButtonAndCommandsRefuseTheRequest() {
        StandInPlayer alice = server.join("alice"), carl = server.join("carl");
        // Each deny route gets a fresh request, and messages are cleared after every round so the
        // next round's checks see only their own output.
        for (String deny : new String[]{"/tpa deny", "/tpdeny"}) {
            server.command(alice, "/tpa carl");
            assertSent(carl, "<click: /tpa deny>");
            server.command(carl, deny);
            assertSent(carl, text("tpa.denied-target", "player", "alice"));
            assertSent(alice, text("tpa.denied-requester", "player", "carl"));
            alice.getMessages().clear();
            carl.getMessages().clear();
        }
        // Both requests were denied, so nothing is pending and alice never moved.
        server.command(carl, "/tpaccept");
        assertSent(carl, text("tpa.no-pending"));
        assertEquals("world", alice.getLocation().getWorld().getName());
    }

    @Test
    void requestsExpireAfterAMinute() throws Exception {
        StandInPlayer alice = server.join("alice"), dora = server.join("dora");
        server.tp(dora, "nether", 1, 1, 1);
        server.command(alice, "/tpa dora");
        age(dora, 61_000);
        server.command(dora, "/tpaccept");
        assertSent(dora, text("tpa.no-pending"));
        assertEquals("world", alice.getLocation().getWorld().getName());
        server.command(alice, "/tpa dora");
        age(dora, 61_000);
        alice.getMessages().clear();
        server.command(dora, "/tpa deny");
        assertSent(dora, text("tpa.no-pending"));
        // An expired request denied this way sends nothing to the requester.
        assertFalse(alice.getMessages().stream().anyMatch(l -> l.contains(text("tpa.denied-requester", "player", "dora"))));
        server.command(alice, "/tpa dora");
        age(dora, 59_000);
        // yes is accepted as an accept word.
        server.command(dora, "/tpa yes");
        assertEquals("nether 1.0 1.0 1.0", at(alice));
    }

    @Test
    void refusesBadRequestsAndKeepsOnlyTheLatest() {
        StandInPlayer alice = server.join("alice"), admin = server.join("admin", true), eve = server.join("eve"), finn = server.join("finn");
        server.command(alice, "/tpa");
        assertSent(alice, text("tpa.usage", "label", "tpa"));
        server.command(alice, "/tpa ALICE");
        assertSent(alice, text("tpa.self-error"));
        server.command(alice, "/tpa nobody");
        assertSent(alice, text("common.player-not-online", "player", "nobody"));
        server.command(admin, "/hide");
        // A hidden player is reported as not online, just like an unknown name.
        server.command(alice, "/tpa admin");
        assertSent(alice, text("common.player-not-online", "player", "admin"));
        server.consoleCommand("tpa eve");
        server.consoleCommand("tpaccept");
        assertSent(console(), text("common.player-only"));
        server.tp(eve, "nether", 2, 2, 2);
        server.command(alice, "/tpa eve");
        // finn's request replaces alice's, so accepting moves only finn.
        server.command(finn, "/tpa eve");
        server.command(eve, "/tpa ja");
        assertEquals("nether 2.0 2.0 2.0", at(finn));
        assertEquals("world", alice.getLocation().getWorld().getName());
        server.command(alice, "/tpa eve");
        // Once the requester has left, the first accept reports them offline and drops the
        // request, so the second accept finds none pending.
        server.quit(alice);
        server.command(eve, "/tpaccept");
        assertSent(eve, text("tpa.requester-offline"));
        server.command(eve, "/tpaccept");
        assertSent(eve, text("tpa.no-pending"));
    }
}
