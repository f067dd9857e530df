/*
 * Checks the prefix and name-colour commands end to end: the chat feedback text, the raw value
 * stored in playerdata.yml and the rendered player-list name. Ops set values for themselves and
 * others; the later tests use a rank that grants plain players only the own-value nodes, to cover
 * staff-title blocking, inherited rank prefixes and input checks.
 */
package de.ixvodor.backbone.chat;

import de.ixvodor.backbone.ServerTest;
import org.junit.jupiter.api.Test;
import standin.StandInPlayer;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

class PrefixTest extends ServerTest {

    /**
     * Reads the raw &-code value from playerdata.yml under the player's UUID; null when the field
     * is unset.
     */
    private String stored(StandInPlayer p, String field) {
        return yml("playerdata.yml").getString(p.getUniqueId() + "." + field);
    }

    /** A rank that gives plain players the own-prefix and own-colour nodes (both op by default). */
    private void memberRank() {
        enableRanks();
        // The rank's &7[Member] prefix and &7 name colour show up in list names below.
        server.consoleCommand("rank create member Member &7 &7[Member]");
        server.consoleCommand("rank perm add member backbone.prefix");
        server.consoleCommand("rank perm add member backbone.namecolor");
    }

    @Test
    void setsAndShowsPrefixes() {
        StandInPlayer admin = server.join("admin", true), bob = server.join("bob");
        server.command(admin, "/setprefix bob &b[Helper] Pro");
        // With a single argument the whole text is the sender's own prefix.
        server.command(admin, "/setprefix &4[Owner]");
        assertSent(admin, text("prefix_cmd.set.success-sender", "player", "bob", "formatted_prefix", "[Helper] Pro", "raw_prefix", "&b[Helper] Pro"));
        assertSent(bob, text("prefix_cmd.set.success-target", "sender", "admin", "formatted_prefix", "[Helper] Pro", "raw_prefix", "&b[Helper] Pro"));
        assertSent(admin, text("prefix_cmd.set.success-self", "formatted_prefix", "[Owner]", "raw_prefix", "&4[Owner]"));
        assertEquals("&b[Helper] Pro", stored(bob, "prefix"));
        // List names are the translated prefix, §r, a space, then the name and §r.
        assertEquals("§b[Helper] Pro§r bob§r", bob.getPlayerListName());
        assertEquals("§4[Owner]§r admin§r", admin.getPlayerListName());
        server.command(admin, "/prefix");
        server.consoleCommand("prefix bob");
        assertSent(admin, text("prefix_cmd.current-self", "formatted_prefix", "[Owner]", "code", "&4[Owner]"));
        assertSent(console(), text("prefix_cmd.current-other", "player", "bob", "formatted_prefix", "[Helper] Pro", "code", "&b[Helper] Pro"));
    }

    @Test
    void removesCustomPrefixes() {
        StandInPlayer admin = server.join("admin", true), bob = server.join("bob");
        server.consoleCommand("setprefix admin &4[Owner]");
        server.consoleCommand("setprefix bob &e[Gamer]");
        server.command(admin, "/removeprefix");
        server.command(admin, "/removeprefix bob");
        assertSent(admin, text("prefix_cmd.remove.success-self"));
        assertSent(admin, text("prefix_cmd.remove.success-sender", "player", "bob"));
        assertSent(bob, text("prefix_cmd.remove.success-target", "sender", "admin"));
        assertNull(stored(bob, "prefix"));
        // With no prefix left the space goes too, leaving just the name and §r.
        assertEquals("bob§r", bob.getPlayerListName());
    }

    @Test
    void setsAndShowsNameColours() {
        StandInPlayer admin = server.join("admin", true), bob = server.join("bob");
        // Only colour and format codes are kept and joined: the word bold? is dropped, giving
        // &#FF5500&l.
        server.command(admin, "/setnamecolor admin &#FF5500 bold? &l");
        server.command(admin, "/setnamecolor bob &c &o");
        assertSent(admin, text("namecolor.set.success-self", "formatted_name", "admin", "code", "&#FF5500&l"));
        assertSent(bob, text("namecolor.set.success-target", "sender", "admin", "formatted_name", "bob", "code", "&c&o"));
        assertEquals("&#FF5500&l", stored(admin, "namecolor"));
        // The hex code becomes the §x form with one lower-case §-digit pair per hex digit,
        // followed by §l for bold.
        assertEquals("§x§f§f§5§5§0§0§ladmin§r", admin.getPlayerListName());
        server.command(admin, "/namecolor bob");
        assertSent(admin, text("namecolor.current-other", "player", "bob", "formatted_name", "bob", "code", "&c&o"));
    }

    @Test
    void removesNameColours() {
        StandInPlayer admin = server.join("admin", true), bob = server.join("bob");
        server.consoleCommand("setnamecolor bob &a");
        server.consoleCommand("setnamecolor admin &b");
        server.command(admin, "/removenamecolor bob");
        server.command(admin, "/removenamecolor");
        assertSent(admin, text("namecolor.remove.success-sender", "player", "bob"));
        assertSent(bob, text("namecolor.remove.success-target", "sender", "admin"));
        assertSent(admin, text("namecolor.remove.success-self"));
        assertNull(stored(bob, "namecolor"));
        server.command(admin, "/removenamecolor bob");
        // Removing a colour that is already gone reports none-other rather than success.
        assertSent(admin, text("namecolor.remove.none-other", "player", "bob"));
    }

    @Test
    void staffTitlesAreForAdminsOnly() {
        memberRank();
        StandInPlayer admin = server.join("admin", true), alice = server.join("alice");
        // Each pair is an input and the title it is blocked as: brackets, spaces, case and colour
        // codes inside the word do not hide it.
        for (String[] c : new String[][]{{"&c[Admin]", "Admin"}, {"&4[ mod ] guy", "Mod"}, {"&cA&#00FF00dmin", "Admin"}}) {
            alice.getMessages().clear();
            server.command(alice, "/setprefix " + c[0]);
            assertSent(alice, text("prefix_cmd.set.blocked-staff-title", "title", c[1]));
        }
        assertNull(stored(alice, "prefix"));
        // Only whole words count; without the others node every word is the own prefix.
        server.command(alice, "/setprefix &#FF0000Teamleader");
        // Teamleader contains no blocked title as a whole word, so it is stored.
        assertEquals("&#FF0000Teamleader", stored(alice, "prefix"));
        server.command(alice, "/setprefix bob [VIP]");
        assertEquals("bob [VIP]", stored(alice, "prefix"));
        server.command(admin, "/setprefix alice &c[Admin]");
        // An op may give anyone a staff title.
        assertEquals("&c[Admin]", stored(alice, "prefix"));
    }

    @Test
    void rankPrefixIsShownButCannotBeRemoved() {
        memberRank();
        StandInPlayer alice = server.join("alice");
        server.command(alice, "/prefix");
        // A player with no own prefix is shown the rank prefix as current.
        assertSent(alice, text("prefix_cmd.current-self", "formatted_prefix", "[Member]", "code", "&7[Member]"));
        server.command(alice, "/removeprefix");
        assertSent(alice, text("prefix_cmd.remove.inherited"));
        server.command(alice, "/setprefix &e[Gamer]");
        // An own prefix replaces the rank's, while the rank's &7 name colour stays.
        assertEquals("§e[Gamer]§r §7alice§r", alice.getPlayerListName());
        server.command(alice, "/removeprefix");
        // Removing the own prefix falls back to the rank prefix.
        assertEquals("§7[Member]§r §7alice§r", alice.getPlayerListName());
    }

    @Test
    void colourInputIsCheckedAndOnlyCodesAreKept() {
        memberRank();
        StandInPlayer admin = server.join("admin", true), alice = server.join("alice");
        // A hex code with too few digits is rejected as invalid.
        server.command(alice, "/setnamecolor &#FF55");
        assertSent(alice, text("namecolor.set.invalid-code"));
        // Without the others node two words with no code name an unknown player; with a code they are the own colour.
        server.command(alice, "/setnamecolor admin green");
        assertSent(alice, text("common.player-not-found", "player", "admin"));
        server.command(alice, "/setnamecolor admin &A");
        assertEquals("&A", stored(alice, "namecolor"));
        // The code is stored as typed, &A, yet renders as §a.
        assertEquals("§7[Member]§r §aalice§r", alice.getPlayerListName());
        server.command(admin, "/setnamecolor");
        // An op giving no argument at all is shown the code-list usage.
        assertSent(admin, text("namecolor.set.usage-codes"));
        server.command(admin, "/setnamecolor Nobody &a");
        assertSent(admin, text("common.player-not-found", "player", "Nobody"));
        server.consoleCommand("namecolor");
        assertSent(console(), text("namecolor.usage-console", "label", "namecolor"));
        server.command(alice, "/namecolor admin");
        // Viewing another player's colour needs the others node, which the member rank does not
        // grant.
        assertSent(alice, text("common.no-permission", "permission", "backbone.namecolor.others"));
        server.command(alice, "/removenamecolor");
        server.command(alice, "/removenamecolor");
        // The first removal succeeds; the second finds nothing left.
        assertSent(alice, text("namecolor.remove.none-self"));
    }
}
