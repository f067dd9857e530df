/*
 * Exercises the rank feature through the Vault Permission and Chat services that the plugin
 * registers, checking both the values these services return and what they write to disk. Each test
 * starts from the two ranks created in ranksOn and looks a service up through provider. Results
 * are observed through live player permissions, sent messages and the contents of playerdata.yml
 * and ranks.yml. Disabling ranks with rank disable removes the Permission service, and the Chat
 * service then returns empty prefixes.
 */
package de.ixvodor.backbone.ranks;

import de.ixvodor.backbone.ServerTest;
import net.milkbowl.vault.chat.Chat;
import net.milkbowl.vault.permission.Permission;
import org.bukkit.Bukkit;
import org.bukkit.OfflinePlayer;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import standin.StandInPlayer;

import java.util.List;
import java.util.Set;

import static org.junit.jupiter.api.Assertions.*;

/** The Vault Permission and Chat providers (J53, J54) as another plug-in finds and calls them. */
class RankVaultTest extends ServerTest {

    private StandInPlayer admin;
    private StandInPlayer alice;

    @BeforeEach
    void ranksOn() {
        enableRanks();
        admin = server.join("admin", true);
        alice = server.join("alice");
        // The vip rank grants backbone.fly everywhere, while the second perm add uses a leading
        // minus and a world argument to negate it only in world_nether; the world-specific checks
        // below rely on this pair.
        as(admin, "rank create member Member &7 &7[M]", "rank create vip VIP &a &a[VIP]",
                "rank perm add vip backbone.fly", "rank perm add vip -backbone.fly world_nether");
    }

    @Test
    void permissionProviderReadsAndChangesRanksAndPlayers() {
        Permission perm = provider(Permission.class);
        StandInPlayer bob = server.join("bob");
        // bob quits before the calls, so every lookup below has to resolve an offline player by
        // OfflinePlayer or by name.
        server.quit(bob);
        OfflinePlayer offline = Bukkit.getOfflinePlayer("bob");
        assertTrue(perm.playerAddGroup(null, offline, "vip"));
        // The primary group comes back as the rank id vip, not the display name VIP given at
        // creation.
        assertEquals("vip", perm.getPrimaryGroup(null, "bob"));
        // Membership is matched ignoring case, so VIP finds the rank with id vip.
        assertTrue(perm.playerInGroup(null, offline, "VIP"));
        assertTrue(perm.playerHas(null, offline, "backbone.fly"));
        // Passing world_nether applies that world's rules, so the negated backbone.fly overrides
        // the rank's global grant.
        assertFalse(perm.playerHas("world_nether", "bob", "backbone.fly"));
        // A personal permission added with a world is stored only under that world, as the check
        // in world below and the playerdata.yml assertion confirm.
        assertTrue(perm.playerAdd("world_nether", "bob", "backbone.warp"));
        assertTrue(perm.playerHas("world_nether", offline, "backbone.warp"));
        assertFalse(perm.playerHas("world", offline, "backbone.warp"));
        assertTrue(perm.groupAdd(null, "member", "backbone.home"));
        // alice holds member as the default rank, so a permission added to member takes effect on
        // her live permissions at once.
        assertTrue(alice.hasPermission("backbone.home"));
        assertTrue(perm.playerHas(null, alice, "backbone.home"));
        assertTrue(perm.groupHas("world", "vip", "backbone.fly"));
        assertFalse(perm.groupHas("world_nether", "vip", "backbone.fly"));
        assertEquals(Set.of("member", "vip"), Set.of(perm.getGroups()));
        assertEquals(List.of("backbone.warp"), yml("playerdata.yml").getStringList(bob.getUniqueId() + ".world-permissions.world_nether"));
        assertEquals(List.of("backbone.home"), yml("ranks.yml").getStringList("member.permissions"));
    }

    @Test
    void permissionProviderRefusesWhatItCannotDo() {
        Permission perm = provider(Permission.class);
        assertFalse(perm.groupAdd(null, "nope", "x"));
        assertFalse(perm.playerAddGroup(null, alice, "nope"));
        assertFalse(perm.playerRemoveGroup(null, alice, "vip"), "alice holds the default rank, not vip");
        // The call fails because alice has no personal permission of that name.
        assertFalse(perm.playerRemove(null, alice, "backbone.fly"));
        // An unknown player name yields an empty string, not null.
        assertEquals("", perm.getPrimaryGroup(null, "nobody"));
        assertTrue(perm.playerAddGroup(null, alice, "vip"));
        assertTrue(perm.playerRemoveGroup(null, alice, "vip"));
        assertEquals("member", perm.getPrimaryGroup(null, alice), "back on the default rank");
        server.command(admin, "rank disable");
        // After rank disable the Permission service is no longer registered, so provider returns
        // null.
        assertNull(provider(Permission.class));
    }

    @Test
    void chatProviderGivesRankAndOwnPrefixes() {
        Chat chat = provider(Chat.class);
        assertEquals("&a[VIP]", chat.getGroupPrefix(null, "vip"));
        assertEquals("&7[M]", chat.getPlayerPrefix(alice));
        server.command(admin, "setrank alice vip");
        assertEquals("&a[VIP]", chat.getPlayerPrefix(alice));
        server.consoleCommand("setprefix alice &6[Own]");
        assertEquals("&6[Own]", chat.getPlayerPrefix(alice));
        server.command(admin, "rank disable");
        assertEquals("", chat.getGroupPrefix(null, "vip"));
    }

    @Test
    void chatProviderServesTheWholeVaultContractByName() {
        Chat chat = provider(Chat.class);
        assertEquals("Backbone", chat.getName());
        assertEquals("&7[M]", chat.getPlayerPrefix("world", "ALICE"));
        assertEquals("", chat.getPlayerPrefix("world", "nobody"));
        chat.setPlayerPrefix(alice, "&6[Own]");
        as(admin, "prefix alice");
        assertSent(admin, "Prefix of alice: [Own] (&6[Own])");
        chat.setGroupPrefix(null, "vip", "&b[V]");
        as(admin, "rank info vip");
        assertSent(admin, "Prefix: [V]");
        assertEquals("", chat.getPlayerSuffix("world", "alice"));
        assertEquals(7, chat.getGroupInfoInteger(null, "vip", "weight", 7));
    }
}
