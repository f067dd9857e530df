package de.ixvodor.backbone;

import de.ixvodor.backbone.util.Lang;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.io.TempDir;
import standin.StandInPlayer;
import standin.StandInServer;

import java.io.File;
import java.nio.file.Path;
import java.util.List;

import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * Starts the stand-in server on a fresh folder and enables the real Backbone from the built
 * plugin.yml before each test, as the server would; stops it (onDisable, saves) after.
 */
public abstract class ServerTest {

    @TempDir
    protected Path dir;
    protected StandInServer server;
    protected Backbone plugin;

    @BeforeEach
    void startServer() throws Exception {
        server = StandInServer.start(dir.toFile());
        File classes = new File(Backbone.class.getProtectionDomain().getCodeSource().getLocation().toURI());
        plugin = (Backbone) server.enablePlugin(Backbone.class.getResource("/plugin.yml"), Backbone.class.getClassLoader(), classes);
    }

    @AfterEach
    void stopServer() {
        server.stop();
    }

    /** Stops and starts the server on the same folder, like a restart. */
    protected void restart() throws Exception {
        server.stop();
        startServer();
    }

    protected File data(String path) {
        return new File(plugin.getDataFolder(), path);
    }

    /** The text a language key gives, as a player would read it (colours stripped). */
    protected static String text(String key, String... pairs) {
        return StandInServer.stripColor(Lang.get(key, pairs));
    }

    protected static void assertSent(StandInPlayer player, String expected) {
        assertSent(player.getMessages(), expected);
    }

    protected static void assertSent(List<String> lines, String expected) {
        assertTrue(lines.stream().anyMatch(l -> l.contains(expected)),
                () -> "expected a line containing <" + expected + "> in " + lines);
    }
}
