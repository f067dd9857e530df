package de.ixvodor.backbone.util.vault;

import de.ixvodor.backbone.Backbone;

import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;
import org.bukkit.plugin.Plugin;

/**
 * Provides Vault service implementations for economy, permissions and chat.
 * <p>
 * When Vault is not installed, all methods become safe no-ops and external
 * lookups return {@code null}/default values without touching any Vault classes.
 */
public final class VaultManager {
    private static Backbone plugin;
    private static boolean vaultAvailable = false;

    private VaultManager() {
    }

    /**
     * Initializes the manager and registers the service providers if Vault is present.
     *
     * @param backboneInstance plugin instance
     */
    public static void init(Backbone backboneInstance) {
        // The plugin is stored even when Vault is absent, so a later reload can sync if Vault
        // becomes available.
        plugin = backboneInstance;
        // Availability is set before syncing. A sync failure below flips it back, making every
        // wrapper return defaults.
        vaultAvailable = checkVaultInstalled();

        if (!vaultAvailable) {
            return;
        }

        try {
            VaultHook.syncServices(plugin);
        } catch (Throwable t) {
            vaultAvailable = false;
            Backbone.warnMsg("Could not initialize Vault integration: " + t.getMessage());
        }
    }

    /**
     * Re-syncs services after configuration changes.
     */
    public static void reload() {
        // Availability is re-checked on each reload. plugin is null unless init ran, in which case
        // no sync happens.
        vaultAvailable = checkVaultInstalled();

        if (vaultAvailable && plugin != null) {
            try {
                // As in init, a sync failure turns availability off, so wrappers return defaults.
                VaultHook.syncServices(plugin);
            } catch (Throwable t) {
                vaultAvailable = false;
                Backbone.warnMsg("Could not initialize Vault integration: " + t.getMessage());
            }
        }
    }

    /**
     * Unregisters all services and resets internal state.
     */
    public static void shutdown() {
        // Without Vault, VaultHook is never called, so its class and Vault's types stay unloaded.
        if (!vaultAvailable) {
            plugin = null;
            return;
        }

        try {
            VaultHook.unregisterAll();
        } catch (Throwable ignored) {
        }

        // Reset even if unregisterAll threw. VaultHook clears its own state in its finally block.
        vaultAvailable = false;
        plugin = null;
    }

    /**
     * @return {@code true} if the Vault plugin is installed and loadable
     */
    public static boolean isVaultAvailable() {
        return vaultAvailable;
    }

    /**
     * Checks whether Vault is installed and its API classes are on the classpath.
     * Any error, including NoClassDefFoundError, counts as not installed.
     */
    private static boolean checkVaultInstalled() {
        try {
            if (Bukkit.getServer() == null || Bukkit.getPluginManager() == null) {
                return false;
            }

            // Only the presence of a plugin named "Vault" is checked here. The class check below
            // confirms the API is loadable.
            Plugin vault = Bukkit.getPluginManager().getPlugin("Vault");
            if (vault == null) {
                return false;
            }

            // Verify Vault API classes are actually loadable
            Class.forName("net.milkbowl.vault.economy.Economy");
            // Any Vault class would do; Economy is loaded just to prove the API jar is present.
            return true;
        } catch (Throwable ignored) {
            return false;
        }
    }

    // --- External service lookups (safe wrappers) ---

    /**
     * @return {@code true} if an enabled third-party Vault economy provider exists
     */
    public static boolean hasExternalEconomy() {
        // Every wrapper checks vaultAvailable before touching VaultHook, and catches Throwable so
        // NoClassDefFoundError becomes a default value.
        if (!vaultAvailable) return false;
        try {
            return VaultHook.hasExternalEconomy();
        } catch (Throwable ignored) {
            return false;
        }
    }

    /**
     * @param uuid the player UUID
     * @return the external Vault balance, or {@code null}
     */
    public static Double getExternalBalance(UUID uuid) {
        if (!vaultAvailable || uuid == null) return null;
        try {
            return VaultHook.getExternalBalance(uuid);
        } catch (Throwable ignored) {
            return null;
        }
    }

    /**
     * @param uuid   the player UUID
     * @param amount amount to withdraw
     * @return {@code true} if the withdraw succeeded
     */
    public static boolean withdrawExternal(UUID uuid, double amount) {
        // The amount is validated in VaultHook, which rejects values below 0.01.
        if (!vaultAvailable || uuid == null) return false;
        try {
            return VaultHook.withdrawExternal(uuid, amount);
        } catch (Throwable ignored) {
            return false;
        }
    }

    /**
     * @param uuid   the player UUID
     * @param amount amount to deposit
     * @return {@code true} if the deposit succeeded
     */
    public static boolean depositExternal(UUID uuid, double amount) {
        if (!vaultAvailable || uuid == null) return false;
        try {
            return VaultHook.depositExternal(uuid, amount);
        } catch (Throwable ignored) {
            return false;
        }
    }

    /**
     * @param player the player
     * @return external Vault balance for the player, or {@code null}
     */
    public static Double getExternalBalance(Player player) {
        if (!vaultAvailable || player == null) return null;
        try {
            return VaultHook.getExternalBalance(player);
        } catch (Throwable ignored) {
            return null;
        }
    }

    /**
     * @return currency name from the external Vault economy, or {@code null}
     */
    public static String getExternalCurrencySymbol() {
        if (!vaultAvailable) return null;
        try {
            return VaultHook.getExternalCurrencySymbol();
        } catch (Throwable ignored) {
            return null;
        }
    }

    /**
     * @param player the player
     * @return the player's primary group/rank from the external permission provider
     */
    public static String getExternalRankName(Player player) {
        // The empty string, not null, is the "no rank" result, matching VaultHook.
        if (!vaultAvailable || player == null) return "";
        try {
            return VaultHook.getExternalRankName(player);
        } catch (Throwable ignored) {
            return "";
        }
    }

    /**
     * @param player the player
     * @return the player's group prefix, or else player prefix, from the external chat provider
     */
    public static String getExternalRankPrefix(Player player) {
        if (!vaultAvailable || player == null) return "";
        try {
            return VaultHook.getExternalRankPrefix(player);
        } catch (Throwable ignored) {
            return "";
        }
    }

    /**
     * @param player the player
     * @return the player's prefix from the external chat provider
     */
    public static String getExternalPlayerPrefix(Player player) {
        if (!vaultAvailable || player == null) return "";
        try {
            return VaultHook.getExternalPlayerPrefix(player);
        } catch (Throwable ignored) {
            return "";
        }
    }
}
