/*
 * Covers the home commands end to end: setting, teleporting to, listing and deleting named homes,
 * plus the per-player limit and its bypass, the world blacklist and reserved names. Results are
 * checked through the player's position via at and through sent messages, including click actions.
 * The homes helper also reads the section keyed by the player's UUID in locations/homes.yml. Names
 * are stored lowercase, so lookups and deletions typed in any case hit the same entry.
 */
package de.ixvodor.backbone.teleport;

import de.ixvodor.backbone.ServerTest;
import de.ixvodor.backbone.util.DataManager;
import org.junit.jupiter.api.Test;
import standin.StandInPlayer;

import java.util.List;
import java.util.Set;

import static org.junit.jupiter.api.Assertions.assertEquals;

class HomeTest extends ServerTest {

    private Set<String> homes(StandInPlayer p) {
        var section = yml("locations/homes.yml").getConfigurationSection(p.getUniqueId().toString());
        // A player without homes has no section, so null maps to an empty set; getKeys(false)
        // returns only home names, not their coordinate keys.
        return section == null ? Set.of() : section.getKeys(false);
    }

    private void setHomes(StandInPlayer p, String... names) {
        for (String name : names) server.command(p, "/sethome " + name);
    }

    @Test
    void teleportsHomeAndListsHomes() {
        StandInPlayer alice = server.join("alice");
        server.tp(alice, "nether", 1, 2, 3);
        server.command(alice, "/sethome Base");
        server.tp(alice, "world", 5, 5, 5);
        // With a single home, /home without a name teleports straight to it.
        server.command(alice, "/home");
        assertEquals("nether 1.0 2.0 3.0", at(alice));
        assertSent(alice, text("home.teleported", "home", "base"));
        server.command(alice, "/homes");
        // The list shows the lowercase stored names, with one click action per home.
        assertSent(alice, "» base <click: /home base>");
        server.command(alice, "/sethome farm");
        alice.getMessages().clear();
        // With two homes, /home without a name lists them instead of teleporting.
        server.command(alice, "/home");
        assertSent(alice, "» base, farm <click: /home base> <click: /home farm>");
        server.command(alice, "/home FARM");
        assertEquals("nether 1.0 2.0 3.0", at(alice));
        // The confirmation echoes FARM as typed, although the lookup matched the stored farm.
        assertSent(alice, text("home.teleported", "home", "FARM"));
    }

    @Test
    void setsOverwritesAndDeletesHomes() {
        StandInPlayer alice = server.join("alice");
        // /sethome without a name stores a home called default.
        server.command(alice, "/sethome");
        server.tp(alice, "world", 7, 8, 9);
        server.command(alice, "/sethome My.Base");
        // A dot in the name is refused; in a YAML path a dot would split the home into nested
        // keys.
        assertSent(alice, text("home.set.reserved-name", "home", "My.Base"));
        setHomes(alice, "Base", "mine");
        assertEquals(Set.of("default", "base", "mine"), homes(alice));
        assertEquals(7.0, yml("locations/homes.yml").getDouble(alice.getUniqueId() + ".base.x"));
        // With three homes, /delhome without a name removes default.
        server.command(alice, "/delhome");
        assertSent(alice, text("home.del.success", "home", "default"));
        server.command(alice, "/delhome MINE");
        assertEquals(Set.of("base"), homes(alice));
        // With only base left, /delhome without a name deletes that one.
        server.command(alice, "/delhome");
        assertSent(alice, text("home.del.success", "home", "base"));
        assertEquals(Set.of(), homes(alice));
    }

    @Test
    void limitCountsOnlyNewNamesAndCanBeBypassed() {
        StandInPlayer alice = server.join("alice"), admin = server.join("admin", true), bob = server.join("bob");
        // The sixth new name f is refused at the limit of 5, while re-setting A succeeds because
        // it overwrites a and the count stays 5.
        setHomes(alice, "a", "b", "c", "d", "e", "f");
        assertSent(alice, text("home.set.limit-reached", "limit", "5"));
        server.command(alice, "/sethome A");
        assertSent(alice, text("home.set.success", "home", "A"));
        assertEquals(5, homes(alice).size());
        // The admin, and bob through backbone.home.unlimited, can each save six homes.
        setHomes(admin, "a", "b", "c", "d", "e", "f");
        assertEquals(6, homes(admin).size());
        bob.addAttachment(plugin).setPermission("backbone.home.unlimited", true);
        setHomes(bob, "a", "b", "c", "d", "e", "f");
        assertEquals(6, homes(bob).size());
        // A max-homes of 0 lifts the limit: f and g both save, taking alice from 5 to 7 homes.
        DataManager.setConfig("homes.max-homes", 0);
        setHomes(alice, "f", "g");
        assertEquals(7, homes(alice).size());
    }

    @Test
    void blacklistedWorldBlocksHomes() {
        StandInPlayer alice = server.join("alice"), admin = server.join("admin", true);
        server.tp(alice, "nether", 1, 2, 3);
        server.tp(admin, "nether", 4, 5, 6);
        setHomes(alice, "farm");
        setHomes(admin, "farm");
        // blacklistworld without an argument adds the sender's current world and writes it to
        // homes.disabled-worlds.
        server.command(admin, "/home blacklistworld");
        assertSent(admin, text("home.blacklist.added", "world", "nether"));
        assertEquals(List.of("nether"), yml("config.yml").getStringList("homes.disabled-worlds"));
        server.command(alice, "/sethome cave");
        assertSent(alice, text("home.set.world-blacklisted", "world", "nether"));
        server.tp(alice, "world");
        // Teleporting to an existing home in a blacklisted world is refused with the same message,
        // and alice stays in world.
        server.command(alice, "/home");
        assertSent(alice, text("home.set.world-blacklisted", "world", "nether"));
        assertEquals("world", alice.getLocation().getWorld().getName());
        server.tp(admin, "world");
        // The admin still reaches a home in the blacklisted world.
        server.command(admin, "/home farm");
        assertEquals("nether 4.0 5.0 6.0", at(admin));
        server.command(alice, "/home blacklistworld NETHER");
        assertSent(alice, text("common.no-permission", "permission", "backbone.home.blacklist"));
        server.consoleCommand("home blacklistworld");
        assertSent(console(), text("home.blacklist.usage"));
        // Removal matches the stored nether ignoring case and echoes the name as typed.
        server.consoleCommand("home blacklistworld NETHER");
        assertSent(console(), text("home.blacklist.removed", "world", "NETHER"));
        server.command(alice, "/home");
        assertEquals("nether 1.0 2.0 3.0", at(alice));
    }

    @Test
    void refusesReservedNamesAndMissingHomes() throws Exception {
        StandInPlayer alice = server.join("alice");
        alice.getMessages().clear();
        server.command(alice, "/home");
        server.command(alice, "/home nope");
        // The message list must hold exactly these two prefixed lines, so neither command may send
        // anything else.
        assertEquals(List.of("[Backbone] " + text("home.empty"), "[Backbone] " + text("home.not-found", "home", "nope")), alice.getMessages());
        server.command(alice, "/sethome BLACKLISTWORLD");
        assertSent(alice, text("home.set.reserved-name", "home", "BLACKLISTWORLD"));
        setHomes(alice, "a", "b");
        // With two homes, /delhome needs a name and prints its usage.
        server.command(alice, "/delhome");
        assertSent(alice, text("home.del.usage", "label", "delhome"));
        server.command(alice, "/delhome nope");
        // A missing home is answered with not-found followed by the list of existing homes.
        server.command(alice, "/home nope");
        assertSent(alice, text("home.not-found", "home", "nope"));
        assertSent(alice, "» a, b <click: /home a> <click: /home b>");
        assertEquals(Set.of("a", "b"), homes(alice));
        server.consoleCommand("homes");
        assertSent(console(), text("common.player-only"));
        server.tp(alice, "nether", 1, 2, 3);
        setHomes(alice, "c");
        // After the restart the home in nether is reported as world-unavailable, and the player
        // stays in world.
        restart();
        alice = server.join("alice");
        server.command(alice, "/home c");
        assertSent(alice, text("home.world-unavailable"));
        assertEquals("world", alice.getLocation().getWorld().getName());
    }
}
