/*
 * Feeds chat lines and whispers through AutoMod and checks three things: what is held back, what
 * the speaker is told, and what lands in automod/playerdata.yml. Before each test alice joins, and
 * the helpers read or overwrite her strike count in that file directly. flagged resets her strikes
 * and her message log before each single line, so every table row is judged as a first offence.
 * Config switches are flipped through DataManager partway through a test, so later assertions
 * depend on the switches set before them.
 */
package de.ixvodor.backbone.moderation;

import de.ixvodor.backbone.ServerTest;
import de.ixvodor.backbone.util.DataManager;
import org.bukkit.configuration.file.YamlConfiguration;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import standin.StandInPlayer;

import java.util.List;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

class AutoModTest extends ServerTest {

    /**
     * Replaced before every test by joinAlice, and reassigned inside the escalation test after her
     * kick so later chat goes to the new session.
     */
    private StandInPlayer alice;

    @BeforeEach
    void joinAlice() {
        alice = server.join("alice");
    }

    private int strikes() {
        // Read from disk on every call; getInt gives 0 for a missing key, so "never flagged" and
        // "zero strikes" look the same.
        return yml("automod/playerdata.yml").getInt(alice.getUniqueId() + ".strikes");
    }

    private void setStrikes(int strikes) {
        DataManager.set("automod", "playerdata.yml", alice.getUniqueId() + ".strikes", strikes);
    }

    private String lastSent(StandInPlayer p) {
        // Throws on an empty message list, so call it only after something was sent to the player.
        return p.getMessages().get(p.getMessages().size() - 1);
    }

    /** AutoMod's reason for one chat line of a player with no strikes yet; "" when the line went out. */
    private String flagged(String line) {
        // Without the reset, earlier rows would raise the count and could turn the expected
        // warning into a harsher action with a different reply.
        setStrikes(0);
        // Cleared so that lastSent returns the reply to this line rather than a leftover message.
        alice.getMessages().clear();
        return server.chat(alice, line).isCancelled() ? lastSent(alice) : "";
    }

    private void assertFlags(Object[][] cases) {
        for (Object[] c : cases) {
            String got = flagged((String) c[0]);
            if (c[1].equals("")) assertEquals("", got, (String) c[0]);
            else assertTrue(got.endsWith(text((String) c[1], (String[]) c[2])), c[0] + " -> " + got);
        }
    }

    private static String[] word(String word) {
        // Placeholder pair for text(): the key "word" followed by the word the filter should
        // report.
        return new String[]{"word", word};
    }

    @Test
    void flaggedChatIsHeldBackAndWarnedCleanChatGoesOut() {
        // Bob joins so the test can show that a held-back line never reaches other players.
        StandInPlayer bob = server.join("bob");
        assertFalse(server.chat(alice, "hello world").isCancelled());
        bob.getMessages().clear();
        assertTrue(server.chat(alice, "what the f.u.c.k").isCancelled());
        assertTrue(lastSent(alice).endsWith(text("automod.filter.word.obfuscated", "word", "fuck")));
        assertEquals(List.of(), bob.getMessages());
        assertEquals(1, strikes());
        assertEquals("WARN", yml("automod/playerdata.yml").getMapList(alice.getUniqueId() + ".history").get(0).get("action"));
    }

    @Test
    void strikesEscalateFromWarnToMuteKickAndBan() {
        server.chat(alice, "you b1tch");
        server.chat(alice, "you b1tch");
        assertEquals(2, strikes());
        server.chat(alice, "you b1tch");
        YamlConfiguration y = yml("automod/playerdata.yml");
        String mute = alice.getUniqueId() + ".mute.";
        assertEquals("AutoMod", y.getString(mute + "muted-by"));
        // The mute length is until minus muted-at, which should be 900000 ms (15 minutes),
        // allowing up to one second of clock drift between the two stamps.
        assertTrue(Math.abs(y.getLong(mute + "until") - y.getLong(mute + "muted-at") - 900_000L) < 1000);
        // While muted, lines are refused before the filter, so the count stays.
        server.chat(alice, "you b1tch");
        assertEquals(3, strikes());
        server.consoleCommand("unmute alice");
        // After the unmute, the count is set to 4 so the next flag is strike 5, which this test
        // expects to kick.
        setStrikes(4);
        server.chat(alice, "visit example.com");
        // The test advances one tick before checking that she is gone, so the kick is only
        // expected after a tick.
        server.tick(1);
        assertNull(server.getPlayerExact("alice"));
        assertSent(alice, text("automod.filter.ad.domain"));
        alice = server.join("alice");
        // Set to 7 so the IP line becomes strike 8, which matches the "strikes", "8" placeholder
        // in the ban reason below.
        setStrikes(7);
        server.chat(alice, "spam at 12.34.56.78");
        server.tick(1);
        // Output is cleared so the following assertions only see what the refused login printed.
        server.getOutput().clear();
        assertNull(server.join("alice"));
        // The automatic ban screen opens with the AutoMod prefix; the manual one names who banned.
        assertSent(server.getOutput(), "[alice] kicked: [AutoMod]");
        assertSent(server.getOutput(), text("automod.reason.ban-threshold", "strikes", "8", "description", text("automod.filter.ad.ip")));
        y = yml("automod/playerdata.yml");
        // An until of -1 marks the automatic ban as permanent.
        assertEquals(-1, y.getLong(alice.getUniqueId() + ".ban.until"));
        assertEquals("AutoMod", y.getString(alice.getUniqueId() + ".ban.banned-by"));
        List<Object> actions = y.getMapList(alice.getUniqueId() + ".history").stream().map(m -> (Object) m.get("action")).toList();
        // The setStrikes jumps leave no history entries. Only real actions appear: two warnings,
        // the mute, the console unmute, the kick and the ban.
        assertEquals(List.of("WARN", "WARN", "MUTE", "UNMUTE", "KICK", "BAN"), actions);
    }

    @Test
    void whisperStrikesBypassAndUnknownActions() {
        StandInPlayer admin = server.join("admin", true), bob = server.join("bob");
        // Maps strike level 1 to an action name the plugin has no handler for.
        DataManager.set("automod", "config.yml", "settings.chat.strikes.1.action", "JAIL");
        alice.getMessages().clear();
        bob.getMessages().clear();
        server.command(alice, "/msg bob visit example.com");
        server.command(alice, "/msg bob visit example.com");
        // No action for the count: nothing is said, nothing delivered, but the strikes are kept.
        assertEquals(2, strikes());
        assertEquals(List.of(), alice.getMessages());
        assertEquals(List.of(), bob.getMessages());
        // The admin joined with the true flag is not filtered, and no strikes key is created for
        // them at all.
        assertFalse(server.chat(admin, "what the fuck").isCancelled());
        assertFalse(yml("automod/playerdata.yml").contains(admin.getUniqueId() + ".strikes"));
        // With scanning switched off, even a line caught directly by the word filter goes out.
        DataManager.set("automod", "config.yml", "settings.chat.scan", false);
        assertEquals("", flagged("what the fuck"));
    }

    @Test
    void wordFilterFindsDisguisedWordsButNotHarmlessOnes() {
        // The harmless rows hold a listed word once spaces are dropped or inside a longer word,
        // for example "a bit chatty" (bit ch), "skys" (kys) and "class" (ass), and all of them
        // must pass.
        assertFlags(new Object[][]{
                {"fück", "automod.filter.word.direct", word("fuck")},
                {"fuuuuck", "automod.filter.word.obfuscated", word("fuck")},
                {"you b1tch", "automod.filter.word.obfuscated", word("bitch")},
                {"f u c k", "automod.filter.word.obfuscated", word("fuck")},
                {"a s s h o l e", "automod.filter.word.obfuscated", word("asshole")},
                {"f u u c k", "automod.filter.word.obfuscated", word("fuck")},
                {"k.y.s", "automod.filter.word.direct", word("kys")},
                {"bastart", "automod.filter.word.typo", new String[]{"token", "bastart", "word", "bastard"}},
                {"a bit chatty", "", null},
                {"the skys are blue", "", null},
                {"that hurt", "", null},
                {"this is the class", "", null},
        });
    }

    @Test
    void advertisingFilterFollowsItsSwitches() {
        Object[][] blocked = {
                {"join discord.gg/abc123", "automod.filter.ad.discord", new String[0]},
                {"visit example.com now", "automod.filter.ad.domain", new String[0]},
                {"play on 12.34.56.78:25565", "automod.filter.ad.ip", new String[0]},
                {"running version 1.20.4", "", null},
        };
        assertFlags(blocked);
        // Only the invite switch is turned off here; the domain and IP switches stay on for the
        // next two checks.
        DataManager.set("automod", "config.yml", "settings.chat.block-discord-invites", false);
        // An allowed invite is not caught again as a domain, while other domains still are.
        assertEquals("", flagged("join discord.gg/abc123"));
        assertTrue(flagged("visit example.com now").endsWith(text("automod.filter.ad.domain")));
        // With all three switches off, every row passes, including the version number that was
        // never flagged.
        DataManager.set("automod", "config.yml", "settings.chat.block-domains", false);
        DataManager.set("automod", "config.yml", "settings.chat.block-ips", false);
        for (Object[] c : blocked) assertEquals("", flagged((String) c[0]), (String) c[0]);
    }

    @Test
    void spamFilterStrikesOnlyLongFloodsAndShouting() {
        // Ten capitals pass, so neither rule fires on short lines. The shouted line that is
        // flagged has 45 characters (36 letters), while the one that passes has 39 (30 letters).
        // Both are 100% capitals, so only the length decides.
        assertFlags(new Object[][]{
                {"AAAAAAAAAA", "", null},
                {"a".repeat(40), "automod.filter.spam.flood", new String[0]},
                {"WHY ARE YOU ALL SO LOUD IN HERE TODAY FRIENDS", "automod.filter.spam.caps", new String[]{"percent", "100"}},
                {"WHY ARE YOU ALL SO LOUD IN HERE TODAY F", "", null},
        });
        // The last flagged call reset the count and its line passed, so a strike here would mean a
        // passing line had counted.
        assertEquals(0, strikes());
    }
}
