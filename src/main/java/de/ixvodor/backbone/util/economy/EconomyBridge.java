package de.ixvodor.backbone.util.economy;

import de.ixvodor.backbone.util.vault.VaultManager;

import java.util.UUID;

/**
 * Money for features that only need to read, charge and refund (the rank shop). The own economy
 * is used while economy.enabled holds; otherwise another plug-in's economy through Vault, the
 * same order ScoreboardParser uses for {cash}.
 */
public class EconomyBridge {

    public static boolean isAvailable() {
        return EconomyManager.isEconomyEnabled() || VaultManager.hasExternalEconomy();
    }

    /**
     * 0 when neither economy can report a balance.
     */
    public static double getBalance(UUID uuid) {
        if (EconomyManager.isEconomyEnabled()) return EconomyManager.getBalance(uuid);
        Double external = VaultManager.getExternalBalance(uuid);
        return (external != null && Double.isFinite(external)) ? external : 0;
    }

    public static boolean hasBalance(UUID uuid, double amount) {
        if (EconomyManager.isEconomyEnabled()) return EconomyManager.hasBalance(uuid, amount);
        Double external = VaultManager.getExternalBalance(uuid);
        return external != null && external >= amount;
    }

    public static boolean withdraw(UUID uuid, double amount) {
        if (EconomyManager.isEconomyEnabled()) return EconomyManager.removeBalance(uuid, amount);
        return VaultManager.withdrawExternal(uuid, amount);
    }

    public static boolean deposit(UUID uuid, double amount) {
        if (EconomyManager.isEconomyEnabled()) return EconomyManager.addBalance(uuid, amount);
        return VaultManager.depositExternal(uuid, amount);
    }

    /**
     * With the external economy the number keeps the own format and only the currency name is
     * taken from the provider, as the scoreboard does; a blank name falls back to the own symbol.
     */
    public static String format(double amount) {
        if (!EconomyManager.isEconomyEnabled()) {
            String symbol = VaultManager.getExternalCurrencySymbol();
            if (symbol != null && !symbol.isBlank()) return EconomyManager.formatNumber(amount) + " " + symbol;
        }
        return EconomyManager.format(amount);
    }
}
