/*
 * Exercises /money and /pay: showing balances, console give, take and set, and payments between
 * players, online and offline. Amounts are parsed with comma or point as decimal mark, rounded to
 * cents, checked against limits, and shown with dot thousands, comma decimals and "$", e.g.
 * 1.005,00 $. Each player starts with 1.000,00 $.
 */
package de.ixvodor.backbone.economy;

import de.ixvodor.backbone.ServerTest;
import org.junit.jupiter.api.Test;
import standin.StandInPlayer;

import static org.junit.jupiter.api.Assertions.assertEquals;

class MoneyTest extends ServerTest {

    @Test
    void showsOwnAndOtherBalances() {
        StandInPlayer admin = server.join("admin", true), alice = server.join("alice");
        server.command(alice, "/money");
        assertSent(alice, text("money.balance-self", "balance", "1.000,00 $"));
        server.consoleCommand("money give alice 5");
        // The player name is matched regardless of case.
        server.command(admin, "/money ALICE");
        assertSent(admin, text("money.balance-other", "player", "alice", "balance", "1.005,00 $"));
    }

    @Test
    void adminGivesTakesAndSetsBalances() {
        StandInPlayer alice = server.join("alice"), bob = server.join("bob");
        // "250,5" reads as 250.50; take 100.004 rounds to 100.00, leaving bob 900; set 42 replaces
        // alice's balance after the give.
        server.consoleCommand("money give alice 250,5");
        server.consoleCommand("money take bob 100.004");
        server.consoleCommand("money set alice 42");
        assertSent(console(), text("money.give-sender", "player", "alice", "amount", "250,50 $"));
        assertSent(alice, text("money.give-target", "amount", "250,50 $"));
        assertSent(bob, text("money.take-target", "amount", "100,00 $"));
        assertSent(alice, text("money.set-target", "balance", "42,00 $"));
        assertEquals(42.0, balance(alice));
        assertEquals(900.0, balance(bob));
    }

    @Test
    void paysOnlineAndOfflinePlayers() throws Exception {
        StandInPlayer alice = server.join("alice"), bob = server.join("bob");
        server.join("carl");
        server.quit(server.getPlayerExact("carl"));
        server.command(alice, "/pay bob 10,25");
        // 2.006 rounds to 2.01, so alice pays 10.25 + 2.01 and keeps 987.74.
        server.command(alice, "/pay CARL 2.006");
        assertSent(alice, text("pay.success-sender", "player", "bob", "amount", "10,25 $"));
        assertSent(bob, text("pay.success-target", "amount", "10,25 $", "player", "alice"));
        assertSent(alice, text("pay.success-sender", "player", "carl", "amount", "2,01 $"));
        assertEquals(987.74, balance(alice));
        assertEquals(1010.25, balance(bob));
        // After the restart carl's balance is read back from disk as 1000 + 2.01.
        restart();
        server.consoleCommand("money carl");
        assertSent(console(), text("money.balance-other", "player", "carl", "balance", "1.002,01 $"));
    }

    @Test
    void adminAmountsAreParsedAndLimited() {
        StandInPlayer alice = server.join("alice");
        // not a number, not finite, or nothing left after rounding to cents
        for (String bad : new String[]{"abc", "NaN", "0.004"}) {
            console().clear();
            server.consoleCommand("money give alice " + bad);
            assertSent(console(), text("money.invalid-positive-amount"));
        }
        // Each line would leave or set a balance above 1,000,000,000,000; alice's 1000 plus
        // 999999999999.01 exceeds it too.
        for (String line : new String[]{"money give alice 2e12", "money take alice 2e12", "money set alice 1000000000000.01",
                "money give alice 999999999999.01"}) {
            console().clear();
            server.consoleCommand(line);
            assertSent(console(), text("money.amount-too-large"));
        }
        assertEquals(-1, balance(alice));
        server.consoleCommand("money set alice -1");
        assertSent(console(), text("money.negative-amount"));
        // 1000 + 999999999000 reaches the limit exactly, which is still allowed.
        server.consoleCommand("money give alice 999999999000");
        assertEquals(1_000_000_000_000.0, balance(alice));
        // 999999999999.999 rounds to 1000000000000.00, taking the whole balance.
        server.consoleCommand("money take alice 999999999999.999");
        assertEquals(0.0, balance(alice));
        server.consoleCommand("money give alice 1");
        // Taking more than the balance leaves zero, not a negative value.
        server.consoleCommand("money take alice 5");
        assertEquals(0.0, balance(alice));
        // Set accepts zero, unlike give.
        server.consoleCommand("money set alice 0");
        assertSent(console(), text("money.set-sender", "player", "alice", "balance", "0,00 $"));
    }

    @Test
    void moneyRefusesMissingRightsAndArguments() {
        StandInPlayer alice = server.join("alice");
        server.join("bob");
        // A player without rights is told the missing permission for each sub-command.
        server.command(alice, "/money bob");
        server.command(alice, "/money give bob 5");
        server.command(alice, "/money set alice 5000");
        assertSent(alice, text("common.no-permission", "permission", "backbone.money.others"));
        assertSent(alice, text("common.no-permission", "permission", "backbone.money.give"));
        assertSent(alice, text("common.no-permission", "permission", "backbone.money.set"));
        // From the console a bare /money has no own balance to show, so the usage text comes.
        server.consoleCommand("money");
        server.consoleCommand("money Nobody");
        server.consoleCommand("money give bob");
        server.consoleCommand("money take Nobody 5");
        assertSent(console(), text("money.usage-console", "label", "money"));
        assertSent(console(), text("common.player-not-found", "player", "Nobody"));
        assertSent(console(), text("money.usage-give", "label", "money"));
        assertEquals(-1, balance(alice));
    }

    @Test
    void payRefusesBadTransfersAndKeepsBalances() {
        StandInPlayer alice = server.join("alice"), bob = server.join("bob");
        server.command(alice, "/pay bob");
        assertSent(alice, text("pay.usage", "label", "pay"));
        server.command(alice, "/pay ALICE 5");
        assertSent(alice, text("pay.self-error"));
        server.command(alice, "/pay Nobody 5");
        assertSent(alice, text("common.player-not-found", "player", "Nobody"));
        for (String bad : new String[]{"abc", "NaN"}) {
            alice.getMessages().clear();
            server.command(alice, "/pay bob " + bad);
            assertSent(alice, text("pay.invalid-amount"));
        }
        // 0.004 rounds to nothing, so the minimum-amount message names the currency.
        server.command(alice, "/pay bob 0.004");
        assertSent(alice, text("pay.min-amount", "currency", "$"));
        server.command(alice, "/pay bob 2e12");
        assertSent(alice, text("money.amount-too-large"));
        // One cent more than alice holds is refused and her balance is shown.
        server.command(alice, "/pay bob 1000.01");
        assertSent(alice, text("pay.insufficient-funds", "balance", "1.000,00 $"));
        server.consoleCommand("pay bob 5");
        assertSent(console(), text("common.player-only"));
        assertEquals(-1, balance(bob));
        // With bob at the limit even one cent to him cannot be credited.
        server.consoleCommand("money set bob 1000000000000");
        server.command(alice, "/pay bob 0.01");
        assertSent(alice, text("pay.transfer-failed"));
        assertEquals(-1, balance(alice));
        server.consoleCommand("money set bob 1");
        // Paying the whole balance is allowed and leaves alice at 0.
        server.command(alice, "/pay bob 1000");
        assertEquals(0.0, balance(alice));
        assertEquals(1001.0, balance(bob));
    }
}
