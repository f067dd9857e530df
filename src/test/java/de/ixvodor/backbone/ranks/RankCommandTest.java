/*
 * Runs /rank, /ranks and /setrank as an admin and as a plain player. It checks the replies as well
 * as ranks.yml, playerdata.yml and the plugin config. Before each test ranks are enabled and two
 * ranks are created, vip with a prefix and then admin; vip ends up as the default rank. as() sends
 * its commands in order, so each command sees the effects of the ones before it.
 */
package de.ixvodor.backbone.ranks;

import de.ixvodor.backbone.ServerTest;
import org.bukkit.configuration.file.YamlConfiguration;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import standin.StandInPlayer;

import java.util.List;

import static org.junit.jupiter.api.Assertions.*;

/** The /rank jobs as an admin and players type them (J38-J47). */
class RankCommandTest extends ServerTest {

    private StandInPlayer admin;
    private StandInPlayer alice;

    @BeforeEach
    void ranksOn() {
        enableRanks();
        admin = server.join("admin", true);
        alice = server.join("alice");
        // Colour codes are stored converted ("&c" becomes "§c"), while the prefix keeps its &
        // codes as typed.
        as(admin, "rank create vip VIP &a &8[&aVIP&8]", "rank create admin Admin &c");
    }

    private String uuid(StandInPlayer p) {
        return p.getUniqueId().toString();
    }

    @Test
    void helpIsFilteredAndListShowsEveryRank() {
        // Alice sees only the help lines she may use: the buy line is shown but the list line is
        // not.
        as(alice, "rank");
        assertSent(alice, text("rank.help.buy", "label", "rank"));
        assertFalse(alice.getMessages().contains(text("rank.help.list", "label", "rank")));
        // "ranks" works as an alias for the list, and "foo" is reported as an unknown subcommand.
        as(admin, "ranks", "rank foo");
        assertSent(admin, text("rank.list.header", "count", "2"));
        assertSent(admin, "» VIP (ID: vip)" + text("rank.list.default-badge"));
        assertSent(admin, "» Admin (ID: admin)");
        assertSent(admin, text("common.unknown-subcommand", "subcommand", "foo"));
    }

    @Test
    void infoShowsARankOrAPlayer() {
        as(admin, "rank perm add vip backbone.fly", "rank info vip", "rank info alice", "rank info nobody");
        assertSent(admin, text("rank.info.rank.permissions-header", "count", "1"));
        assertSent(admin, "- backbone.fly");
        // Alice has no rank assigned, so the default rank is shown and its source is reported as
        // the default.
        assertSent(admin, text("rank.info.player.current-rank", "color", "", "name", "VIP", "id", "vip"));
        assertSent(admin, text("rank.info.player.source", "source", text("rank.info.player.source-default")));
        assertSent(admin, text("rank.info.not-found", "target", "nobody"));
    }

    @Test
    void createAndDeleteRanks() {
        YamlConfiguration ranks = yml("ranks.yml");
        assertEquals("&8[&aVIP&8]", ranks.getString("vip.prefix"));
        assertEquals("§c", ranks.getString("admin.color"));
        assertEquals("vip", config("ranks.default-rank"));
        // "&z" is not a colour, and "VIP" clashes with the existing id vip regardless of case.
        as(admin, "setrank alice vip", "rank create mod Mod &z", "rank create VIP Other &a", "rank delete vip", "rank delete nope");
        assertSent(admin, text("rank.error", "error", text("rank.validation.invalid-color")));
        assertSent(admin, text("rank.error", "error", text("rank.validation.already-exists", "id", "vip")));
        assertSent(admin, text("rank.delete.success", "id", "vip"));
        assertSent(admin, text("rank.not-exists", "rank", "nope"));
        assertFalse(yml("ranks.yml").contains("vip"));
        // Deleting vip clears alice's stored rank and moves the default to the remaining rank,
        // admin.
        assertNull(yml("playerdata.yml").getString(uuid(alice) + ".rank"));
        assertEquals("admin", config("ranks.default-rank"));
    }

    @Test
    void editNameColourPrefixAndDefault() {
        // "color" works like setcolor; "red" is refused because it is not an & code, and setname
        // with no name prints its usage.
        as(admin, "rank setname vip Gold", "rank color vip &6", "rank setprefix vip &6[Gold] +", "rank default admin",
                "rank setcolor vip red", "rank setname vip");
        YamlConfiguration ranks = yml("ranks.yml");
        assertEquals("Gold", ranks.getString("vip.name"));
        assertEquals("§6", ranks.getString("vip.color"));
        // The prefix is stored with its inner space and trailing "+" as typed.
        assertEquals("&6[Gold] +", ranks.getString("vip.prefix"));
        assertEquals("admin", config("ranks.default-rank"));
        assertSent(admin, text("rank.error", "error", text("rank.validation.invalid-color")));
        assertSent(admin, text("rank.setname.usage"));
    }

    @Test
    void rankPermissionsGlobalAndPerWorld() {
        // The add with "world World_Nether" stores the entry under both worlds, lower-cased. The
        // second warp add is a duplicate, and "grant" is not an action.
        as(admin, "setrank alice vip", "rank perm add vip backbone.fly world World_Nether", "rank perm add vip backbone.warp",
                "rank perm add vip backbone.warp", "rank perm grant vip x");
        YamlConfiguration ranks = yml("ranks.yml");
        assertEquals(List.of("backbone.warp"), ranks.getStringList("vip.permissions"));
        assertEquals(List.of("backbone.fly"), ranks.getStringList("vip.world-permissions.world_nether"));
        // True because alice is in "world", where the entry was also stored.
        assertTrue(alice.hasPermission("backbone.fly"));
        assertSent(admin, text("rank.perm.already-exists"));
        assertSent(admin, text("rank.perm.unknown-action", "action", "grant"));
        // The first removal drops the "world" entry, and since the list is then empty its key is
        // removed too. The second removal is reported as not found.
        as(admin, "rank perm remove vip backbone.fly world", "rank perm remove vip backbone.fly world");
        assertFalse(alice.hasPermission("backbone.fly"));
        assertSent(admin, text("rank.perm.not-found-world", "world", "world"));
        assertFalse(yml("ranks.yml").contains("vip.world-permissions.world"));
    }

    @Test
    void individualPlayerPermissions() {
        // The add with two worlds stores the permission under each of them. "foo" is not an
        // action, and "reset everything" is refused because reset takes no argument.
        as(admin, "rank player alice addperm backbone.fly", "rank player alice add backbone.hide world_nether world_the_end",
                "rank player alice perms", "rank player alice foo", "rank player alice reset everything");
        YamlConfiguration pd = yml("playerdata.yml");
        assertEquals(List.of("backbone.fly"), pd.getStringList(uuid(alice) + ".permissions"));
        assertEquals(List.of("backbone.hide"), pd.getStringList(uuid(alice) + ".world-permissions.world_the_end"));
        assertTrue(alice.hasPermission("backbone.fly"));
        assertSent(admin, text("rank.player.added", "permission", "backbone.hide", "player", "alice",
                "scope", text("rank.player.scope-worlds", "worlds", "world_nether, world_the_end")));
        assertSent(admin, text("rank.player.perms-world-header", "world", "world_nether", "count", "1"));
        assertSent(admin, text("rank.perm.unknown-action", "action", "foo"));
        assertSent(admin, text("rank.player.usage-reset"));
        // A reset clears both global and per-world personal permissions.
        as(admin, "rank player alice reset");
        assertFalse(yml("playerdata.yml").contains(uuid(alice) + ".world-permissions"));
        assertFalse(alice.hasPermission("backbone.fly"));
    }

    @Test
    void setRankForOnlineAndOfflinePlayers() {
        StandInPlayer bob = server.join("bob");
        server.quit(bob);
        // Bob is offline but still gets the rank by name. "nope" makes the command list the
        // available ranks instead.
        as(admin, "setrank alice admin", "rank set bob admin", "setrank alice nope", "rank set nobody vip");
        assertEquals("admin", yml("playerdata.yml").getString(uuid(alice) + ".rank"));
        assertEquals("admin", yml("playerdata.yml").getString(uuid(bob) + ".rank"));
        assertSent(alice, text("rank.set.success-target", "color", "", "name", "Admin"));
        assertSent(admin, text("rank.available-ranks", "ranks", ""));
        assertSent(admin, text("common.player-not-found", "player", "nobody"));
    }

    @Test
    void disablingRanksDropsPermissionsAndHidesTheCommand() {
        as(admin, "rank perm add vip backbone.fly");
        assertTrue(alice.hasPermission("backbone.fly"));
        // Alice lacks backbone.rank.admin, so she cannot disable ranks.
        as(alice, "rank disable");
        assertSent(alice, text("common.no-permission", "permission", "backbone.rank.admin"));
        as(admin, "rank disable");
        // The test ticks once before checking the config and permissions after disabling.
        server.tick(1);
        assertEquals(false, config("ranks.enabled"));
        assertFalse(alice.hasPermission("backbone.fly"));
        as(admin, "rank list");
        // While ranks are disabled the command is not known at all, but the rank data in ranks.yml
        // is kept.
        assertSent(admin, "Unknown command");
        assertTrue(yml("ranks.yml").contains("vip"));
    }

    @Test
    void shopAdministration() {
        // A comma decimal is accepted as 12.5, "off" removes a price, and -5 and NaN are both
        // rejected, which gives the count of 2 below. "maybe" is not a shop switch.
        as(admin, "rank setprice vip 12,5", "rank setprice admin 30", "rank setprice admin off", "rank setprice vip -5",
                "rank setprice vip NaN", "rank shop off", "rank shop maybe");
        assertEquals(12.5, yml("ranks.yml").getDouble("vip.price"));
        assertFalse(yml("ranks.yml").contains("admin.price"));
        assertEquals(2, admin.getMessages().stream().filter(l -> l.endsWith(text("rank.setprice.invalid-price"))).count());
        assertEquals(false, config("ranks.buy.enabled"));
        assertSent(admin, text("rank.shop.usage"));
        as(alice, "rank buy vip");
        assertSent(alice, text("rank.buy.disabled"));
    }

    @Test
    void buyARankWithConfirmation() {
        as(admin, "rank setdefault admin", "rank setprice vip 500", "rank setprice admin 2000");
        // "yes" is not the confirm word, so no rank is set. The plain buy only lists entries and
        // asks for confirmation.
        as(alice, "rank buy", "rank buy vip", "rank buy vip yes");
        assertSent(alice, text("rank.buy.entry", "color", "", "name", "VIP", "price", "500,00 $"));
        assertSent(alice, "/rank buy vip confirm");
        assertEquals("", yml("playerdata.yml").getString(uuid(alice) + ".rank", ""));
        as(alice, "rank buy vip confirm", "money");
        assertEquals("vip", yml("playerdata.yml").getString(uuid(alice) + ".rank"));
        assertSent(alice, text("rank.buy.success", "color", "", "name", "VIP", "price", "500,00 $"));
        // After paying 500,00 $ she is expected to hold 500,00 $.
        assertSent(alice, text("money.balance-self", "balance", "500,00 $"));
    }
}
