/*
 * Checks maintenance mode from both sides: the on, off, toggle, status and message subcommands,
 * and their effects on online players, logins, the kick text and the ping MOTD. The persistent
 * switch is read back from config.yml through stored(). A session message set with "maintenance
 * message" is held in memory only and outranks both the configured and the language kick texts.
 * Players holding the node directly or through a rank stay online and may still log in.
 */
package de.ixvodor.backbone.lifecycle;

import de.ixvodor.backbone.ServerTest;
import de.ixvodor.backbone.util.DataManager;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import standin.StandInPlayer;

import java.util.List;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

class MaintenanceTest extends ServerTest {

    /**
     * Reads the switch straight from config.yml, so the tests check what was stored and not only
     * the state in memory.
     */
    private boolean stored() {
        return yml("config.yml").getBoolean("server.maintenance");
    }

    /** The session message is static (outlives a reload), so no test may leave one behind. */
    @AfterEach
    void resetSessionMessage() {
        server.consoleCommand("maintenance message reset");
    }

    @Test
    void switchingOnKicksPlayersWithoutPermissionAndOffTellsAdmins() {
        StandInPlayer admin = server.join("admin", true), alice = server.join("alice"), bob = server.join("bob");
        // Switching on from the console stores the flag and at once kicks both players without
        // permission.
        server.consoleCommand("maintenance on");
        assertTrue(stored());
        assertFalse(alice.isOnline() || bob.isOnline());
        assertTrue(admin.isOnline());
        // Only the first line of the default kick text follows "kicked: ", hence the split on the
        // newline.
        assertSent(alice, "kicked: " + text("maintenance.default-kick-message").split("\n")[0]);
        String enabled = text("maintenance.broadcast-enabled", "sender", "CONSOLE",
                "kicked_info", text("maintenance.broadcast-kicked-info", "count", "2"));
        assertSent(admin, enabled);
        assertSent(console(), enabled);
        server.command(admin, "/maintenance off");
        assertFalse(stored());
        assertSent(admin, text("maintenance.broadcast-disabled", "sender", "admin"));
    }

    @Test
    void statusAndOneOffMessage() {
        StandInPlayer alice = server.join("alice");
        // The doubled backslash reaches the plugin as a backslash and n, which it turns into a
        // line break, as the two kick lines below show.
        server.consoleCommand("maintenance message &cBack at six\\n&7see you");
        assertSent(console(), text("maintenance.message-set"));
        // The reload in between shows that the message survives it.
        server.consoleCommand("backbone reload");
        server.consoleCommand("maintenance status");
        assertSent(console(), text("maintenance.status", "status", text("common.disabled")));
        assertSent(console(), text("maintenance.session-message-info", "message", "Back at six"));
        server.consoleCommand("maintenance on");
        // These are the last two lines alice got; the kick prefix sits on the first line only.
        assertEquals(List.of("kicked: Back at six", "see you"), alice.getMessages().subList(alice.getMessages().size() - 2, alice.getMessages().size()));
        // Memory only: the configured text is untouched.
        assertTrue(((String) config("server.maintenance-message")).contains("maintenance mode"));
        server.consoleCommand("maintenance message reset");
        server.consoleCommand("maintenance message");
        assertSent(console(), text("maintenance.message-reset"));
        // After the reset, the bare subcommand shows the configured default message.
        assertSent(console(), text("maintenance.current-default-message", "message", "The server is currently in maintenance mode!"));
    }

    @Test
    void loginIsRefusedDuringMaintenanceUnlessPermitted() {
        server.consoleCommand("maintenance on");
        // join returns null when the login is refused, and the refusal is logged under the
        // player's name.
        assertNull(server.join("carol"));
        assertSent(server.getOutput(), "[carol] kicked: The server is currently in maintenance mode!");
        // The admin joined with the true flag may still log in.
        assertNotNull(server.join("admin", true));
        server.consoleCommand("maintenance off");
        assertNotNull(server.join("carol"));
    }

    @Test
    void pingShowsNormalOrMaintenanceMotd() {
        DataManager.setConfig("server.motd.normal", "&aWelcome\\n&7Survival");
        // & codes become § and the escaped \n becomes a real newline.
        assertEquals("§aWelcome\n§7Survival", server.ping().getMotd());
        server.consoleCommand("maintenance on");
        // The default maintenance MOTD has two lines.
        assertEquals("§cThe server is currently in maintenance mode!\n§7We will be back soon!", server.ping().getMotd());
    }

    @Test
    void mistakesChangeNothing() {
        StandInPlayer admin = server.join("admin", true), alice = server.join("alice");
        server.command(alice, "/maintenance on");
        assertSent(alice, text("common.no-permission", "permission", "backbone.maintenance"));
        // Without permission there are no suggestions; admin gets the five subcommands in this
        // order.
        assertEquals(List.of(), server.tabComplete(alice, "/maintenance "));
        assertEquals(List.of("on", "off", "toggle", "status", "message"), server.tabComplete(admin, "/maintenance "));
        server.command(admin, "/maintenance off");
        assertSent(admin, text("maintenance.already-disabled"));
        server.command(admin, "/maintenance foo");
        assertSent(admin, text("maintenance.usage", "label", "maintenance"));
        // The refused and mistyped calls changed neither the switch nor alice.
        assertFalse(stored());
        assertTrue(alice.isOnline());
        // A bare /maintenance switches the mode on, which the following "on" then reports as
        // already enabled.
        server.command(admin, "/maintenance");
        server.command(admin, "/maintenance on");
        assertSent(admin, text("maintenance.already-enabled"));
        server.command(admin, "/maintenance toggle");
        // toggle switches it back off.
        assertFalse(stored());
        // "reset" with more words is a message, not a reset.
        server.command(admin, "/maintenance message reset now");
        server.command(admin, "/maintenance message");
        // The bare subcommand then reports the two words as the session message.
        assertSent(admin, text("maintenance.current-session-message", "message", "reset now"));
    }

    @Test
    void kickTextPriorityAndLineBreaks() {
        DataManager.setConfig("server.maintenance-message", "&cClosed\\n&7for repairs");
        server.consoleCommand("maintenance on");
        assertNull(server.join("a1"));
        // The second line of the configured two-line text reaches the output as a line of its own.
        assertSent(server.getOutput(), "[a1] for repairs");
        // A blank configured text falls back to the language text; a session message beats both.
        DataManager.setConfig("server.maintenance-message", "");
        assertNull(server.join("a2"));
        // This is a line of the language kick text.
        assertSent(server.getOutput(), "[a2] Please try again later.");
        server.consoleCommand("maintenance message &eBack soon");
        assertNull(server.join("a3"));
        // The session message wins over the configured and language texts.
        assertSent(server.getOutput(), "[a3] kicked: Back soon");
    }

    @Test
    void rankAndPlayerNodesLetPlayersStayAndLogIn() {
        enableRanks();
        server.consoleCommand("rank create guest Guest &7");
        server.consoleCommand("rank create mod Mod &b");
        server.consoleCommand("rank perm add mod backbone.maintance");
        StandInPlayer alice = server.join("alice"), bob = server.join("bob"), dave = server.join("dave");
        // alice gets the mod rank and the node it carries, bob gets a node on his own player
        // entry, and dave gets nothing.
        server.consoleCommand("setrank alice mod");
        server.consoleCommand("rank player bob addperm backbone.maintenance");
        server.consoleCommand("maintenance on");
        // Turning maintenance on keeps alice and bob online and kicks dave.
        assertTrue(alice.isOnline() && bob.isOnline());
        assertFalse(dave.isOnline());
        server.quit(alice);
        server.quit(bob);
        // The same holds at login: both nodes admit their players, and dave is refused.
        assertNotNull(server.join("alice"));
        assertNotNull(server.join("bob"));
        assertNull(server.join("dave"));
    }

    @Test
    void motdCentringSecondLineHexAndChangeSwitch() {
        DataManager.setConfig("server.motd.normal", "<center>&6&lMy Server\\n&7Survival </c>");
        DataManager.setConfig("server.motd.maintenance.text", "&#FF5500Closed");
        // "My Server" is 52 px + 9 bold px: (270 - 61) / 2 = 104 px = 26 spaces; "Survival " is 45 px: 28 spaces.
        assertEquals(" ".repeat(26) + "§6§lMy Server\n" + " ".repeat(28) + "§7Survival ", server.ping().getMotd());
        server.consoleCommand("maintenance on");
        // A hex colour &#RRGGBB becomes §x followed by each digit as its own § code, in lower
        // case.
        assertEquals("§x§f§f§5§5§0§0Closed", server.ping().getMotd());
        DataManager.setConfig("server.motd.maintenance.change", false);
        // With change off, maintenance leaves the MOTD alone and the centred normal text keeps
        // being shown.
        assertTrue(server.ping().getMotd().endsWith("§6§lMy Server\n" + " ".repeat(28) + "§7Survival "));
    }
}
