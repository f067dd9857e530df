/*
 * Exercises /ban, /unban, /mute and /unmute, together with the login and chat checks that enforce
 * them. Results are read back from automod/playerdata.yml, keyed by the offline UUID of each name.
 * Because players who never joined are punished by name alone, keys come from
 * StandInServer.offlineUuid rather than from a session. Helpers derive a stored length as until
 * minus the start stamp, and push a stored end into the past so timed punishments can be tested
 * without waiting. Commands come either from an admin player or from the console.
 */
package de.ixvodor.backbone.moderation;

import de.ixvodor.backbone.ServerTest;
import de.ixvodor.backbone.util.DataManager;
import org.bukkit.configuration.file.YamlConfiguration;
import org.junit.jupiter.api.Test;
import standin.StandInPlayer;
import standin.StandInServer;

import java.util.List;
import java.util.Map;
import java.util.UUID;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

class BanMuteTest extends ServerTest {

    /**
     * Stored stamps are in milliseconds, so expected lengths are built from this.
     */
    private static final long MINUTE = 60_000L;

    private static String id(String name) {
        // This is the top-level key for a name, and it also works for names that never joined.
        return StandInServer.offlineUuid(name).toString();
    }

    /** Length of the stored ban or mute ("ban"/"muted"), from its start to its end. */
    private long length(String name, String section, String at) {
        YamlConfiguration y = yml("automod/playerdata.yml");
        // Example: a 1h30m ban stores an until 5400000 ms after banned-at. Permanent entries store
        // -1, so this length has no meaning for them.
        return y.getLong(id(name) + "." + section + ".until") - y.getLong(id(name) + "." + section + "." + at);
    }

    /** As if the stored end of a timed ban or mute had just passed. */
    private void expire(String name, String section) {
        // One millisecond before now, so the next check sees the punishment as over. The start
        // stamp is left untouched.
        DataManager.set("automod", "playerdata.yml", id(name) + "." + section + ".until", System.currentTimeMillis() - 1);
    }

    private static void assertAbout(long expected, long actual) {
        // Start and end are both taken from the clock when the command runs, so a one-second
        // tolerance absorbs the time the test takes. The failure text is built lazily.
        assertTrue(Math.abs(expected - actual) < 1000, () -> "expected about " + expected + " but was " + actual);
    }

    @Test
    void banKicksAnOnlinePlayerForAWhileAndAnUnknownNameForever() {
        StandInPlayer admin = server.join("admin", true), alice = server.join("alice");
        // "1h30m" is read as the duration, and the remaining words become the reason.
        server.command(admin, "/ban alice 1h30m griefing at spawn");
        assertNull(server.getPlayerExact("alice"));
        assertSent(alice, "griefing at spawn");
        // Formatting uses the singular hour key for 1 and the plural minute key for 30.
        assertSent(admin, text("punish.ban.success", "player", "alice", "duration", "1 " + text("duration.hour-singular")
                + ", 30 " + text("duration.minute-plural"), "reason", "griefing at spawn"));
        // Steve_99 never joined. "perm" gives a permanent ban, and with nothing after it the
        // no-reason text is used.
        server.command(admin, "/ban Steve_99 perm");
        assertSent(admin, text("punish.ban.success", "player", "Steve_99", "duration", text("common.permanent"), "reason", text("common.no-reason")));
        YamlConfiguration y = yml("automod/playerdata.yml");
        assertAbout(90 * MINUTE, length("alice", "ban", "banned-at"));
        assertEquals("admin", y.getString(id("alice") + ".ban.banned-by"));
        assertEquals(-1, y.getLong(id("Steve_99") + ".ban.until"));
        // The name is stored so that bans can also be matched by name at login.
        assertEquals("Steve_99", y.getString(id("Steve_99") + ".ban.name"));
        assertEquals("BAN", y.getMapList(id("Steve_99") + ".history").get(0).get("action"));
    }

    @Test
    void bannedPlayersAreRefusedUntilATimedBanEnds() {
        server.consoleCommand("ban bob 1m cheating");
        // No duration and no reason, so carl's ban is permanent.
        server.consoleCommand("ban carl");
        assertNull(server.join("bob"));
        // A refused login shows up as this console line, followed by the kick screen that includes
        // the reason.
        assertSent(server.getOutput(), "[bob] kicked: ");
        assertSent(server.getOutput(), "cheating");
        expire("bob", "ban");
        assertNotNull(server.join("bob"));
        // Once the expired ban is noticed at login, it is also marked inactive in the file.
        assertFalse(yml("automod/playerdata.yml").getBoolean(id("bob") + ".ban.active"));
        assertNull(server.join("carl"));
    }

    @Test
    void unbanLiftsBansByNameOrUuidAndResetsStrikes() {
        StandInPlayer admin = server.join("admin", true);
        server.join("alice");
        server.command(admin, "/ban alice 1d");
        server.command(admin, "/ban Steve_99 spam");
        DataManager.set("automod", "playerdata.yml", id("alice") + ".strikes", 6);
        // Upper-case input must still find alice's ban.
        server.command(admin, "/unban ALICE");
        // The raw UUID string works as a target too, and the reply uses the stored name.
        server.command(admin, "/unban " + id("Steve_99"));
        assertSent(admin, text("punish.unban.success", "player", "alice"));
        assertSent(admin, text("punish.unban.success", "player", "Steve_99"));
        YamlConfiguration y = yml("automod/playerdata.yml");
        assertFalse(y.getBoolean(id("alice") + ".ban.active"));
        // Unbanning also resets the strike count of 6 back to 0.
        assertEquals(0, y.getInt(id("alice") + ".strikes"));
        List<Map<?, ?>> history = y.getMapList(id("Steve_99") + ".history");
        assertEquals("UNBAN", history.get(history.size() - 1).get("action"));
        assertEquals("admin", history.get(history.size() - 1).get("by"));
        assertNotNull(server.join("alice"));
    }

    @Test
    void muteTellsAnOnlinePlayerAndStoresTimedAndPermanentMutes() {
        StandInPlayer admin = server.join("admin", true), alice = server.join("alice");
        server.command(admin, "/mute alice 30m caps");
        server.command(admin, "/mute Ghost_7 perm ads");
        // The supplier prints her messages only when the check fails.
        assertTrue(alice.getMessages().stream().anyMatch(m -> m.contains("admin") && m.contains("caps")), alice.getMessages()::toString);
        assertSent(admin, text("punish.mute.success", "player", "alice", "duration", "30 " + text("duration.minute-plural"), "reason", "caps"));
        assertSent(admin, text("punish.mute.success", "player", "Ghost_7", "duration", text("common.permanent"), "reason", "ads"));
        YamlConfiguration y = yml("automod/playerdata.yml");
        assertAbout(30 * MINUTE, length("alice", "mute", "muted-at"));
        assertEquals("admin", y.getString(id("alice") + ".mute.muted-by"));
        assertEquals(-1, y.getLong(id("Ghost_7") + ".mute.until"));
        assertEquals("MUTE", y.getMapList(id("Ghost_7") + ".history").get(0).get("action"));
    }

    @Test
    void unmuteLiftsMutesAndNamesPlayersThatNeverJoined() {
        StandInPlayer admin = server.join("admin", true), alice = server.join("alice");
        server.command(admin, "/mute alice 1h");
        server.command(admin, "/mute Ghost_7");
        server.command(admin, "/unmute alice");
        server.command(admin, "/unmute Ghost_7");
        // The unmuted player is told who lifted the mute.
        assertSent(alice, text("punish.unmute.target", "sender", "admin"));
        assertSent(admin, text("punish.unmute.success", "player", "alice"));
        assertSent(admin, text("punish.unmute.success", "player", "Ghost_7"));
        assertFalse(yml("automod/playerdata.yml").getBoolean(id("Ghost_7") + ".mute.active"));
        // After the unmute her chat goes out again.
        assertFalse(server.chat(alice, "hello again").isCancelled());
    }

    @Test
    void mutedPlayersCannotChatOrWhisperAndCannotBeWhisperedUntilTheMuteEnds() {
        StandInPlayer alice = server.join("alice"), bob = server.join("bob");
        server.consoleCommand("mute alice perm");
        String muted = text("automod.messages.chat-muted", "until", text("common.permanent"));
        bob.getMessages().clear();
        assertTrue(server.chat(alice, "hello everyone").isCancelled());
        server.command(alice, "/msg bob hi");
        // Both the chat line and the whisper are refused with the same message, so her last two
        // messages are identical.
        assertEquals(List.of(muted, muted), alice.getMessages().subList(alice.getMessages().size() - 2, alice.getMessages().size()));
        assertEquals(List.of(), bob.getMessages());
        // Whispers to a muted player are refused for both player and console senders.
        server.command(bob, "/msg alice hi");
        server.consoleCommand("msg alice hi");
        assertSent(bob, text("msg.target-muted"));
        assertSent(console(), text("msg.target-muted"));
        // A timed mute ends by itself.
        server.consoleCommand("mute bob 1m");
        // The mute is expired through the file rather than by waiting a minute.
        expire("bob", "mute");
        assertFalse(server.chat(bob, "hi").isCancelled());
        assertFalse(yml("automod/playerdata.yml").getBoolean(id("bob") + ".mute.active"));
    }

    @Test
    void durationsParseUnitsClampAndOtherWordsStartTheReason() {
        String days = " " + text("duration.day-plural");
        server.consoleCommand("ban aa_1 1w2d");
        // Units are case-insensitive: 1H30M is 90 minutes, just like 1h30m.
        server.consoleCommand("ban aa_2 1H30M loud");
        // Oversized numbers are clamped to 36500 days, as is the 100000w mute below (700000 days).
        server.consoleCommand("ban aa_3 99999999999999999999d");
        // Only the first word is parsed as a duration, so "30m" becomes the reason and the ban
        // lasts 60 minutes.
        server.consoleCommand("ban aa_4 1h 30m");
        // "30x" is not a duration, so the whole text is the reason and the ban is permanent.
        server.consoleCommand("ban aa_5 30x spam");
        server.consoleCommand("mute aa_6 100000w");
        // 1w2d is 7 + 2 = 9 days.
        assertSent(console(), text("punish.ban.success", "player", "aa_1", "duration", "9" + days, "reason", text("common.no-reason")));
        assertAbout(9 * 24 * 60 * MINUTE, length("aa_1", "ban", "banned-at"));
        assertAbout(90 * MINUTE, length("aa_2", "ban", "banned-at"));
        // About 100 years at most, whatever the number.
        assertSent(console(), text("punish.ban.success", "player", "aa_3", "duration", "36500" + days, "reason", text("common.no-reason")));
        assertAbout(36500 * 24 * 60 * MINUTE, length("aa_3", "ban", "banned-at"));
        assertAbout(36500 * 24 * 60 * MINUTE, length("aa_6", "mute", "muted-at"));
        assertEquals("30m", yml("automod/playerdata.yml").getString(id("aa_4") + ".ban.reason"));
        assertAbout(60 * MINUTE, length("aa_4", "ban", "banned-at"));
        assertEquals(-1, yml("automod/playerdata.yml").getLong(id("aa_5") + ".ban.until"));
        assertEquals("30x spam", yml("automod/playerdata.yml").getString(id("aa_5") + ".ban.reason"));
        // Zero-length durations are refused, and nothing at all is stored for that name.
        server.consoleCommand("ban aa_7 0d0h");
        server.consoleCommand("mute aa_7 0s");
        assertSent(console(), text("punish.ban.duration-zero"));
        assertSent(console(), text("punish.mute.duration-zero"));
        assertFalse(yml("automod/playerdata.yml").contains(id("aa_7")));
    }

    @Test
    void namesResolveToOfflineUuidsAndStoredBanNames() {
        StandInPlayer admin = server.join("admin", true);
        // Neither "bad-name!" nor "ab" is accepted as a player name, so nothing is punished.
        server.command(admin, "/ban bad-name!");
        server.command(admin, "/mute ab");
        assertSent(admin, text("common.player-not-found", "player", "bad-name!"));
        assertSent(admin, text("common.player-not-found", "player", "ab"));
        // Unmuting an invalid name reports "not muted" rather than "not found".
        server.command(admin, "/unmute bad-name!");
        assertSent(admin, text("punish.unmute.not-muted"));
        server.command(admin, "/mute Ghost_7");
        StandInPlayer ghost = server.join("Ghost_7");
        // A mute stored before the first join applies once that player joins.
        assertTrue(server.chat(ghost, "hi").isCancelled());
        // A ban stored under another UUID still matches by name at login.
        String other = UUID.randomUUID().toString();
        DataManager.set("automod", "playerdata.yml", other + ".ban.active", true);
        DataManager.set("automod", "playerdata.yml", other + ".ban.name", "Carol");
        DataManager.set("automod", "playerdata.yml", other + ".ban.until", -1);
        // The stored name "Carol" matches the login "carol" regardless of case, even under another
        // UUID.
        assertNull(server.join("carol"));
        server.command(admin, "/unban carol");
        // The reply uses the stored spelling of the name, not the typed one.
        assertSent(admin, text("punish.unban.success", "player", "Carol"));
        assertNotNull(server.join("carol"));
    }

    @Test
    void punishCommandsRefuseMistakesAndStoreNothing() {
        StandInPlayer admin = server.join("admin", true), alice = server.join("alice");
        // Bare commands print their usage; /mute also shows its example lines.
        server.command(admin, "/ban");
        server.command(admin, "/mute");
        assertSent(admin, text("punish.ban.usage", "label", "ban"));
        assertSent(admin, text("punish.mute.example-1", "label", "mute"));
        // Punishing yourself is refused for both commands.
        server.command(admin, "/ban admin 1d");
        server.command(admin, "/mute admin");
        assertSent(admin, text("punish.ban.self-error"));
        assertSent(admin, text("punish.mute.self-error"));
        // Lifting a punishment that does not exist is refused, and /unban without a target prints
        // usage.
        server.command(admin, "/unban alice");
        server.command(admin, "/unmute alice");
        server.command(admin, "/unban");
        assertSent(admin, text("punish.unban.not-banned"));
        assertSent(admin, text("punish.unmute.not-muted"));
        assertSent(admin, text("punish.unban.usage", "label", "unban"));
        // A player without the permission is refused every punishment command.
        for (String line : new String[]{"/ban admin", "/mute admin", "/unban admin", "/unmute admin"}) {
            alice.getMessages().clear();
            server.command(alice, line);
            assertSent(alice, text("common.no-permission-plain"));
        }
        // None of the refused commands may create an entry for either player.
        assertFalse(yml("automod/playerdata.yml").contains(id("admin")));
        assertFalse(yml("automod/playerdata.yml").contains(id("alice")));
    }
}
