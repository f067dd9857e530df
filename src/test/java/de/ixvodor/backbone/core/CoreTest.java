package de.ixvodor.backbone.core;

import de.ixvodor.backbone.ServerTest;
import standin.StandInPlayer;
import standin.StandInServer;

import java.util.List;

import static org.junit.jupiter.api.Assertions.assertTrue;

/** What the /backbone, wizard and module-switch tests share: typing, clicking and reading texts. */
abstract class CoreTest extends ServerTest {

    /** Chat goes through the async chat event; the wizard answer runs on the next tick, a command sync it asks for on the one after. */
    void say(StandInPlayer p, String... lines) {
        for (String line : lines) {
            server.chat(p, line);
            server.tick(2);
        }
    }

    /** A chat button is clicked by the client running its command; the button must offer it. */
    void click(StandInPlayer p, String command) {
        assertSent(p, "<click: " + command + ">");
        server.command(p, command);
    }

    /** A text of the German language file as a player reads it, whatever language is active. */
    String german(String key) {
        return StandInServer.stripColor(yml("languages/deutsch.lang").getString(key).replace('&', '§'));
    }

    /** The player was sent the key's text with any value at {placeholder}. */
    static void assertSentAround(StandInPlayer p, String key, String placeholder) {
        String[] parts = text(key, placeholder, "\u0000").split("\u0000", -1);
        List<String> lines = p.getMessages();
        assertTrue(lines.stream().anyMatch(l -> l.contains(parts[0]) && l.contains(parts[1])), () -> key + " not in " + lines);
    }
}
