/*
 * Exercises the economy through the Vault Economy service that provider(Economy.class) returns,
 * and checks that its balances are the same ones /money and the console's money command read and
 * change. One test walks through account creation, formatting, deposits and withdrawals by player
 * object and by name, including a name that never joined. One feeds invalid amounts and unknown
 * names and checks that each is refused while the balance stays at its starting 1000. One switches
 * economy.enabled and reloads to watch the service registration go and come back.
 */
package de.ixvodor.backbone.economy;

import de.ixvodor.backbone.ServerTest;
import de.ixvodor.backbone.util.DataManager;
import net.milkbowl.vault.economy.Economy;
import net.milkbowl.vault.economy.EconomyResponse;
import net.milkbowl.vault.economy.EconomyResponse.ResponseType;
import org.bukkit.Bukkit;
import org.bukkit.OfflinePlayer;
import org.junit.jupiter.api.Test;
import standin.StandInPlayer;

import java.util.List;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

/** Backbone's economy as another plug-in reaches it: through the services manager. */
class VaultEconomyTest extends ServerTest {

    /**
     * Short names for the two response types the assertions compare against.
     */
    private static final ResponseType SUCCESS = ResponseType.SUCCESS, FAILURE = ResponseType.FAILURE;

    @Test
    void otherPluginsChangeTheSameBalancesAsMoney() {
        StandInPlayer alice = server.join("alice"), bob = server.join("bob");
        Economy eco = provider(Economy.class);
        // German-style grouping: a dot for thousands, a comma for decimals, and the currency sign
        // after a space.
        assertEquals("1.234,50 $", eco.format(1234.5));
        assertTrue(eco.createPlayerAccount(alice));
        // A second create for the same player returns false rather than replacing the account.
        assertFalse(eco.createPlayerAccount(alice));
        assertEquals(SUCCESS, eco.withdrawPlayer(alice, "nether", 250.255).type);
        // Lookup by name ignores case: "BOB" reaches bob, whose 1000 start becomes 1010.
        EconomyResponse deposit = eco.depositPlayer("BOB", 10);
        assertEquals(List.of(SUCCESS, 10.0, 1010.0), List.of(deposit.type, deposit.amount, deposit.balance));
        // 1000 - 250.255 = 749.745, read back as 749.74, so the balance keeps two decimals; the
        // nether world argument made no difference.
        assertEquals(749.74, eco.getBalance(alice));
        // has is true at exactly the balance and false one cent above it; the world argument is
        // accepted.
        assertTrue(eco.has("bob", 1010) && !eco.has(bob, 1010.01) && eco.hasAccount(bob, "world"));
        server.command(alice, "/money");
        assertSent(alice, text("money.balance-self", "balance", "749,74 $"));
        server.consoleCommand("money give bob 1");
        assertEquals(1011.0, eco.getBalance(bob, "world"));
        // An account can be made by name for a player who never joined; it also starts at 1000, so
        // withdrawing 999.99 leaves the 0.01 the console reads.
        assertTrue(eco.createPlayerAccount("Zed", "world"));
        assertTrue(eco.withdrawPlayer("zed", 999.99).transactionSuccess());
        server.consoleCommand("money Zed");
        assertSent(console(), text("money.balance-other", "player", "Zed", "balance", "0,01 $"));
    }

    @Test
    void refusesBadCallsWithoutChangingBalances() {
        StandInPlayer alice = server.join("alice");
        Economy eco = provider(Economy.class);
        // A negative amount fails with its own message before any funds check.
        EconomyResponse r = eco.withdrawPlayer(alice, -5);
        assertEquals(FAILURE, r.type);
        assertEquals("Cannot withdraw negative funds.", r.errorMessage);
        // One cent above the 1000 balance is refused with the funds message.
        assertEquals("Insufficient funds.", eco.withdrawPlayer("alice", 1000.01).errorMessage);
        assertEquals(FAILURE, eco.depositPlayer(alice, Double.NaN).type);
        // NaN and a trillion are both refused as deposits.
        assertEquals(FAILURE, eco.depositPlayer(alice, 1_000_000_000_000.0).type);
        r = eco.withdrawPlayer("Nobody", 5);
        assertEquals("Player not found.", r.errorMessage);
        assertEquals(FAILURE, eco.depositPlayer("Nobody", 5).type);
        assertFalse(eco.has(alice, -1) || eco.has(alice, Double.NaN) || eco.hasAccount("Nobody"));
        // An unknown name reads as 0 instead of failing.
        assertEquals(0, eco.getBalance("Nobody"));
        // None of the refused calls created an account for alice, yet her balance still reads the
        // untouched 1000 start.
        assertFalse(eco.hasAccount(alice));
        assertEquals(1000.0, eco.getBalance(alice));
        r = eco.createBank("guild", (OfflinePlayer) alice);
        // Bank calls answer NOT_IMPLEMENTED with a fixed message instead of failing.
        assertEquals(ResponseType.NOT_IMPLEMENTED, r.type);
        assertEquals("Backbone Economy does not support bank accounts.", r.errorMessage);
    }

    @Test
    void providerFollowsTheEconomySwitch() {
        DataManager.setConfig("economy.enabled", false);
        server.consoleCommand("backbone reload");
        // Reloading with the economy off removes the provider; switching it back on leaves exactly
        // one registration, not a second copy.
        assertNull(provider(Economy.class));
        DataManager.setConfig("economy.enabled", true);
        server.consoleCommand("backbone reload");
        assertEquals(1, Bukkit.getServicesManager().getRegistrations(Economy.class).size());
    }
}
