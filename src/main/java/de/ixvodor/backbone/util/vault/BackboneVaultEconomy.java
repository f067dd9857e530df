/*
 * Exposes the plugin's economy to Vault by mapping each Vault call onto static EconomyManager
 * methods keyed by player UUID. Players passed as an OfflinePlayer or a name are first turned into
 * a UUID through resolve, which falls back to PlayerResolver lookups by name. Every world-specific
 * overload ignores the world and forwards to the plain overload. Withdraw and deposit share one
 * validation order: unknown player, then invalid amount, then zero, then the actual change. Every
 * bank call answers with one shared NOT_IMPLEMENTED response.
 */
package de.ixvodor.backbone.util.vault;

import de.ixvodor.backbone.util.PlayerResolver;
import de.ixvodor.backbone.util.economy.EconomyManager;

import java.util.Collections;
import java.util.List;
import java.util.UUID;

import net.milkbowl.vault.economy.AbstractEconomy;
import net.milkbowl.vault.economy.EconomyResponse;

import org.bukkit.Bukkit;
import org.bukkit.OfflinePlayer;

/**
 * Vault Economy provider that delegates to Backbone's EconomyManager.
 * Money is only added or removed through explicit deposit/withdrawal calls.
 */
public class BackboneVaultEconomy extends AbstractEconomy {

    /**
     * A single instance is returned by every bank method, with amount and balance both 0.
     */
    private static final EconomyResponse BANK_NOT_SUPPORTED =
            new EconomyResponse(0, 0, EconomyResponse.ResponseType.NOT_IMPLEMENTED,
                    "Backbone Economy does not support bank accounts.");

    @Override
    public boolean isEnabled() {
        // Vault treats this provider as enabled only while the economy feature is switched on.
        return EconomyManager.isEconomyEnabled();
    }

    @Override
    public String getName() {
        return "Backbone";
    }

    @Override
    public boolean hasBankSupport() {
        return false;
    }

    @Override
    public int fractionalDigits() {
        // Tells Vault clients to expect two decimal places; any rounding of stored amounts happens
        // inside EconomyManager, not here.
        return 2;
    }

    @Override
    public String format(double amount) {
        return EconomyManager.format(amount);
    }

    @Override
    public String currencyNamePlural() {
        // The plural and singular names return the same string, because only one currency name is
        // read from EconomyManager.
        return EconomyManager.getCurrencyName();
    }

    @Override
    public String currencyNameSingular() {
        return EconomyManager.getCurrencyName();
    }

    // ==================== ACCOUNT MANAGEMENT ====================

    private UUID resolve(OfflinePlayer player) {
        // The OfflinePlayer's own UUID is preferred, and name lookup is used only when it is null.
        // A null player gives null, which every caller treats as "not found".
        if (player == null) return null;
        if (player.getUniqueId() != null) return player.getUniqueId();
        return PlayerResolver.resolveUuid(player.getName());
    }

    /**
     * There is no further fallback here. A name PlayerResolver does not know yields null, and
     * callers report no account, zero balance or failure.
     */
    private UUID resolve(String playerName) {
        return PlayerResolver.resolveUuid(playerName);
    }

    @Override
    public boolean hasAccount(OfflinePlayer player) {
        UUID uuid = resolve(player);
        // The null check short-circuits, so EconomyManager is never asked about a null UUID.
        return uuid != null && EconomyManager.hasAccount(uuid);
    }

    @Override
    public boolean hasAccount(String playerName) {
        UUID uuid = resolve(playerName);
        return uuid != null && EconomyManager.hasAccount(uuid);
    }

    @Override
    public boolean hasAccount(OfflinePlayer player, String worldName) {
        // The world is ignored because accounts are global, not per world.
        return hasAccount(player);
    }

    @Override
    public boolean hasAccount(String playerName, String worldName) {
        return hasAccount(playerName);
    }

    // ==================== BALANCE QUERIES ====================

    @Override
    public double getBalance(OfflinePlayer player) {
        UUID uuid = resolve(player);
        // An unresolvable player reports a balance of 0, so from this value alone a missing
        // account looks like an empty one.
        if (uuid == null) return 0;
        return EconomyManager.getBalance(uuid);
    }

    @Override
    public double getBalance(String playerName) {
        UUID uuid = resolve(playerName);
        if (uuid == null) return 0;
        return EconomyManager.getBalance(uuid);
    }

    @Override
    public double getBalance(OfflinePlayer player, String world) {
        return getBalance(player);
    }

    @Override
    public double getBalance(String playerName, String world) {
        return getBalance(playerName);
    }

    @Override
    public boolean has(OfflinePlayer player, double amount) {
        // Amounts such as NaN, infinity or -1 are rejected before any lookup, so has() answers
        // false rather than passing them on.
        if (Double.isNaN(amount) || Double.isInfinite(amount) || amount < 0) return false;
        UUID uuid = resolve(player);
        if (uuid == null) return false;
        return EconomyManager.hasBalance(uuid, amount);
    }

    @Override
    public boolean has(String playerName, double amount) {
        if (Double.isNaN(amount) || Double.isInfinite(amount) || amount < 0) return false;
        UUID uuid = resolve(playerName);
        if (uuid == null) return false;
        return EconomyManager.hasBalance(uuid, amount);
    }

    @Override
    public boolean has(OfflinePlayer player, String worldName, double amount) {
        return has(player, amount);
    }

    @Override
    public boolean has(String playerName, String worldName, double amount) {
        return has(playerName, amount);
    }

    // ==================== WITHDRAW ====================

    private EconomyResponse withdrawByUuid(UUID uuid, double amount) {
        // An unresolved player fails with the requested amount and a balance of 0, because there
        // is no account to read.
        if (uuid == null) {
            return new EconomyResponse(amount, 0, EconomyResponse.ResponseType.FAILURE,
                    "Player not found.");
        }
        // NaN and infinite amounts get the same "negative funds" message as real negatives.
        if (Double.isNaN(amount) || Double.isInfinite(amount) || amount < 0) {
            return new EconomyResponse(amount, EconomyManager.getBalance(uuid),
                    EconomyResponse.ResponseType.FAILURE, "Cannot withdraw negative funds.");
        }
        // A zero withdrawal succeeds without calling removeBalance and reports the current
        // balance.
        if (amount == 0) {
            return new EconomyResponse(0, EconomyManager.getBalance(uuid),
                    EconomyResponse.ResponseType.SUCCESS, null);
        }
        // removeBalance reports only true or false. On false, the balance is read again so the
        // response carries whatever the account holds after the failed attempt.
        if (!EconomyManager.removeBalance(uuid, amount)) {
            return new EconomyResponse(amount, EconomyManager.getBalance(uuid),
                    EconomyResponse.ResponseType.FAILURE, "Insufficient funds.");
        }
        // The reported balance is a fresh read taken after the removal, not a value computed here
        // from old balance minus amount.
        return new EconomyResponse(amount, EconomyManager.getBalance(uuid),
                EconomyResponse.ResponseType.SUCCESS, null);
    }

    @Override
    public EconomyResponse withdrawPlayer(OfflinePlayer player, double amount) {
        return withdrawByUuid(resolve(player), amount);
    }

    @Override
    public EconomyResponse withdrawPlayer(String playerName, double amount) {
        return withdrawByUuid(resolve(playerName), amount);
    }

    @Override
    public EconomyResponse withdrawPlayer(OfflinePlayer player, String worldName, double amount) {
        return withdrawPlayer(player, amount);
    }

    @Override
    public EconomyResponse withdrawPlayer(String playerName, String worldName, double amount) {
        return withdrawPlayer(playerName, amount);
    }

    // ==================== DEPOSIT ====================

    private EconomyResponse depositByUuid(UUID uuid, double amount) {
        if (uuid == null) {
            return new EconomyResponse(amount, 0, EconomyResponse.ResponseType.FAILURE,
                    "Player not found.");
        }
        // This uses the same validation as withdrawByUuid: NaN, infinite and negative amounts all
        // fail with the "negative funds" message.
        if (Double.isNaN(amount) || Double.isInfinite(amount) || amount < 0) {
            return new EconomyResponse(amount, EconomyManager.getBalance(uuid),
                    EconomyResponse.ResponseType.FAILURE, "Cannot deposit negative funds.");
        }
        if (amount == 0) {
            return new EconomyResponse(0, EconomyManager.getBalance(uuid),
                    EconomyResponse.ResponseType.SUCCESS, null);
        }
        // addBalance returns only a boolean, so one message covers both exceeding a balance cap
        // and any other rejection.
        if (!EconomyManager.addBalance(uuid, amount)) {
            return new EconomyResponse(amount, EconomyManager.getBalance(uuid),
                    EconomyResponse.ResponseType.FAILURE, "Deposit exceeds maximum balance or is invalid.");
        }
        return new EconomyResponse(amount, EconomyManager.getBalance(uuid),
                EconomyResponse.ResponseType.SUCCESS, null);
    }

    @Override
    public EconomyResponse depositPlayer(OfflinePlayer player, double amount) {
        return depositByUuid(resolve(player), amount);
    }

    @Override
    public EconomyResponse depositPlayer(String playerName, double amount) {
        return depositByUuid(resolve(playerName), amount);
    }

    @Override
    public EconomyResponse depositPlayer(OfflinePlayer player, String worldName, double amount) {
        return depositPlayer(player, amount);
    }

    @Override
    public EconomyResponse depositPlayer(String playerName, String worldName, double amount) {
        return depositPlayer(playerName, amount);
    }

    // ==================== ACCOUNT CREATION ====================

    @Override
    public boolean createPlayerAccount(OfflinePlayer player) {
        UUID uuid = resolve(player);
        if (uuid == null) return false;
        // The uuid/name pair is handed to PlayerResolver.recordPlayer only when a name is known,
        // so players without a name still get an account.
        if (player != null && player.getName() != null) {
            PlayerResolver.recordPlayer(uuid, player.getName());
        }
        return EconomyManager.createAccount(uuid);
    }

    @Override
    public boolean createPlayerAccount(String playerName) {
        UUID uuid = resolve(playerName);
        // If PlayerResolver does not know the name, Bukkit is asked for an OfflinePlayer by that
        // name. The server-null check and the catch of any Throwable keep a failed lookup from
        // escaping, so uuid stays null and false is returned.
        if (uuid == null && playerName != null && !playerName.isBlank()) {
            try {
                if (Bukkit.getServer() != null) {
                    uuid = Bukkit.getOfflinePlayer(playerName).getUniqueId();
                }
            } catch (Throwable ignored) {}
        }
        if (uuid == null) return false;
        if (playerName != null && !playerName.isBlank()) {
            PlayerResolver.recordPlayer(uuid, playerName);
        }
        // Success is whatever EconomyManager.createAccount reports; this method adds no
        // existing-account check of its own.
        return EconomyManager.createAccount(uuid);
    }

    @Override
    public boolean createPlayerAccount(OfflinePlayer player, String worldName) {
        return createPlayerAccount(player);
    }

    @Override
    public boolean createPlayerAccount(String playerName, String worldName) {
        return createPlayerAccount(playerName);
    }

    // ==================== BANKS (not supported) ====================

    @Override
    public EconomyResponse createBank(String name, String player) {
        return BANK_NOT_SUPPORTED;
    }

    @Override
    public EconomyResponse createBank(String name, OfflinePlayer player) {
        return BANK_NOT_SUPPORTED;
    }

    @Override
    public EconomyResponse deleteBank(String name) {
        return BANK_NOT_SUPPORTED;
    }

    @Override
    public EconomyResponse bankBalance(String name) {
        return BANK_NOT_SUPPORTED;
    }

    @Override
    public EconomyResponse bankHas(String name, double amount) {
        return BANK_NOT_SUPPORTED;
    }

    @Override
    public EconomyResponse bankWithdraw(String name, double amount) {
        return BANK_NOT_SUPPORTED;
    }

    @Override
    public EconomyResponse bankDeposit(String name, double amount) {
        return BANK_NOT_SUPPORTED;
    }

    @Override
    public EconomyResponse isBankOwner(String name, String playerName) {
        return BANK_NOT_SUPPORTED;
    }

    @Override
    public EconomyResponse isBankOwner(String name, OfflinePlayer player) {
        return BANK_NOT_SUPPORTED;
    }

    @Override
    public EconomyResponse isBankMember(String name, String playerName) {
        return BANK_NOT_SUPPORTED;
    }

    @Override
    public EconomyResponse isBankMember(String name, OfflinePlayer player) {
        return BANK_NOT_SUPPORTED;
    }

    @Override
    public List<String> getBanks() {
        // A list cannot carry the NOT_IMPLEMENTED response, so no banks are reported as an empty
        // list.
        return Collections.emptyList();
    }
}
