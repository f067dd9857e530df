/*
 * Drives the sidebar scoreboard through player and console commands. After each step it checks
 * three things: the messages sent, the scoreboard_disabled flag in playerdata.yml and the visible
 * sidebar lines with colors stripped. The template helper writes YAML files under scoreboards/ and
 * then runs a console reload, so new files apply before the next assertion. editConfig and server
 * ticks cover the toggle restrictions, world matching, priority and update intervals. The last
 * test checks the line markup for conditions, switches, centering and placeholders.
 */
package de.ixvodor.backbone.scoreboard;

import de.ixvodor.backbone.ServerTest;
import de.ixvodor.backbone.util.Lang;
import org.junit.jupiter.api.Test;
import standin.StandInPlayer;
import standin.StandInServer;

import java.io.IOException;
import java.nio.file.Files;
import java.util.List;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

/** J70-J72: the sidebar toggle, admin controls, templates and their tags and placeholders. */
class ScoreboardTest extends ServerTest {

    /** Writes scoreboards/<id>.yml from YAML lines and reloads the templates as an admin would. */
    private void template(String id, String... yaml) throws IOException {
        // Each vararg becomes one file line, so callers pass complete YAML lines including their
        // indentation.
        Files.write(data("scoreboards/" + id + ".yml").toPath(), List.of(yaml));
        server.consoleCommand("scoreboard reload");
    }

    private static List<String> sidebar(StandInPlayer p) {
        // Colors are stripped so assertions compare only the readable text.
        return p.getScoreboard().getSidebarLines().stream().map(StandInServer::stripColor).toList();
    }

    private boolean storedDisabled(StandInPlayer p) {
        return yml("playerdata.yml").getBoolean(p.getUniqueId() + ".scoreboard_disabled");
    }

    @Test
    void playerTogglesTheSidebar() throws IOException {
        StandInPlayer alice = server.join("alice");
        template("main", "lines: ['Hi {playername}']");
        assertEquals(List.of("Hi alice"), sidebar(alice));
        // The bare command toggles the sidebar; the later /sb toggle reverses it, showing that sb
        // reaches the same command.
        server.command(alice, "/scoreboard");
        assertSent(alice, text("scoreboard.disabled"));
        assertTrue(storedDisabled(alice));
        assertEquals(List.of(), sidebar(alice));
        server.command(alice, "/sb toggle");
        assertSent(alice, text("scoreboard.enabled"));
        assertFalse(storedDisabled(alice));
        assertEquals(List.of("Hi alice"), sidebar(alice));
        server.consoleCommand("scoreboard");
        // The console has no sidebar to toggle, so it gets the console usage with the label it
        // typed.
        assertSent(server.getOutput(), text("scoreboard.usage-console", "label", "scoreboard"));
    }

    @Test
    void turningOffFollowsTheToggleRulesTurningOnNever() throws IOException {
        StandInPlayer alice = server.join("alice");
        template("main", "lines: [x]");
        // The disabled world is listed as NETHER while the player is in nether, so world matching
        // must ignore case.
        editConfig("scoreboard.toggle.disabled-worlds", List.of("NETHER"));
        server.tp(alice, "nether");
        server.command(alice, "/sb off");
        server.command(alice, "/sb");
        // Both off and the bare toggle are refused in the blocked world, giving exactly two
        // refusal messages and leaving the sidebar visible.
        assertEquals(2, alice.getMessages().stream().filter(m -> m.contains(text("scoreboard.world-toggle-disabled"))).count());
        assertEquals(List.of("x"), sidebar(alice));
        server.tp(alice, "world");
        // Outside the blocked world, aus is accepted as an off subcommand and stores the flag.
        server.command(alice, "/sb aus");
        assertTrue(storedDisabled(alice));
        editConfig("scoreboard.toggle.allow-player-toggle", false);
        // With player toggling disallowed, an still brings the sidebar back, so only turning off
        // is subject to the toggle rules.
        server.command(alice, "/sb an");
        assertEquals(List.of("x"), sidebar(alice));
        alice.getMessages().clear();
        // Turning off is now refused even in an allowed world, and the stored flag stays false.
        server.command(alice, "/sb disable");
        assertSent(alice, text("scoreboard.world-toggle-disabled"));
        assertFalse(storedDisabled(alice));
        // An unknown subcommand produces both an error naming it and the usage with the label
        // actually typed.
        server.command(alice, "/sb foo");
        assertSent(alice, text("common.unknown-subcommand", "subcommand", "foo"));
        assertSent(alice, text("scoreboard.usage", "label", "sb"));
    }

    @Test
    void adminShowsHidesListsAndReloads() throws IOException {
        StandInPlayer admin = server.join("admin", true), alice = server.join("alice");
        template("main", "name: Main", "priority: 3", "worlds: [world, nether]", "lines: [x]");
        // Admin hide ignores the toggle rules.
        editConfig("scoreboard.toggle.allow-player-toggle", false);
        server.command(admin, "/sb hide alice");
        assertSent(admin, text("scoreboard.hide.sender", "player", "alice"));
        assertSent(alice, text("scoreboard.hide.target"));
        assertTrue(storedDisabled(alice));
        assertEquals(List.of(), sidebar(alice));
        // ali is a prefix of an online name and resolves to alice.
        server.command(admin, "/sb show ali");
        assertSent(alice, text("scoreboard.show.target"));
        assertEquals(List.of("x"), sidebar(alice));
        server.command(admin, "/sb list");
        // Each template gets one list entry; example is present without this test writing it, and
        // it is listed as disabled, with priority 0 and * for its worlds.
        assertSent(admin, text("scoreboard.list.entry", "id", "main", "name", "Main", "status", Lang.get("common.enabled"),
                "priority", "3", "worlds", "world, nether"));
        assertSent(admin, text("scoreboard.list.entry", "id", "example", "name", "Example Scoreboard",
                "status", Lang.get("common.disabled"), "priority", "0", "worlds", "*"));
        // Deleting the file and reloading with rl drops the template, so alice's sidebar becomes
        // empty.
        Files.delete(data("scoreboards/main.yml").toPath());
        server.command(admin, "/sb rl");
        assertSent(admin, text("scoreboard.reload-success"));
        assertEquals(List.of(), sidebar(alice));

        server.command(admin, "/sb show");
        assertSent(admin, text("scoreboard.show.usage", "label", "sb"));
        server.command(admin, "/sb hide Nobody");
        assertSent(admin, text("common.player-not-online", "player", "Nobody"));
        server.command(alice, "/sb list");
        // Listing needs backbone.scoreboard.admin, which an ordinary player lacks.
        assertSent(alice, text("common.no-permission", "permission", "backbone.scoreboard.admin"));
    }

    @Test
    void templatesFollowTheWorldAndUpdateOnTheirInterval() throws IOException {
        StandInPlayer admin = server.join("admin", true), alice = server.join("alice");
        // With an interval of 10 ticks, the lines are rendered again only every tenth tick, so a
        // game mode change shows up after that delay.
        template("all", "worlds: all", "update-interval-ticks: 10", "lines: ['{gamemode} in {worldName}', '{world_players}/{players}']");
        // Where templates overlap, the higher priority wins: nether (5) beats all, which sets no
        // priority, in nether; end (9) claims the_end through the singular world key; off (99)
        // never shows because it is disabled.
        template("nether", "priority: 5", "worlds: Nether", "lines: [hot]");
        template("end", "priority: 9", "world: the_end", "lines: [end]");
        template("off", "enabled: false", "priority: 99", "lines: [never]");
        // With both players in world, {world_players}/{players} renders as 2/2.
        assertEquals(List.of("SURVIVAL in world", "2/2"), sidebar(alice));
        server.command(admin, "/creative alice");
        // Nine ticks after the game mode change, the line still shows SURVIVAL; the tenth tick
        // triggers the refresh.
        server.tick(9);
        assertEquals("SURVIVAL in world", sidebar(alice).get(0));
        server.tick(1);
        assertEquals("CREATIVE in world", sidebar(alice).get(0));
        server.tp(alice, "nether");
        assertEquals(List.of("hot"), sidebar(alice));
        server.tp(alice, "the_end");
        assertEquals(List.of("end"), sidebar(alice));
        server.tp(alice, "world");
        // Hidden players drop out of the counts others see, so alice sees 1/1 while the admin who
        // hid still sees 2/2.
        server.command(admin, "/hide");
        server.tick(10);
        assertEquals("1/1", sidebar(alice).get(1));
        assertEquals("2/2", sidebar(admin).get(1));
        // Turning the global scoreboard flag off clears the sidebar without a reload command.
        editConfig("scoreboard.enabled", false);
        assertEquals(List.of(), sidebar(alice));
    }

    @Test
    void ifSwitchCenterAndPlaceholders() throws IOException {
        StandInPlayer alice = server.join("alice");
        template("tags", "lines:",
                "  - '<if {cash} >= 1.000,5>rich<else>poor</if> {cash}{cashSymbol}'",
                "  - '<if {cash} > 999,99>rich<else>poor</if>'",
                "  - '<if {mute} = true>muted</if = false>free</if>'",
                "  - '<if {rank} != \"\">rank {rank}</if>|<if {playername} == ALICE>name</if>'",
                "  - '<if {health} > 19><if {food} <= 20>both<else>one</if><else>none</if>'",
                "  - '<if {gamemode} < x>ordered</if>'",
                "  - '<switch sec=5>A</s>A</s> | <switch 7>B</s>B</s>'",
                "  - '<switch time=3>C</s>C</switch>!'",
                "  - '<center>HELL</c>'",
                "  - '{world} {x}/{y}/{z} {food} {maxhealth} {muteUntil}'");
        // {cash} renders as 1.000,00 with a decimal comma, so >= 1.000,5 is false (poor) while >
        // 999,99 is true (rich). The rank test against "" fails, leaving only |name. The gamemode
        // comparison with x leaves an empty line, and center pads HELL with 13 spaces.
        assertEquals(List.of("poor 1.000,00$", "rich", "free", "|name", "both", "", "A | B", "C!",
                " ".repeat(13) + "HELL", "world 0/64/0 20 20 -"), sidebar(alice));
    }
}
