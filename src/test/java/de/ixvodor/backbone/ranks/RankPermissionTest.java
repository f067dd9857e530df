/*
 * Checks how rank permissions and personal permissions reach an online player: per world, on join,
 * world change and quit, with negation and wildcards, across reloads, for seeing hidden players,
 * and in the shop's purchase rules. Setup creates member, vip and boss in that order, and member
 * acts as the default rank, which the fallback test confirms. Permissions are checked on the live
 * player after commands or teleports.
 */
package de.ixvodor.backbone.ranks;

import de.ixvodor.backbone.ServerTest;
import de.ixvodor.backbone.util.DataManager;
import org.bukkit.configuration.file.YamlConfiguration;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import standin.StandInPlayer;

import java.util.concurrent.atomic.AtomicBoolean;

import static org.junit.jupiter.api.Assertions.*;

/** Permissions following a player (J48), their layering rules and the shop's purchase rules. */
class RankPermissionTest extends ServerTest {

    private StandInPlayer admin;
    private StandInPlayer alice;

    @BeforeEach
    void ranksOn() {
        enableRanks();
        admin = server.join("admin", true);
        alice = server.join("alice");
        as(admin, "rank create member Member &7", "rank create vip VIP &a", "rank create boss Boss &c");
    }

    private String rankOf(StandInPlayer p) {
        // Null when no explicit rank is stored, even though the default rank still applies.
        return yml("playerdata.yml").getString(p.getUniqueId() + ".rank");
    }

    @Test
    void permissionsFollowJoinWorldChangeAndQuit() {
        as(admin, "rank perm add vip backbone.fly world_nether", "setrank alice vip");
        // The flight permission exists only in world_nether, so it is denied in the starting
        // world.
        as(alice, "fly");
        assertSent(alice, text("common.no-permission", "permission", "backbone.fly"));
        server.tp(alice, "world_nether");
        assertTrue(alice.hasPermission("backbone.fly"));
        server.quit(alice);
        // Quitting removes the rank's permissions from the player.
        assertFalse(alice.hasPermission("backbone.fly"));
        alice = server.join("alice");
        server.tp(alice, "world_nether");
        alice.getMessages().clear();
        as(alice, "fly");
        // After rejoining and returning to the nether, flight is granted again, so the first reply
        // is not the refusal.
        assertFalse(alice.getMessages().get(0).contains(text("common.no-permission", "permission", "backbone.fly")));
    }

    @Test
    void layersWithNegationAndWildcards() {
        // Rank: all but maintenance; in the nether no flight. Own: flight everywhere, no warps in the nether.
        as(admin, "setrank alice vip", "rank perm add vip *", "rank perm add vip -backbone.maintenance",
                "rank perm add vip -backbone.fly world_nether", "rank player alice addperm Backbone.Fly",
                "rank player alice addperm -backbone.warp world_nether");
        assertTrue(alice.hasPermission("backbone.home"));
        assertFalse(alice.hasPermission("backbone.maintenance"));
        assertTrue(alice.hasPermission("backbone.fly"));
        server.tp(alice, "world_nether");
        assertTrue(alice.hasPermission("backbone.fly"), "own global beats the rank's world negation");
        assertFalse(alice.hasPermission("backbone.warp"), "own world negation beats the rank's wildcard");
        assertTrue(alice.hasPermission("backbone.home"));
        // Her own wildcard negation for the nether also overrides her own global flight permission
        // there.
        as(admin, "rank player alice addperm -backbone.* world_nether");
        assertFalse(alice.hasPermission("backbone.home"));
        assertFalse(alice.hasPermission("backbone.fly"));
        server.tp(alice, "world");
        // Both negations apply only in the nether, so warps work again in the main world.
        assertTrue(alice.hasPermission("backbone.warp"));
    }

    @Test
    void perWorldPermissionsAreKeptApartFromGlobalOnes() {
        as(admin, "setrank alice vip", "rank perm add vip backbone.fly", "rank perm add vip backbone.fly World_The_End",
                "rank perm remove vip backbone.fly world_the_end");
        server.tp(alice, "world_the_end");
        assertTrue(alice.hasPermission("backbone.fly"), "removing the world entry keeps the global one");
        as(admin, "rank perm add vip backbone.warp world_the_end", "rank perm remove vip backbone.fly");
        assertFalse(alice.hasPermission("backbone.fly"));
        assertTrue(alice.hasPermission("backbone.warp"));
        server.tp(alice, "world");
        // A removal without a world targets the global scope, so it reports not found and the end
        // entry stays.
        as(admin, "rank player alice addperm backbone.setwarp world_the_end", "rank player alice removeperm backbone.setwarp");
        assertSent(admin, text("rank.player.not-found", "scope", text("rank.player.scope-global")));
        assertFalse(alice.hasPermission("backbone.setwarp"));
        server.tp(alice, "world_the_end");
        assertTrue(alice.hasPermission("backbone.setwarp"));
    }

    @Test
    void aRankRemovedFromTheFileFallsBackToTheDefault() throws Exception {
        as(admin, "setrank alice boss");
        YamlConfiguration ranks = yml("ranks.yml");
        // The rank is deleted from the file directly, with no command involved, and is then picked
        // up through a reload.
        ranks.set("boss", null);
        ranks.save(data("ranks.yml"));
        server.consoleCommand("backbone reload");
        as(admin, "rank info alice");
        assertSent(admin, text("rank.info.player.current-rank", "color", "", "name", "Member", "id", "member"));
        // Her stored rank is cleared as well, so the fallback is not just a display change.
        assertNull(rankOf(alice));
    }

    @Test
    void aReloadKeepsTheRankOfAPlayerReadMeanwhile() throws Exception {
        as(admin, "setrank alice boss");
        YamlConfiguration ranks = yml("ranks.yml");
        // Two thousand filler ranks lengthen each reload, so the reader thread's lookups overlap
        // it.
        for (int i = 0; i < 2000; i++) ranks.set("filler" + i + ".name", "Filler");
        ranks.save(data("ranks.yml"));
        AtomicBoolean done = new AtomicBoolean();
        // Vault calls and async chat read a player's rank off the main thread, without the lock.
        Thread reader = new Thread(() -> {
            while (!done.get()) RankManager.getRankOfPlayer(alice.getUniqueId());
        });
        reader.start();
        for (int i = 0; i < 10; i++) server.consoleCommand("backbone reload");
        done.set(true);
        reader.join();
        // Her stored rank survives lookups that were made while the ranks were being reloaded.
        assertEquals("boss", rankOf(alice));
    }

    @Test
    void aRankChangeUpdatesWhoSeesHiddenPlayers() {
        as(admin, "rank perm add boss backbone.hide", "hide");
        // Alice, as a member, lacks backbone.hide and so cannot see the hidden admin.
        assertFalse(alice.canSee(admin));
        as(admin, "setrank alice boss");
        assertTrue(alice.canSee(admin));
        as(admin, "setrank alice member");
        assertFalse(alice.canSee(admin));
        as(admin, "rank player alice addperm backbone.hide");
        assertTrue(alice.canSee(admin));
        as(admin, "rank disable");
        // Disabling ranks drops her personal permission too, and she loses sight of the admin
        // again.
        assertFalse(alice.canSee(admin));
    }

    @Test
    void purchaseRulesForFullAndDifferencePricing() {
        as(admin, "rank setprice vip 500", "rank setprice boss 1200", "rank setprice member 0");
        as(alice, "rank buy member");
        // Alice already holds member as the default rank, so even a free purchase is refused.
        assertSent(alice, text("rank.buy.already-owned", "rank", "member"));
        as(alice, "rank buy vip confirm");
        DataManager.setConfig("ranks.buy.upgrade-mode", "difference");
        as(alice, "rank buy boss confirm", "rank buy member");
        // In difference mode she pays boss minus vip, 1200 - 500 = 700, which is more than her
        // remaining 500.
        assertSent(alice, text("rank.buy.insufficient-funds", "price", "700,00 $", "rank", "boss", "balance", "500,00 $"));
        assertSent(alice, text("rank.buy.not-an-upgrade", "rank", "member"));
        assertEquals("vip", rankOf(alice));
        server.consoleCommand("money give alice 200");
        // After the 200 top-up she has exactly 700, so the upgrade leaves her at 0.
        as(alice, "rank buy boss confirm");
        assertEquals("boss", rankOf(alice));
        assertEquals(0, balance(alice));
        // The upper-case mode name is accepted.
        DataManager.setConfig("ranks.buy.upgrade-mode", "FULL");
        as(alice, "rank buy member confirm");
        assertEquals("member", rankOf(alice), "a free rank is bought without touching the money");
        // With the economy off, the shop refuses purchases.
        DataManager.setConfig("economy.enabled", false);
        as(alice, "rank buy vip");
        assertSent(alice, text("rank.buy.no-economy"));
    }
}
