/*
 * Drives the chat setup wizard as one operator and checks what each answer does. An answer can be
 * a clicked button command, a typed /backbone setup _input, or plain chat, and each is validated,
 * written to config.yml or a data file, and followed by the next question. Every test gets a fresh
 * admin from joinAdmin and begins either at the start (/backbone setup) or at a named chapter
 * through start. Loops that rerun a chapter end each pass with "stop", so the next pass opens a
 * new session. The last tests check the rules around a session: only one at a time, chat and
 * private messages kept away from its player, and chapter names offered by tab completion in both
 * languages.
 */
package de.ixvodor.backbone.core;

import org.bukkit.configuration.file.YamlConfiguration;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import standin.StandInPlayer;

import java.util.List;
import java.util.Map;

import static org.junit.jupiter.api.Assertions.*;

/** The chat setup wizard: started, jumped into, answered by button, command and chat, stopped (J04-J07). */
class SetupWizardTest extends CoreTest {

    /**
     * Literal text rather than a language key, matched as is against the lines of both operators
     * when a second session is refused.
     */
    private static final String BUSY = "Another admin is currently running the setup wizard!";
    private StandInPlayer admin;

    @BeforeEach
    void joinAdmin() {
        admin = server.join("admin", true);
    }

    /**
     * The chapter word is passed on unchecked, so tests also use it for stop, ignore, unknown
     * names, German names and numbers.
     */
    private void start(String chapter) {
        server.command(admin, "/backbone setup " + chapter);
    }

    /**
     * Counts every received line containing the text, so repeated refusals can be told apart, e.g.
     * three rejected balances give 3.
     */
    private long count(String text) {
        return admin.getMessages().stream().filter(l -> l.contains(text)).count();
    }

    @Test
    void answeredByButtonCommandAndChatThenStopped() {
        server.command(admin, "/backbone setup");
        assertSent(admin, text("setup.started-banner"));
        assertSent(admin, text("setup.ch1_1.question"));
        // The language question offers English as a button; clicking checks the button exists and
        // then runs its command.
        click(admin, "/backbone setup _input English");
        assertSent(admin, text("setup.ch1_1.saved-en"));
        assertSent(admin, text("setup.ch2_1.question"));
        // "maybe" is neither yes nor no, so the question is asked again after the common yes/no
        // warning.
        say(admin, "maybe");
        assertSent(admin, text("setup.common.invalid-yes-no"));
        server.command(admin, "/backbone setup _input no");
        assertSent(admin, text("setup.ch2_1.saved-no"));
        assertEquals(false, config("scoreboard.enabled"));
        // A typed "stop" ends the session without marking the setup completed, and later _input
        // answers find no session.
        say(admin, "stop");
        assertSent(admin, text("setup.stopped"));
        assertEquals(false, config("server.backbone.setup-completed"));
        server.command(admin, "/backbone setup _input yes");
        assertSent(admin, text("setup.not-active"));
    }

    @Test
    void germanChaptersOneToThreeCreateTheDefaultRank() {
        server.command(admin, "/backbone setup");
        // An unknown language name is refused and the question stays open.
        say(admin, "Klingon");
        assertSent(admin, text("setup.ch1_1.invalid"));
        say(admin, "deutsch");
        assertEquals("deutsch.lang", config("server.backbone.language"));
        assertSent(admin, german("setup.ch1_1.saved-de"));
        // Right after answering deutsch, /backbone already answers in German, so the language
        // switch needs no reload.
        server.command(admin, "/backbone");
        assertSent(admin, german("backbone.help.header"));
        // Answering ja here writes German default values, seen in the server name and the example
        // scoreboard's name.
        say(admin, "ja");
        assertEquals("Mein Minecraft Server", config("server.name"));
        assertEquals("Beispiel Scoreboard", yml("scoreboards/example.yml").get("name"));
        // "VIP+" fails the rank-name rule; "pink" fails the colour rule in both languages, while
        // "blau" is accepted.
        say(admin, "nein", "ja", "VIP+");
        assertSent(admin, german("setup.ch3_2_1.invalid"));
        say(admin, "Größter Fan", "&8[&aFan&8]", "pink");
        assertSent(admin, german("setup.ch3_2_3.invalid"));
        say(admin, "blau", "weiter", "ja");
        YamlConfiguration ranks = yml("ranks.yml");
        // The rank key comes from the name: "Größter Fan" becomes groesster_fan, while name and
        // prefix are stored as typed and the colour as a § code.
        assertEquals("Größter Fan", ranks.get("groesster_fan.name"));
        assertEquals("&8[&aFan&8]", ranks.get("groesster_fan.prefix"));
        assertEquals("§9", ranks.get("groesster_fan.color"));
        assertEquals("groesster_fan", config("ranks.default-rank"));
        assertEquals(true, config("ranks.buy.enabled"));
        assertTrue(server.command(admin, "/rank list"));
    }

    @Test
    void chaptersFourToSevenSwitchModulesAndStoreEconomyAndLobby() {
        start("automod");
        // The answers cross from one chapter into the next without a new start, so one session
        // walks on through later chapters; -5 is refused as a starting balance.
        say(admin, "nein", "nein", "ja", "ja", "-5");
        assertEquals(false, yml("automod/config.yml").get("settings.enabled"));
        assertEquals(false, yml("automod/config.yml").get("settings.chat.scan"));
        assertSent(admin, text("setup.ch6_2.invalid"));
        click(admin, "/backbone setup _input 5000");
        // "Dollars" is refused as currency symbol, "€" is then accepted; "banana" is refused at
        // the lobby question that follows.
        say(admin, "Dollars");
        assertSent(admin, text("setup.ch6_3.invalid"));
        say(admin, "€", "nein", "ja", "ja", "ja", "banana");
        assertSent(admin, text("setup.ch7_5.invalid"));
        // _here takes the player's current position, so z = -3 comes back as -3.0 in
        // lobby.location.
        server.tp(admin, "world", 10, 70, -3);
        say(admin, "_here", "nein");
        assertSent(admin, text("setup.ch8.title"));
        YamlConfiguration cfg = yml("config.yml");
        assertEquals(false, cfg.get("essentials.enabled"));
        assertEquals(true, cfg.get("chat.private-messages"));
        assertEquals(5000.0, cfg.get("economy.starting-balance"));
        assertEquals("€", cfg.get("economy.currency-symbol"));
        assertEquals(false, cfg.get("warps.enabled"));
        assertEquals(true, cfg.get("lobby.teleport-on-join"));
        assertEquals(-3.0, cfg.get("lobby.location.z"));
        assertEquals(false, cfg.get("spawn.enabled"));
        // Commands of modules switched off during the wizard now fail, while the economy command
        // still runs.
        assertFalse(server.command(admin, "/gamemode 1"));
        assertFalse(server.command(admin, "/spawn"));
        assertTrue(server.command(admin, "/money"));
    }

    @Test
    void chaptersEightToTenFinishTheSetup() {
        start("motd");
        // The backslash and n are stored as the two characters typed, not turned into a line
        // break.
        say(admin, "&aHello\\n&7World");
        assertEquals("&aHello\\n&7World", config("server.motd.normal"));
        say(admin, "&e{playername} is here", "no", "turbo");
        // The preview fills {playername} with the answering player's name.
        assertSent(admin, text("setup.ch9_1.saved", "preview", "admin is here"));
        assertSent(admin, text("setup.ch9_2.kept"));
        assertSent(admin, text("setup.ch10.invalid"));
        assertEquals(false, config("server.backbone.setup-completed"));
        // Clicking the light button both stores LIGHT and marks the setup completed, which the
        // refused "turbo" did not.
        click(admin, "/backbone setup _input _light");
        assertEquals("LIGHT", config("performance.ram-mode"));
        assertEquals(true, config("server.backbone.setup-completed"));
        assertSent(admin, text("setup.completed.header"));
        // The join message set in the wizard greets a newly joined player with that player's name.
        assertSent(server.join("bob"), "bob is here");
    }

    @Test
    void oneSessionAtATimeUntilStoppedIgnoredOrLeft() {
        StandInPlayer mod = server.join("mod", true);
        start("xyz");
        assertSent(admin, text("setup.unknown-chapter", "chapter", "xyz"));
        start("stop");
        assertSent(admin, text("setup.not-active"));
        // A German chapter name starts its chapter while English is active.
        start("Geld");
        assertSent(admin, text("setup.ch6_1.question"));
        start("6");
        server.command(mod, "/backbone setup");
        assertSent(admin, BUSY);
        assertSent(mod, BUSY);
        // Quitting frees the session, so the other operator can start one.
        server.quit(admin);
        server.command(mod, "/backbone setup ram");
        assertSent(mod, text("setup.ch10.title"));
        // "ignore" ends the session, so the following answer reaches none and the RAM mode keeps
        // its BALANCED value.
        server.command(mod, "/backbone setup ignore");
        server.command(mod, "/backbone setup _input 1");
        assertSent(mod, text("setup.not-active"));
        assertEquals("BALANCED", config("performance.ram-mode"));
    }

    @Test
    void aPlayerInSetupIsKeptOutOfChatAndMessages() {
        StandInPlayer alice = server.join("alice");
        server.command(admin, "/backbone setup");
        // Chat of the player in setup is read as a wizard answer, here an invalid language, and is
        // never broadcast.
        say(alice, "hello all");
        say(admin, "my answer");
        server.command(alice, "/msg admin hi");
        assertTrue(admin.getMessages().stream().noneMatch(l -> l.contains("hello all")));
        assertTrue(alice.getMessages().stream().noneMatch(l -> l.contains("my answer")));
        assertSent(admin, text("setup.ch1_1.invalid"));
        // Alice still sees her own chat line, and her private message to the player in setup is
        // refused.
        assertSent(alice, "alice | hello all");
        assertSent(alice, text("msg.target-in-setup"));
    }

    @Test
    void yesNoAndContinueWordsIgnoreCase() {
        start("essentials");
        // Surrounding spaces and upper case do not stop a yes from counting.
        say(admin, " YES ");
        assertEquals(true, config("essentials.enabled"));
        say(admin, "stop");
        // a hint step moves on only for a continue word
        start("scoreboard");
        // After these two answers the chapter shows a hint and waits; "OK" is a continue word and
        // leads to the first rank question.
        say(admin, "Yes", "no");
        assertSent(admin, text("setup.common.click-next"));
        say(admin, "OK");
        assertSent(admin, text("setup.ch3_1.question"));
    }

    @Test
    void rankNameAndColourRules() {
        // one input for each colour the list maps, a dark shade folded onto its button colour, and any other single code
        Map<String, String> colours = Map.of("red", "§c", "§1", "§9", "Lila", "§5", "&B", "§b",
                "WEISS", "§f", "grün", "§a", "e", "§e", "&0", "§0");
        colours.forEach((input, stored) -> {
            start("ranks");
            // Every pass uses the same name, trimmed outside; the double inner space stays in the
            // name but becomes a single underscore in the key.
            say(admin, "ja", " Fan  Club ", "skip", input);
            assertEquals(stored, yml("ranks.yml").get("fan_club.color"), input);
            say(admin, "stop");
        });
        // All eight passes write to the same key fan_club, so only one rank remains in ranks.yml.
        assertEquals(1, yml("ranks.yml").getKeys(false).size());
        assertEquals("Fan  Club", yml("ranks.yml").get("fan_club.name"));
    }

    @Test
    void startBalanceAndCurrencySymbolRules() {
        // A comma is read as decimal point, zero is allowed, and values are rounded to cents, e.g.
        // 1000.456 to 1000.46.
        Map<String, Double> amounts = Map.of("1000,50", 1000.5, "0", 0.0, "1000.456", 1000.46);
        amounts.forEach((input, stored) -> {
            start("economy");
            say(admin, "ja", input);
            assertEquals(stored, config("economy.starting-balance"), input);
            say(admin, "stop");
        });
        start("economy");
        // abc, NaN and Infinity are each refused once, giving the count of 3; 10 is accepted and
        // "Taler" is taken as symbol.
        say(admin, "ja", "abc", "NaN", "Infinity", "10", "Taler");
        assertEquals(3, count(text("setup.ch6_2.invalid")));
        assertEquals("Taler", config("economy.currency-symbol"));
    }

    @Test
    void ramModeWords() {
        // a word anywhere in the line counts, the first group wins; digits must stand alone
        Map<String, String> modes = Map.of("Schnell statt langsam", "FAST", "2", "BALANCED", "slower please", "LIGHT");
        modes.forEach((input, mode) -> {
            start("ram");
            say(admin, input);
            assertEquals(mode, config("performance.ram-mode"), input);
        });
        start("ram");
        // "13" is refused; the count of 1 shows that "stop" is not treated as a wrong answer.
        say(admin, "13", "stop");
        assertEquals(1, count(text("setup.ch10.invalid")));
    }

    @Test
    void lobbyStepsSetOrSkipTheLocation() {
        start("lobby");
        // With the location question answered no, lobby.location stays unset while
        // teleport-on-join is still switched on.
        say(admin, "ja", "ja", "nein");
        assertNull(config("lobby.location"));
        assertEquals(true, config("lobby.teleport-on-join"));
        say(admin, "stop");
        start("lobby");
        // Answering no to the first lobby question skips its remaining steps, switches the lobby
        // off and goes to the next chapter.
        say(admin, "nein");
        assertSent(admin, text("setup.ch7_6.question"));
        assertEquals(false, config("lobby.teleport-on-join"));
        assertEquals(false, config("lobby.enabled"));
    }

    @Test
    void everySuggestedChapterStartsInBothLanguages() throws Exception {
        for (String lang : List.of("englisch.lang", "deutsch.lang")) {
            // The language is set before asking for completions, so each pass lists that
            // language's chapter names.
            editConfig("server.backbone.language", lang);
            List<String> chapters = server.tabComplete(admin, "/backbone setup ");
            assertTrue(chapters.size() > 10, lang);
            for (String chapter : chapters) {
                // ignore is offered next to the chapters but starts no session, so it is left out.
                if (chapter.equals("ignore")) continue;
                admin.getMessages().clear();
                start(chapter);
                assertSent(admin, text("setup.started-banner"));
                start("stop");
            }
        }
    }
}
