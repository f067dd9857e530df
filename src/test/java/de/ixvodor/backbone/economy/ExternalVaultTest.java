/*
 * Registers another plug-in's Vault Economy and Chat, owned by the Vault plug-in, while Backbone's
 * own economy is switched off. A player's join message placeholders and the rank shop are then
 * expected to read and charge through these providers. gems holds the external balances and is
 * shared by the provider and the test's checks.
 */
package de.ixvodor.backbone.economy;

import de.ixvodor.backbone.ServerTest;
import net.milkbowl.vault.chat.Chat;
import net.milkbowl.vault.economy.Economy;
import net.milkbowl.vault.economy.EconomyResponse;
import org.bukkit.Bukkit;
import org.bukkit.OfflinePlayer;
import org.bukkit.plugin.ServicePriority;
import org.junit.jupiter.api.Test;
import standin.StandInPlayer;
import standin.StandInServer;

import java.lang.reflect.Proxy;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import static org.junit.jupiter.api.Assertions.assertEquals;

/** J54: another plug-in's Vault economy and chat serve Backbone while its own are off or empty. */
class ExternalVaultTest extends ServerTest {

    /**
     * External balance per UUID; a player missing here counts as 0.
     */
    private final Map<UUID, Double> gems = new HashMap<>();

    private void registerOtherPluginsProviders() {
        // The proxy answers only the methods named below, and any other Economy call throws,
        // making the test fail.
        Economy economy = (Economy) Proxy.newProxyInstance(Economy.class.getClassLoader(), new Class<?>[]{Economy.class}, (proxy, method, args) -> {
            // The player comes from the first argument only if it is an OfflinePlayer, otherwise
            // the null key is used.
            UUID id = args != null && args[0] instanceof OfflinePlayer p ? p.getUniqueId() : null;
            double balance = gems.getOrDefault(id, 0.0);
            return switch (method.getName()) {
                case "isEnabled" -> true;
                case "currencyNamePlural", "currencyNameSingular" -> "Gems";
                case "getBalance" -> balance;
                case "withdrawPlayer", "depositPlayer" -> {
                    // A withdrawal is a negative deposit: withdrawing 300 from 500 stores 200,
                    // with no check for enough funds and always SUCCESS.
                    double amount = (double) args[1] * (method.getName().equals("withdrawPlayer") ? -1 : 1);
                    gems.put(id, balance + amount);
                    yield new EconomyResponse(amount, balance + amount, EconomyResponse.ResponseType.SUCCESS, null);
                }
                default -> throw new UnsupportedOperationException(method.getName());
            };
        });
        // Only the player prefix "&d[Ext]" carries a value; group prefix and suffixes are empty,
        // info getters give back the default passed in, and setters do nothing.
        Chat chat = new Chat(null) {
            public String getName() { return "Ext"; }
            public boolean isEnabled() { return true; }
            public String getGroupPrefix(String world, String group) { return ""; }
            public String getPlayerPrefix(String world, String player) { return "&d[Ext]"; }
            public void setPlayerPrefix(String w, String p, String v) {}
            public String getPlayerSuffix(String w, String p) { return ""; }
            public void setPlayerSuffix(String w, String p, String v) {}
            public void setGroupPrefix(String w, String g, String v) {}
            public String getGroupSuffix(String w, String g) { return ""; }
            public void setGroupSuffix(String w, String g, String v) {}
            public int getPlayerInfoInteger(String w, String p, String n, int d) { return d; }
            public void setPlayerInfoInteger(String w, String p, String n, int v) {}
            public int getGroupInfoInteger(String w, String g, String n, int d) { return d; }
            public void setGroupInfoInteger(String w, String g, String n, int v) {}
            public double getPlayerInfoDouble(String w, String p, String n, double d) { return d; }
            public void setPlayerInfoDouble(String w, String p, String n, double v) {}
            public double getGroupInfoDouble(String w, String g, String n, double d) { return d; }
            public void setGroupInfoDouble(String w, String g, String n, double v) {}
            public boolean getPlayerInfoBoolean(String w, String p, String n, boolean d) { return d; }
            public void setPlayerInfoBoolean(String w, String p, String n, boolean v) {}
            public boolean getGroupInfoBoolean(String w, String g, String n, boolean d) { return d; }
            public void setGroupInfoBoolean(String w, String g, String n, boolean v) {}
            public String getPlayerInfoString(String w, String p, String n, String d) { return d; }
            public void setPlayerInfoString(String w, String p, String n, String v) {}
            public String getGroupInfoString(String w, String g, String n, String d) { return d; }
            public void setGroupInfoString(String w, String g, String n, String v) {}
        };
        // Both providers are registered with the Vault plug-in as owner at normal priority.
        Bukkit.getServicesManager().register(Economy.class, economy, Bukkit.getPluginManager().getPlugin("Vault"), ServicePriority.Normal);
        Bukkit.getServicesManager().register(Chat.class, chat, Bukkit.getPluginManager().getPlugin("Vault"), ServicePriority.Normal);
    }

    @Test
    void rankShopAndPlaceholdersUseTheOtherEconomyAndChat() throws Exception {
        registerOtherPluginsProviders();
        editConfig("economy.enabled", false);
        // The join message combines rank prefix and external balance and currency name.
        editConfig("server.join", "{playername} {rankPrefix}| {cash} {cashSymbol}");
        enableRanks();
        server.consoleCommand("rank create vip VIP &a");
        server.consoleCommand("rank create gold Gold &6");
        server.consoleCommand("rank setprice gold 300");
        StandInPlayer admin = server.join("admin", true);
        // The balance is stored under the offline UUID of the name before alice joins.
        gems.put(StandInServer.offlineUuid("alice"), 500.0);

        // The rank has no prefix of its own, so the other plug-in's chat prefix fills in.
        StandInPlayer alice = server.join("alice");
        // The [Ext] prefix arrives without colour code, and 500 is formatted as 500,00 with the
        // provider's currency name.
        assertSent(admin, "alice [Ext]| 500,00 Gems");
        // Gold costs 300, so the external balance falls from 500 to 200 and the rank is saved in
        // playerdata.yml.
        as(alice, "rank buy gold confirm");
        assertEquals(200.0, gems.get(alice.getUniqueId()));
        assertEquals("gold", yml("playerdata.yml").getString(alice.getUniqueId() + ".rank"));
    }
}
