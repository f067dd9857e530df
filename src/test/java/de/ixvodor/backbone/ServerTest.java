package de.ixvodor.backbone;

import de.ixvodor.backbone.util.DataManager;
import de.ixvodor.backbone.util.Lang;
import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.plugin.RegisteredServiceProvider;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.io.TempDir;
import standin.StandInPlayer;
import standin.StandInServer;

import java.io.File;
import java.io.IOException;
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
        // A server ticks before anyone joins; the command sync that enabling schedules runs then.
        server.tick(1);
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

    /** A data file as stored on disk. */
    protected YamlConfiguration yml(String path) {
        return YamlConfiguration.loadConfiguration(data(path));
    }

    /** A config.yml value as stored on disk. */
    protected Object config(String key) {
        return yml("config.yml").get(key);
    }

    /** Edits config.yml by hand and reloads, as an admin would. */
    protected void editConfig(String key, Object value) throws IOException {
        YamlConfiguration cfg = yml("config.yml");
        cfg.set(key, value);
        cfg.save(data("config.yml"));
        server.consoleCommand("backbone reload");
    }

    /** Turns the rank module on (off on a fresh install); the command sync runs a tick later. */
    protected void enableRanks() {
        DataManager.setConfig("ranks.enabled", true);
        server.consoleCommand("backbone reload");
        server.tick(1);
    }

    /** Runs command lines as the player types them (without the slash). */
    protected void as(StandInPlayer p, String... lines) {
        for (String line : lines) server.command(p, line);
    }

    /** A player's balance as stored; -1 while they have no account. */
    protected double balance(StandInPlayer p) {
        return yml("playerdata.yml").getDouble(p.getUniqueId() + ".balance", -1);
    }

    protected List<String> console() {
        return server.getConsoleSender().getMessages();
    }

    /** Where a player stands: "world x y z". */
    protected static String at(StandInPlayer p) {
        Location l = p.getLocation();
        return l.getWorld().getName() + " " + l.getX() + " " + l.getY() + " " + l.getZ();
    }

    /** Backbone's provider of a Vault service as another plug-in finds it; null while not registered. */
    protected static <T> T provider(Class<T> service) {
        return Bukkit.getServicesManager().getRegistrations(service).stream().map(RegisteredServiceProvider::getProvider)
                .filter(p -> p.getClass().getName().startsWith("de.ixvodor.backbone.")).findFirst().orElse(null);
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
