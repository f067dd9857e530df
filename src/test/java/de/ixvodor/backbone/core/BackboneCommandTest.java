/*
 * Exercises the /backbone command and the setup and config handling around it on a running test
 * server. Each test joins an op and often a plain player, runs commands, and compares replies, tab
 * completions and the player's received command list against language texts and config.yml on
 * disk. Module switches are flipped by editing config.yml and reloading, followed by a tick so the
 * command sync can run. Config migration is checked by writing an old-style file and restarting.
 */
package de.ixvodor.backbone.core;

import org.bukkit.configuration.file.YamlConfiguration;
import org.junit.jupiter.api.Test;
import standin.StandInPlayer;
import standin.StandInServer;

import java.nio.file.Files;
import java.util.List;

import static org.junit.jupiter.api.Assertions.*;

/** /backbone help, version, github, reload, the setup reminder and the module switches (J01-J03, J08). */
class BackboneCommandTest extends CoreTest {

    /**
     * The server's own reply to an unknown command, which is what a player sees for commands of a
     * switched-off module.
     */
    private static final String UNKNOWN = "Unknown command. Type \"/help\" for help.";

    @Test
    void helpVersionAndGithub() {
        StandInPlayer admin = server.join("admin", true);
        StandInPlayer alice = server.join("alice");
        server.command(admin, "/backbone");
        server.command(admin, "/backbone ver");
        server.command(admin, "/backbone github");
        server.command(admin, "/backbone foo");
        assertSent(admin, text("backbone.help.header"));
        assertSent(admin, text("backbone.help.reload", "label", "backbone"));
        assertSent(admin, text("backbone.version.version", "version", "1.0.0"));
        assertSent(admin, text("backbone.version.authors", "authors", "iXvodor"));
        // The hint line carries a click target that opens an https link.
        assertSent(admin, text("backbone.github.clickable-hint") + " <click: https://");
        assertSent(admin, text("common.unknown-subcommand", "subcommand", "foo"));
        server.consoleCommand("backbone github");
        // The console cannot click, so it gets the link as plain text after the plugin prefix.
        assertSent(server.getOutput(), "[console] " + text("prefix") + text("backbone.github.console", "url", "https://"));
        // An op is offered all four subcommands in this order.
        assertEquals(List.of("version", "github", "setup", "reload"), server.tabComplete(admin, "/backbone "));

        server.command(alice, "/backbone version");
        assertSent(alice, text("common.no-permission", "permission", "backbone.admin"));
        // Without backbone.admin nothing is offered.
        assertEquals(List.of(), server.tabComplete(alice, "/backbone "));
    }

    @Test
    void reloadTakesHandEditsAndNeedsItsOwnPermission() throws Exception {
        StandInPlayer admin = server.join("admin", true);
        StandInPlayer alice = server.join("alice");
        YamlConfiguration cfg = yml("config.yml");
        cfg.set("server.join", "&e{playername} is here");
        cfg.save(data("config.yml"));
        server.command(admin, "/backbone reload");
        assertSentAround(admin, "backbone.reload-success", "ms");
        // The edited join message takes effect for the next player to join, without a restart.
        assertSent(server.join("bob"), "bob is here");

        // setup rights open /backbone, but not its reload
        alice.addAttachment(plugin).setPermission("backbone.setup", true);
        server.command(alice, "/backbone");
        server.command(alice, "/backbone reload");
        assertSent(alice, text("backbone.help.setup", "label", "backbone"));
        // The help shown to a setup-only player leaves the reload line out.
        assertFalse(alice.getMessages().contains(text("backbone.help.reload", "label", "backbone")));
        assertSent(alice, text("common.no-permission", "permission", "backbone.reload"));
        assertEquals(List.of("version", "github", "setup"), server.tabComplete(alice, "/backbone "));
    }

    @Test
    void setupReminderUntilIgnored() {
        StandInPlayer admin = server.join("admin", true);
        StandInPlayer alice = server.join("alice");
        server.tick(20);
        // After 20 ticks the op gets the reminder with its two click targets: start setup or
        // ignore it.
        assertSent(admin, text("setup.op-reminder.line1"));
        assertSent(admin, "<click: /backbone setup> <click: /backbone setup ignore>");
        // Plain players never get the reminder.
        assertFalse(alice.getMessages().contains(text("setup.op-reminder.line1")));

        server.consoleCommand("backbone setup");
        // Setup runs only for players, so the console is refused.
        assertSent(server.getOutput(), "[console] " + text("prefix") + text("common.player-only"));
        click(admin, "/backbone setup ignore");
        assertSent(admin, text("setup.ignored"));
        // Ignoring is saved to config.yml, so later joins stay quiet.
        assertEquals(true, config("server.backbone.setup-completed"));
        server.quit(admin);
        admin = server.join("admin");
        server.tick(20);
        assertFalse(admin.getMessages().contains(text("setup.op-reminder.line1")));
    }

    @Test
    void reminderIsDroppedWhenSetupIsDoneWithinTheDelay() {
        StandInPlayer admin = server.join("admin", true);
        // Ignoring after 19 ticks, still inside the reminder's delay, must drop the reminder
        // scheduled at join.
        server.tick(19);
        server.consoleCommand("backbone setup ignore");
        server.tick(5);
        assertFalse(admin.getMessages().contains(text("setup.op-reminder.line1")));
    }

    @Test
    void moduleSwitchesHideCommandsUntilReEnabled() throws Exception {
        server.tick(1);
        StandInPlayer admin = server.join("admin", true);
        // ranks are off on a fresh install, the other modules on
        assertFalse(server.command(admin, "/rank list"));
        assertSent(admin, UNKNOWN);
        // The command list the player received lacks both rank labels and holds the warp ones,
        // namespaced label included.
        assertFalse(admin.getSentCommands().contains("rank") || admin.getSentCommands().contains("ranks"));
        assertTrue(admin.getSentCommands().containsAll(List.of("warp", "backbone:warp", "setwarp")));

        setFlags(true, false);
        assertTrue(server.command(admin, "/ranks list"));
        assertTrue(admin.getSentCommands().containsAll(List.of("rank", "ranks", "backbone:rank", "setrank")));
        for (String label : List.of("warp", "warps", "setwarp", "delwarp", "backbone:warp")) {
            // Every warp label, aliases and the namespaced one included, fails and is gone from
            // the player's list.
            assertFalse(server.command(admin, "/" + label), label);
            assertFalse(admin.getSentCommands().contains(label), label);
        }
        // Tab completion offers no hidden command, even by prefix or namespace.
        assertEquals(List.of(), server.tabComplete(admin, "/war"));
        assertEquals(List.of(), server.tabComplete(admin, "/backbone:war"));

        setFlags(false, true);
        assertTrue(server.command(admin, "/warps"));
        assertTrue(admin.getSentCommands().contains("warp"));
        // Switching ranks off again removes setrank as well.
        assertFalse(server.command(admin, "/setrank admin x"));
    }

    /** Sets ranks.enabled and warps.enabled in config.yml by hand and reloads; the command sync runs a tick later. */
    private void setFlags(boolean ranks, boolean warps) throws Exception {
        // Each edit reloads on its own; only the final tick lets the command sync catch up.
        editConfig("ranks.enabled", ranks);
        editConfig("warps.enabled", warps);
        server.tick(1);
    }

    @Test
    void dataFilesAndConfigDefaultsAreWrittenAndKeptAcrossReload() throws Exception {
        for (String path : List.of("languages/englisch.lang", "languages/deutsch.lang", "automod/config.yml",
                "scoreboards/example.yml", "ranks.yml")) {
            // Bundled language, automod, scoreboard and rank files are written out on first start.
            assertTrue(data(path).isFile(), path);
        }
        YamlConfiguration cfg = yml("config.yml");
        assertEquals("englisch.lang", cfg.get("server.backbone.language"));
        assertEquals(false, cfg.get("server.backbone.setup-completed"));
        assertEquals("A Minecraft Server", cfg.get("server.motd.normal"));
        assertEquals(false, cfg.get("ranks.enabled"));
        assertEquals(true, cfg.get("warps.enabled"));
        // Numbers keep their YAML type: the balance is a double and max-homes an int.
        assertEquals(1000.0, cfg.get("economy.starting-balance"));
        assertEquals(5, cfg.get("homes.max-homes"));
        assertEquals("BALANCED", cfg.get("performance.ram-mode"));
        assertEquals("{playername} | {msg}", cfg.get("chat.format"));

        // a deleted key comes back with its default, a changed one stays
        cfg.set("homes.max-homes", 2);
        cfg.set("economy.currency-symbol", null);
        cfg.save(data("config.yml"));
        server.consoleCommand("backbone reload");
        assertEquals(2, config("homes.max-homes"));
        assertEquals("$", config("economy.currency-symbol"));
    }

    @Test
    void oldConfigKeysAreMigrated() throws Exception {
        // An old-style config: motd as a plain string, maintenance-motd at the top level and a
        // chat format with {status} and {message}.
        Files.writeString(data("config.yml").toPath(), String.join("\n",
                "server:", "  motd: '&6Old MOTD'", "  maintenance-motd: '&cOld maintenance'",
                "chat:", "  format: '{status} {playername} >> {message}'", "warps:", "  enabled: false", ""));
        // Migration runs on start, so a restart picks the old file up.
        restart();
        YamlConfiguration cfg = yml("config.yml");
        assertEquals("&6Old MOTD", cfg.get("server.motd.normal"));
        assertEquals("&cOld maintenance", cfg.get("server.motd.maintenance.text"));
        // Besides moving the old maintenance text, the maintenance change flag ends up true.
        assertEquals(true, cfg.get("server.motd.maintenance.change"));
        assertFalse(cfg.contains("server.maintenance-motd"));
        // {status} is dropped and {message} renamed to {msg}.
        assertEquals("{playername} >> {msg}", cfg.get("chat.format"));
        assertEquals(false, cfg.get("warps.enabled"));
        // The server-list ping shows the migrated MOTD.
        assertEquals("Old MOTD", StandInServer.stripColor(server.ping().getMotd()));

        // a format that is nothing but the old status token falls back to the default
        editConfig("chat.format", "{status} |");
        assertEquals("{playername} | {msg}", config("chat.format"));
    }
}
