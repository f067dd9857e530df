/*
 * Registers this plugin's own Vault economy, permission and chat providers with the Bukkit
 * services manager to match which features are enabled, and queries other enabled Vault providers
 * for balances, transactions, group names and prefixes. The provider instances and their
 * registered flags are static state shared by syncServices, unregisterAll and the three
 * isXProvidedByBackbone getters. syncServices can be called repeatedly and only registers or
 * unregisters when a feature's state has changed. unregisterAll clears all state, so the next sync
 * builds fresh providers. External lookups skip this plugin's own provider types, and every
 * external operation catches Throwable and returns null, false or an empty string instead.
 */
package de.ixvodor.backbone.util.vault;

import de.ixvodor.backbone.Backbone;
import de.ixvodor.backbone.ranks.RankManager;
import de.ixvodor.backbone.util.PrefixManager;
import de.ixvodor.backbone.util.economy.EconomyManager;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.UUID;

import net.milkbowl.vault.chat.Chat;
import net.milkbowl.vault.economy.Economy;
import net.milkbowl.vault.economy.EconomyResponse;
import net.milkbowl.vault.permission.Permission;

import org.bukkit.Bukkit;
import org.bukkit.OfflinePlayer;
import org.bukkit.entity.Player;
import org.bukkit.plugin.RegisteredServiceProvider;
import org.bukkit.plugin.ServicePriority;
import org.bukkit.plugin.ServicesManager;

/**
 * Package-private and non-instantiable; all state is static and shared by every caller.
 */
final class VaultHook {

    /**
     * Providers are created once and reused, so each unregister call receives the same instance
     * that was registered.
     */
    private static BackboneVaultEconomy economyProvider;
    private static BackboneVaultPermission permissionProvider;
    private static BackboneVaultChat chatProvider;

    /**
     * These flags record whether this class itself registered each service, so register runs only
     * once per enable and unregister only runs for a service it actually registered.
     */
    private static boolean economyRegistered = false;
    private static boolean permissionRegistered = false;
    private static boolean chatRegistered = false;

    private VaultHook() {
    }

    /**
     * Synchronized so concurrent syncs cannot both see a flag as false and register the same
     * service twice. It returns without changes when plugin, server or services manager is null.
     */
    static synchronized void syncServices(Backbone plugin) {
        if (plugin == null || Bukkit.getServer() == null) return;
        ServicesManager sm = Bukkit.getServicesManager();
        if (sm == null) return;

        if (economyProvider == null) economyProvider = new BackboneVaultEconomy();
        if (permissionProvider == null) permissionProvider = new BackboneVaultPermission(plugin);
        // The chat provider is built on the permission provider, so the permission provider must
        // be created first.
        if (chatProvider == null) chatProvider = new BackboneVaultChat(permissionProvider);

        List<String> activeHooks = new ArrayList<>();

        // Economy — registered whenever enabled, regardless of any external provider
        if (EconomyManager.isEconomyEnabled()) {
            // Registration happens only on the change from disabled to enabled. Two syncs with
            // economy enabled register it once.
            if (!economyRegistered) {
                sm.register(Economy.class, economyProvider, plugin, ServicePriority.Normal);
                economyRegistered = true;
            }
            // The hook is listed on every sync while the feature is enabled, not only on first
            // registration, so the info message repeats on each call.
            activeHooks.add("Economy");
        } else {
            if (economyRegistered) {
                sm.unregister(Economy.class, economyProvider);
                economyRegistered = false;
            }
        }

        // Permission — registered whenever ranks are enabled, regardless of any external provider
        if (RankManager.isRanksEnabled()) {
            if (!permissionRegistered) {
                sm.register(Permission.class, permissionProvider, plugin, ServicePriority.Normal);
                permissionRegistered = true;
            }
            activeHooks.add("Permission");
        } else {
            if (permissionRegistered) {
                sm.unregister(Permission.class, permissionProvider);
                permissionRegistered = false;
            }
        }

        // Chat — needs prefixes from either PrefixManager or RankManager
        if (PrefixManager.isPrefixEnabled() || RankManager.isRanksEnabled()) {
            if (!chatRegistered) {
                sm.register(Chat.class, chatProvider, plugin, ServicePriority.Normal);
                chatRegistered = true;
            }
            activeHooks.add("Chat");
        } else {
            if (chatRegistered) {
                sm.unregister(Chat.class, chatProvider);
                chatRegistered = false;
            }
        }

        // Nothing is logged when all three features are disabled.
        if (!activeHooks.isEmpty()) {
            Backbone.infoMsg("Vault integration active (" + String.join(", ", activeHooks) + ").");
        }
    }

    /**
     * The finally block resets providers and flags even if an unregister call throws, so a later
     * syncServices creates and registers new instances.
     */
    static synchronized void unregisterAll() {
        try {
            if (Bukkit.getServer() != null) {
                ServicesManager sm = Bukkit.getServicesManager();
                if (sm != null) {
                    if (economyRegistered && economyProvider != null) {
                        sm.unregister(Economy.class, economyProvider);
                    }
                    if (permissionRegistered && permissionProvider != null) {
                        sm.unregister(Permission.class, permissionProvider);
                    }
                    if (chatRegistered && chatProvider != null) {
                        sm.unregister(Chat.class, chatProvider);
                    }
                }
            }
        } finally {
            economyProvider = null;
            permissionProvider = null;
            chatProvider = null;
            economyRegistered = false;
            permissionRegistered = false;
            chatRegistered = false;
        }
    }

    /**
     * These getters report only the flags, so all return false after unregisterAll or before the
     * first sync.
     */
    static boolean isEconomyProvidedByBackbone() {
        return economyRegistered;
    }

    static boolean isPermissionProvidedByBackbone() {
        return permissionRegistered;
    }

    static boolean isChatProvidedByBackbone() {
        return chatRegistered;
    }

    // --- External service lookups (excluding our own providers) ---

    private static Economy findExternalEconomy() {
        // Returns the first registration, in the order getRegistrations yields them, that is
        // non-null, enabled and not this plugin's own economy type. It returns null when only this
        // plugin's provider is registered.
        if (Bukkit.getServer() == null || Bukkit.getServicesManager() == null) return null;
        Collection<RegisteredServiceProvider<Economy>> regs =
                Bukkit.getServicesManager().getRegistrations(Economy.class);
        if (regs != null) {
            for (RegisteredServiceProvider<Economy> reg : regs) {
                if (reg != null && reg.getProvider() != null
                        && !(reg.getProvider() instanceof BackboneVaultEconomy)
                        && reg.getProvider().isEnabled()) {
                    return reg.getProvider();
                }
            }
        }
        return null;
    }

    /**
     * Same selection as the economy lookup, excluding this plugin's permission provider.
     */
    private static Permission findExternalPermission() {
        if (Bukkit.getServer() == null || Bukkit.getServicesManager() == null) return null;
        Collection<RegisteredServiceProvider<Permission>> regs =
                Bukkit.getServicesManager().getRegistrations(Permission.class);
        if (regs != null) {
            for (RegisteredServiceProvider<Permission> reg : regs) {
                if (reg != null && reg.getProvider() != null
                        && !(reg.getProvider() instanceof BackboneVaultPermission)
                        && reg.getProvider().isEnabled()) {
                    return reg.getProvider();
                }
            }
        }
        return null;
    }

    /**
     * Same selection again, excluding this plugin's chat provider.
     */
    private static Chat findExternalChat() {
        if (Bukkit.getServer() == null || Bukkit.getServicesManager() == null) return null;
        Collection<RegisteredServiceProvider<Chat>> regs =
                Bukkit.getServicesManager().getRegistrations(Chat.class);
        if (regs != null) {
            for (RegisteredServiceProvider<Chat> reg : regs) {
                if (reg != null && reg.getProvider() != null
                        && !(reg.getProvider() instanceof BackboneVaultChat)
                        && reg.getProvider().isEnabled()) {
                    return reg.getProvider();
                }
            }
        }
        return null;
    }

    // --- Operations on external providers ---

    static boolean hasExternalEconomy() {
        return findExternalEconomy() != null;
    }

    /**
     * Resolves the UUID to an OfflinePlayer, so the balance can be read for players who are not
     * online. Null means no UUID, no external economy, or a failure inside the provider.
     */
    static Double getExternalBalance(UUID uuid) {
        if (uuid == null) return null;
        Economy eco = findExternalEconomy();
        if (eco == null) return null;
        try {
            OfflinePlayer op = Bukkit.getOfflinePlayer(uuid);
            return eco.getBalance(op);
        } catch (Throwable ignored) {
            return null;
        }
    }

    static boolean withdrawExternal(UUID uuid, double amount) {
        // Any amount below 0.01 is rejected before the provider is contacted, including zero and
        // negatives. For example, 0.005 returns false.
        if (uuid == null || amount < 0.01) return false;
        Economy eco = findExternalEconomy();
        if (eco == null) return false;
        try {
            OfflinePlayer op = Bukkit.getOfflinePlayer(uuid);
            EconomyResponse resp = eco.withdrawPlayer(op, amount);
            // Success requires a non-null response that reports success. A thrown error also
            // yields false, so callers cannot tell a refusal from a failure.
            return resp != null && resp.transactionSuccess();
        } catch (Throwable ignored) {
            return false;
        }
    }

    static boolean depositExternal(UUID uuid, double amount) {
        if (uuid == null || amount < 0.01) return false;
        Economy eco = findExternalEconomy();
        if (eco == null) return false;
        try {
            OfflinePlayer op = Bukkit.getOfflinePlayer(uuid);
            EconomyResponse resp = eco.depositPlayer(op, amount);
            return resp != null && resp.transactionSuccess();
        } catch (Throwable ignored) {
            return false;
        }
    }

    /**
     * This overload passes the online Player straight to the provider without an OfflinePlayer
     * lookup.
     */
    static Double getExternalBalance(Player player) {
        if (player == null) return null;
        Economy eco = findExternalEconomy();
        if (eco == null) return null;
        try {
            return eco.getBalance(player);
        } catch (Throwable ignored) {
            return null;
        }
    }

    static String getExternalCurrencySymbol() {
        Economy eco = findExternalEconomy();
        if (eco == null) return null;
        try {
            // Returns a currency name, not a symbol. The plural name is preferred, with the
            // singular as fallback when the plural is null or blank, and null if both are blank.
            String name = eco.currencyNamePlural();
            if (name == null || name.isBlank()) name = eco.currencyNameSingular();
            return (name != null && !name.isBlank()) ? name : null;
        } catch (Throwable ignored) {
            return null;
        }
    }

    static String getExternalRankName(Player player) {
        if (player == null) return "";
        Permission perm = findExternalPermission();
        // Returns an empty string when the external permission provider cannot report groups.
        if (perm == null || !perm.hasGroupSupport()) return "";
        try {
            String group = perm.getPrimaryGroup(player);
            return group != null ? group : "";
        } catch (Throwable ignored) {
            return "";
        }
    }

    /**
     * The group comes from the external permission provider, while the prefix comes from the
     * external chat provider, so the two may be different plugins.
     */
    static String getExternalRankPrefix(Player player) {
        if (player == null) return "";
        Chat chat = findExternalChat();
        if (chat == null) return "";
        try {
            // A null world name is passed on to the chat provider as is.
            String worldName = player.getWorld() != null ? player.getWorld().getName() : null;
            String group = getExternalRankName(player);
            // getExternalRankName never returns null, so in practice only a blank group skips the
            // group prefix. For example, group "admin" with a blank group prefix falls through to
            // the player prefix.
            if (group != null && !group.isBlank()) {
                String groupPrefix = chat.getGroupPrefix(worldName, group);
                if (groupPrefix != null && !groupPrefix.isBlank()) {
                    return PrefixManager.formatColors(groupPrefix);
                }
            }
            String playerPrefix = chat.getPlayerPrefix(player);
            return playerPrefix != null ? PrefixManager.formatColors(playerPrefix) : "";
        } catch (Throwable ignored) {
            return "";
        }
    }

    /**
     * Reads only the player-level prefix and performs no group lookup, unlike
     * getExternalRankPrefix.
     */
    static String getExternalPlayerPrefix(Player player) {
        if (player == null) return "";
        Chat chat = findExternalChat();
        if (chat == null) return "";
        try {
            String prefix = chat.getPlayerPrefix(player);
            return prefix != null ? PrefixManager.formatColors(prefix) : "";
        } catch (Throwable ignored) {
            return "";
        }
    }
}
