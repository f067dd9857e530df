/*
 * Keeps every rank from ranks.yml in a static cache keyed by lower-cased ID, and writes each
 * change to both the file and that cache. init and reload fill the cache from the file. Every
 * mutating method is static synchronized, so writes are serialized on the class lock while reads
 * go straight to the concurrent map. Each change saves the YAML first, then swaps in a freshly
 * built Rank, then refreshes permissions and tab lists as needed. Player assignments live
 * separately in playerdata.yml as a rank ID per UUID, and a missing or stale assignment falls back
 * to the configured default rank.
 */
package de.ixvodor.backbone.ranks;

import de.ixvodor.backbone.Backbone;
import de.ixvodor.backbone.util.CommandRegistryManager;
import de.ixvodor.backbone.util.DataManager;
import de.ixvodor.backbone.util.Lang;
import de.ixvodor.backbone.util.PlayerResolver;
import de.ixvodor.backbone.util.PrefixManager;
import de.ixvodor.backbone.util.vault.VaultManager;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.bukkit.Bukkit;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.entity.Player;

/**
 * Manages the lifecycle and retrieval of all server ranks.
 */
public class RankManager {

    public static final String FOLDER = "";
    public static final String FILE = "ranks.yml";

    // strict validation pattern for single colors like &a, §c, or &b.
    private static final Pattern SINGLE_COLOR_PATTERN = Pattern.compile("^[&§]([0-9a-fA-F])$");

    // strict validation pattern for rank IDs (alphanumeric, underscores, dashes, max 32 chars)
    private static final Pattern VALID_ID_PATTERN = Pattern.compile("^[a-zA-Z0-9_-]{1,32}$");

    // strict validation pattern for rank names (alphanumeric, umlauts, spaces, max 32 chars)
    private static final Pattern VALID_NAME_PATTERN = Pattern.compile("^[a-zA-Z0-9äöüÄÖÜß ]{1,32}$");

    /**
     * Keys are always the trimmed, lower-cased rank ID, so every lookup is case-insensitive.
     * Values are replaced whole on each change rather than edited in place.
     */
    private static final Map<String, Rank> rankCache = new ConcurrentHashMap<>();
    private static PermissionService permissionService;
    private static Backbone plugin;

    private static boolean initialized = false;

    /**
     * Order matters: the file must exist before loadAllRanks reads it, and updateAll runs only
     * after the cache is filled. Permissions are pushed only when the ranks feature is switched
     * on.
     */
    public static void init(Backbone backboneInstance) {
        plugin = backboneInstance;
        permissionService = new PermissionService(backboneInstance);
        DataManager.createFile(FOLDER, FILE);
        loadAllRanks();
        initialized = true;
        if (isRanksEnabled()) {
            permissionService.updateAll();
        }
    }

    public static PermissionService getPermissionService() {
        return permissionService;
    }

    /**
     * Permissions are detached before the cache is emptied; until the next init or reload, getRank
     * returns null for every ID.
     */
    public static void shutdown() {
        if (permissionService != null) {
            permissionService.unregisterAll();
        }
        rankCache.clear();
    }

    /**
     * Reloads all ranks from the YAML file and refreshes all active player permission nodes.
     */
    public static void reload() {
        DataManager.reloadFile(FOLDER, FILE);
        loadAllRanks();
        // When ranks have been switched off, the reload also strips the rank permissions rather
        // than leaving the ones from the last load attached.
        if (isRanksEnabled() && permissionService != null) {
            permissionService.updateAll();
        } else if (permissionService != null) {
            permissionService.unregisterAll();
        }
    }

    private static void loadAllRanks() {
        // The ranks are read into a new map that then replaces the cache's entries, so ranks
        // removed from the file disappear while readers that skip the lock never see a kept rank
        // missing.
        Map<String, Rank> loaded = new LinkedHashMap<>();
        FileConfiguration cfg = DataManager.getConfiguration(FOLDER, FILE);
        Set<String> keys = cfg.getKeys(false);

        for (String key : keys) {
            // Keys differing only in case collapse to one ID; "Admin" and "admin" both become
            // "admin", and the later section overwrites the earlier one in the map.
            String lowerKey = key.toLowerCase(Locale.ROOT);
            String rawName = cfg.getString(key + ".name", key);
            // Strips every character the name pattern would reject; for example "§cMod!" becomes
            // "cMod", because the section sign and the exclamation mark are dropped.
            String sanitizedName = rawName != null ? rawName.replaceAll("[^a-zA-Z0-9äöüÄÖÜß ]", "").trim() : "";
            // A name made only of rejected characters, such as "!!!", is left empty after
            // trimming, so the lower-cased ID is shown instead.
            if (sanitizedName.isBlank()) sanitizedName = lowerKey; // Failsafe

            String prefix = cfg.getString(key + ".prefix", "");
            String color = cfg.getString(key + ".color", "§7");
            // A section without timestamps gets the load time as its creation time, and lastchange
            // then defaults to that same value.
            long created = cfg.getLong(key + ".created", System.currentTimeMillis());
            long lastChange = cfg.getLong(key + ".lastchange", created);
            List<String> perms = cfg.getStringList(key + ".permissions");
            // -1.0 stands for "no price"; setRankPrice keeps this by deleting the key instead of
            // writing a negative number.
            double price = cfg.getDouble(key + ".price", -1.0);

            Map<String, List<String>> worldPerms = new LinkedHashMap<>();
            String worldPermSectionPath = key + ".world-permissions";
            // World names are lower-cased as well, so "World" and "world" subsections merge and
            // the last one read wins.
            if (cfg.contains(worldPermSectionPath) && cfg.isConfigurationSection(worldPermSectionPath)) {
                ConfigurationSection sec = cfg.getConfigurationSection(worldPermSectionPath);
                if (sec != null) {
                    for (String wKey : sec.getKeys(false)) {
                        List<String> wList = cfg.getStringList(worldPermSectionPath + "." + wKey);
                        worldPerms.put(wKey.toLowerCase(Locale.ROOT), wList);
                    }
                }
            }

            // An invalid color falls back to §7 instead of dropping the rank; for example "&z" or
            // "red" both end up as §7.
            String normalizedColor = normalizeSingleColor(color);
            if (normalizedColor == null) {
                normalizedColor = "§7";
            }

            Rank rank = new Rank(lowerKey, sanitizedName, prefix, normalizedColor, created, lastChange, perms, worldPerms, price);
            loaded.put(lowerKey, rank);
        }
        // retainAll on the key set view removes the matching entries from the map itself, so this
        // step drops ranks that are no longer in the file.
        rankCache.putAll(loaded);
        rankCache.keySet().retainAll(loaded.keySet());
    }

    /**
     * The key a rank's section stands under in the file. A hand-written key may differ in case
     * from the lower-cased ID; like loadAllRanks, the last such key wins.
     */
    private static String sectionKey(FileConfiguration cfg, String id) {
        // If no key matches, the plain ID is returned, so writes for a rank with no section create
        // one under its lower-cased ID.
        String found = id;
        for (String key : cfg.getKeys(false)) {
            if (key.equalsIgnoreCase(id)) found = key;
        }
        return found;
    }

    // --- VALIDATION SYSTEM ---

    /**
     * Checks whether the input rank ID is valid.
     */
    public static boolean isValidRankId(String id) {
        if (id == null || id.isBlank()) return false;
        // The check runs on the trimmed text, so " vip " passes; callers that store the value must
        // trim it themselves, as createRank does.
        return VALID_ID_PATTERN.matcher(id.trim()).matches();
    }

    /**
     * Checks whether the input rank name is valid.
     */
    public static boolean isValidRankName(String name) {
        if (name == null || name.isBlank()) return false;
        // Spaces and German umlauts are allowed, but punctuation such as '_', '-' or '!' is not,
        // so "Super Mod" passes and "Super-Mod" fails.
        return VALID_NAME_PATTERN.matcher(name.trim()).matches();
    }

    public static boolean isValidSingleColor(String input) {
        if (input == null || input.isBlank()) {
            return false;
        }
        // Only a single hex color code of exactly two characters matches: "&a" and "§F" pass,
        // while "&l", "&g" and "&a&l" fail.
        return SINGLE_COLOR_PATTERN.matcher(input.trim()).matches();
    }

    public static String normalizeSingleColor(String input) {
        if (input == null || input.isBlank()) {
            return null;
        }
        Matcher matcher = SINGLE_COLOR_PATTERN.matcher(input.trim());
        if (matcher.matches()) {
            // Output is always the section sign plus a lower-case hex digit; for example "&B"
            // becomes "§b". This is the form stored in the file and the cache.
            return "§" + matcher.group(1).toLowerCase(Locale.ROOT);
        }
        return null;
    }

    // --- SYSTEM / CONFIGURATION ---

    public static boolean isRanksEnabled() {
        // Read from the main config on every call, so a change made through setRanksEnabled takes
        // effect right away.
        return DataManager.getConfigBoolean("ranks.enabled");
    }

    public static void setRanksEnabled(boolean enabled) {
        // The flag is saved first, so the refresh calls below see the new value when they call
        // isRanksEnabled.
        DataManager.setConfig("ranks.enabled", enabled);
        if (permissionService != null) {
            if (enabled) {
                permissionService.updateAll();
            } else {
                permissionService.unregisterAll();
            }
        }
        PrefixManager.updateAllTabLists();
        CommandRegistryManager.syncCommands();
        VaultManager.reload();
    }

    public static boolean isUseRankPrefixEnabled() {
        return DataManager.getConfigBoolean("ranks.use-rank-prefix");
    }

    public static String getDefaultRankId() {
        String id = DataManager.getConfigString("ranks.default-rank");
        // A missing setting yields "", which getDefaultRank treats as "no default".
        return id != null ? id.trim().toLowerCase(Locale.ROOT) : "";
    }

    public static Rank getDefaultRank() {
        String defaultId = getDefaultRankId();
        if (defaultId.isBlank()) return null;
        // Returns null when the configured ID names no loaded rank, for example after that section
        // was removed from the file by hand.
        return getRank(defaultId);
    }

    public static boolean setDefaultRank(String rankId) {
        // A null or blank ID clears the default and always succeeds; permissions are not refreshed
        // on this path.
        if (rankId == null || rankId.isBlank()) {
            DataManager.setConfig("ranks.default-rank", "");
            return true;
        }
        String lower = rankId.trim().toLowerCase(Locale.ROOT);
        Rank rank = getRank(lower);
        // An unknown ID leaves the stored default as it was and reports false.
        if (rank == null) {
            return false;
        }
        DataManager.setConfig("ranks.default-rank", lower);
        if (permissionService != null && isRanksEnabled()) {
            permissionService.updateAll();
        }
        PrefixManager.updateAllTabLists();
        return true;
    }

    // --- DATA RETRIEVAL ---

    public static Rank getRank(String id) {
        if (id == null) return null;
        // Lookups are trimmed and lower-cased, so " VIP " finds the rank stored as "vip".
        return rankCache.get(id.trim().toLowerCase(Locale.ROOT));
    }

    public static boolean exists(String id) {
        return getRank(id) != null;
    }

    public static Collection<Rank> getAllRanks() {
        // A read-only live view: it reflects later puts and removes in the cache, and its order
        // follows the concurrent map's iteration, not the file order.
        return Collections.unmodifiableCollection(rankCache.values());
    }

    public static List<String> getAllRankIds() {
        // A copy, so callers may change it freely and later cache changes do not show up in it.
        return new ArrayList<>(rankCache.keySet());
    }

    // --- MUTATION OPERATIONS (Synchronized) ---

    public static synchronized Rank createRank(String id, String name, String colorInput, String prefix) {
        // id must not be null, because trim is called on it before any validation.
        String lowerId = id.trim().toLowerCase(Locale.ROOT);

        if (!isValidRankId(lowerId)) {
            throw new IllegalArgumentException(Lang.get("rank.validation.invalid-id"));
        }
        if (exists(lowerId)) {
            throw new IllegalArgumentException(Lang.get("rank.validation.already-exists", "id", lowerId));
        }

        // Without a name the ID is used as the name, so an ID containing '_' or '-', such as
        // "vip_plus", fails the name check unless a name is given.
        String cleanName = (name != null && !name.isBlank()) ? name.trim() : lowerId;
        if (!isValidRankName(cleanName)) {
            throw new IllegalArgumentException(Lang.get("rank.validation.invalid-name"));
        }

        String normalizedColor = normalizeSingleColor(colorInput);
        if (normalizedColor == null) {
            throw new IllegalArgumentException(Lang.get("rank.validation.invalid-color"));
        }

        long now = System.currentTimeMillis();
        String safePrefix = prefix != null ? prefix : "";
        List<String> emptyPerms = new ArrayList<>();

        // Only the core keys are written; price and world-permissions stay absent, and the loader
        // reads that as -1.0 and as no world permissions.
        FileConfiguration cfg = DataManager.getConfiguration(FOLDER, FILE);
        cfg.set(lowerId + ".name", cleanName);
        cfg.set(lowerId + ".prefix", safePrefix);
        cfg.set(lowerId + ".color", normalizedColor);
        cfg.set(lowerId + ".created", now);
        cfg.set(lowerId + ".lastchange", now);
        cfg.set(lowerId + ".permissions", emptyPerms);

        DataManager.saveConfiguration(FOLDER, FILE, cfg);

        Rank rank = new Rank(lowerId, cleanName, safePrefix, normalizedColor, now, now, emptyPerms, Collections.emptyMap(), -1.0);
        // The cache is updated only after the save, so a failed save leaves the new rank out of
        // the cache.
        rankCache.put(lowerId, rank);

        // The new rank becomes the default if it is the only rank or if no valid default exists;
        // for example, a default that still names a deleted "old" rank is replaced.
        if (rankCache.size() == 1 || getDefaultRankId().isBlank() || getDefaultRank() == null) {
            setDefaultRank(lowerId);
        }

        return rank;
    }

    /**
     * An unknown rank returns false before the name is checked; a known rank with a null or
     * invalid name throws instead.
     */
    public static synchronized boolean setRankName(String rankId, String newName) {
        Rank rank = getRank(rankId);
        if (rank == null) return false;
        if (!isValidRankName(newName)) {
            throw new IllegalArgumentException(Lang.get("rank.validation.invalid-name"));
        }

        String cleanName = newName.trim();
        long now = System.currentTimeMillis();

        FileConfiguration cfg = DataManager.getConfiguration(FOLDER, FILE);
        // Writes go under the section's existing key, even when its case differs from the ID, so a
        // reload does not find two sections for one rank.
        String key = sectionKey(cfg, rank.getId());
        cfg.set(key + ".name", cleanName);
        cfg.set(key + ".lastchange", now);
        DataManager.saveConfiguration(FOLDER, FILE, cfg);

        // A new Rank carrying every other field over replaces the cached one, so readers see
        // either the old rank or the new one, never a half-updated one.
        Rank updated = new Rank(rank.getId(), cleanName, rank.getPrefix(), rank.getColor(), rank.getCreated(), now, rank.getPermissions(), rank.getWorldPermissions(), rank.getPrice());
        rankCache.put(rank.getId(), updated);

        PrefixManager.updateAllTabLists();
        return true;
    }

    public static synchronized boolean deleteRank(String id) {
        // id must not be null. The rank is looked up first, so deleting an unknown ID changes
        // nothing and returns false.
        String lowerId = id.trim().toLowerCase(Locale.ROOT);
        Rank rank = getRank(lowerId);
        if (rank == null) return false;

        FileConfiguration cfg = DataManager.getConfiguration(FOLDER, FILE);
        // Every key that differs only in case is cleared, or the rank would come back on reload.
        for (String key : cfg.getKeys(false)) {
            if (key.equalsIgnoreCase(lowerId)) cfg.set(key, null);
        }
        DataManager.saveConfiguration(FOLDER, FILE, cfg);

        rankCache.remove(lowerId);

        FileConfiguration pData = DataManager.getConfiguration("", "playerdata.yml");
        boolean modifiedPData = false;
        for (String uKey : pData.getKeys(false)) {
            // Players whose stored rank matches in any case are unassigned. Players with no rank
            // key give null here, which equalsIgnoreCase treats as no match.
            if (lowerId.equalsIgnoreCase(pData.getString(uKey + ".rank"))) {
                pData.set(uKey + ".rank", null);
                pData.set(uKey + ".rank_assigned_at", null);
                modifiedPData = true;
            }
        }
        // playerdata.yml is saved only when at least one player was unassigned.
        if (modifiedPData) {
            DataManager.saveConfiguration("", "playerdata.yml", pData);
        }

        if (getDefaultRankId().equalsIgnoreCase(lowerId)) {
            if (!rankCache.isEmpty()) {
                // The replacement default is whichever key the concurrent map yields first. That
                // is not necessarily the first rank in the file.
                String next = rankCache.keySet().iterator().next();
                setDefaultRank(next);
            } else {
                setDefaultRank("");
            }
        }

        if (permissionService != null && isRanksEnabled()) {
            permissionService.updateAll();
        }

        PrefixManager.updateAllTabLists();
        return true;
    }

    public static synchronized boolean addPermission(String rankId, String permission) {
        // Passing no worlds makes the permission global.
        return addPermission(rankId, permission, null);
    }

    public static synchronized boolean addPermission(String rankId, String permission, Collection<String> worlds) {
        Rank rank = getRank(rankId);
        // Returns false for an unknown rank or a blank permission, without touching the file.
        if (rank == null || permission == null || permission.isBlank()) return false;

        String cleanPerm = permission.trim();
        long now = System.currentTimeMillis();
        FileConfiguration cfg = DataManager.getConfiguration(FOLDER, FILE);
        String key = sectionKey(cfg, rank.getId());

        boolean modified = false;
        // Edits are made on copies. The cached Rank stays as it is until the rebuilt one replaces
        // it below.
        List<String> newGlobalPerms = new ArrayList<>(rank.getPermissions());
        Map<String, List<String>> newWorldPerms = new LinkedHashMap<>(rank.getWorldPermissions());

        if (worlds == null || worlds.isEmpty()) {
            boolean exists = false;
            for (String existing : newGlobalPerms) {
                // Duplicates are found ignoring case, so adding "Essentials.Fly" after
                // "essentials.fly" changes nothing and the method returns false.
                if (existing.equalsIgnoreCase(cleanPerm)) {
                    exists = true;
                    break;
                }
            }
            if (!exists) {
                newGlobalPerms.add(cleanPerm);
                cfg.set(key + ".permissions", newGlobalPerms);
                modified = true;
            }
        } else {
            for (String w : worlds) {
                // Blank world names are skipped. If every given world is blank, nothing changes
                // and false is returned, and the permission is not added globally either.
                if (w == null || w.isBlank()) continue;
                String worldKey = w.trim().toLowerCase(Locale.ROOT);

                List<String> list = new ArrayList<>(newWorldPerms.getOrDefault(worldKey, Collections.emptyList()));
                boolean exists = false;
                for (String existing : list) {
                    if (existing.equalsIgnoreCase(cleanPerm)) {
                        exists = true;
                        break;
                    }
                }

                if (!exists) {
                    list.add(cleanPerm);
                    // Only worlds that actually gained the permission are written to the file. A
                    // world that already had it keeps its old list.
                    newWorldPerms.put(worldKey, Collections.unmodifiableList(list));
                    cfg.set(key + ".world-permissions." + worldKey, list);
                    modified = true;
                }
            }
        }

        // Timestamp, save and permission refresh happen only on a real change, so a repeated add
        // leaves lastchange as it was.
        if (modified) {
            cfg.set(key + ".lastchange", now);
            DataManager.saveConfiguration(FOLDER, FILE, cfg);

            Rank updated = new Rank(rank.getId(), rank.getName(), rank.getPrefix(), rank.getColor(), rank.getCreated(), now, newGlobalPerms, newWorldPerms, rank.getPrice());
            rankCache.put(rank.getId(), updated);

            if (permissionService != null && isRanksEnabled()) {
                permissionService.updateAll();
            }
        }
        return modified;
    }

    public static synchronized boolean removePermission(String rankId, String permission) {
        return removePermission(rankId, permission, null);
    }

    public static synchronized boolean removePermission(String rankId, String permission, Collection<String> worlds) {
        Rank rank = getRank(rankId);
        if (rank == null || permission == null || permission.isBlank()) return false;

        String cleanPerm = permission.trim();
        long now = System.currentTimeMillis();
        FileConfiguration cfg = DataManager.getConfiguration(FOLDER, FILE);
        String key = sectionKey(cfg, rank.getId());

        boolean modified = false;
        List<String> newGlobalPerms = new ArrayList<>(rank.getPermissions());
        Map<String, List<String>> newWorldPerms = new LinkedHashMap<>(rank.getWorldPermissions());

        // With worlds given, only those world lists are touched and the global list is left alone;
        // with none, only the global list is touched.
        if (worlds != null && !worlds.isEmpty()) {
            for (String w : worlds) {
                if (w == null || w.isBlank()) continue;
                String worldKey = w.trim().toLowerCase(Locale.ROOT);

                List<String> list = new ArrayList<>(newWorldPerms.getOrDefault(worldKey, Collections.emptyList()));
                // Removes every case variant at once; "ESSENTIALS.FLY" removes "essentials.fly" as
                // well as "Essentials.Fly".
                boolean removed = list.removeIf(p -> p.equalsIgnoreCase(cleanPerm));
                if (removed) {
                    // A world whose list becomes empty is dropped entirely. If no world is left,
                    // the world-permissions section is cleared too, so the file keeps no empty
                    // sections.
                    if (list.isEmpty()) {
                        newWorldPerms.remove(worldKey);
                        cfg.set(key + ".world-permissions." + worldKey, null);
                        String basePath = key + ".world-permissions";
                        ConfigurationSection sec = cfg.getConfigurationSection(basePath);
                        if (sec != null && sec.getKeys(false).isEmpty()) {
                            cfg.set(basePath, null);
                        }
                    } else {
                        newWorldPerms.put(worldKey, Collections.unmodifiableList(list));
                        cfg.set(key + ".world-permissions." + worldKey, list);
                    }
                    modified = true;
                }
            }
        } else {
            boolean removed = newGlobalPerms.removeIf(p -> p.equalsIgnoreCase(cleanPerm));
            if (removed) {
                cfg.set(key + ".permissions", newGlobalPerms);
                modified = true;
            }
        }

        if (modified) {
            cfg.set(key + ".lastchange", now);
            DataManager.saveConfiguration(FOLDER, FILE, cfg);

            Rank updated = new Rank(rank.getId(), rank.getName(), rank.getPrefix(), rank.getColor(), rank.getCreated(), now, newGlobalPerms, newWorldPerms, rank.getPrice());
            rankCache.put(rank.getId(), updated);

            if (permissionService != null && isRanksEnabled()) {
                permissionService.updateAll();
            }
        }
        return modified;
    }

    // --- PRICE SETTINGS OPERATIONS ---

    public static synchronized boolean setRankPrice(String rankId, double price) {
        Rank rank = getRank(rankId);
        if (rank == null) return false;

        // Round to two decimals; negative, NaN or infinite prices become -1.0
        double safePrice = (Double.isFinite(price) && price >= 0.0) ? Math.round(price * 100.0) / 100.0 : -1.0;
        long now = System.currentTimeMillis();

        FileConfiguration cfg = DataManager.getConfiguration(FOLDER, FILE);
        String key = sectionKey(cfg, rank.getId());
        if (safePrice >= 0.0) {
            cfg.set(key + ".price", safePrice);
        } else {
            cfg.set(key + ".price", null); // Absence in YAML represents -1.0 sentinel
        }
        cfg.set(key + ".lastchange", now);

        DataManager.saveConfiguration(FOLDER, FILE, cfg);

        Rank updated = new Rank(rank.getId(), rank.getName(), rank.getPrefix(), rank.getColor(), rank.getCreated(), now, rank.getPermissions(), rank.getWorldPermissions(), safePrice);
        rankCache.put(rank.getId(), updated);
        // Always returns true for a known rank, even if the price was already the same.
        return true;
    }

    public static synchronized boolean removeRankPrice(String rankId) {
        // Uses setRankPrice's sentinel path, which deletes the price key from the file.
        return setRankPrice(rankId, -1.0);
    }

    public static synchronized boolean setRankColor(String rankId, String colorInput) {
        Rank rank = getRank(rankId);
        // An unknown rank returns false before the color is checked; a known rank with a bad color
        // throws.
        if (rank == null) return false;
        String normalizedColor = normalizeSingleColor(colorInput);
        if (normalizedColor == null) {
            throw new IllegalArgumentException(Lang.get("rank.validation.invalid-color"));
        }

        long now = System.currentTimeMillis();
        FileConfiguration cfg = DataManager.getConfiguration(FOLDER, FILE);
        String key = sectionKey(cfg, rank.getId());
        cfg.set(key + ".color", normalizedColor);
        cfg.set(key + ".lastchange", now);
        DataManager.saveConfiguration(FOLDER, FILE, cfg);

        Rank updated = new Rank(rank.getId(), rank.getName(), rank.getPrefix(), normalizedColor, rank.getCreated(), now, rank.getPermissions(), rank.getWorldPermissions(), rank.getPrice());
        rankCache.put(rank.getId(), updated);

        PrefixManager.updateAllTabLists();
        return true;
    }

    public static synchronized boolean setRankPrefix(String rankId, String prefix) {
        Rank rank = getRank(rankId);
        if (rank == null) return false;

        // The prefix is stored as given, with no length or character check; null becomes an empty
        // prefix.
        String safePrefix = prefix != null ? prefix : "";
        long now = System.currentTimeMillis();
        FileConfiguration cfg = DataManager.getConfiguration(FOLDER, FILE);
        String key = sectionKey(cfg, rank.getId());
        cfg.set(key + ".prefix", safePrefix);
        cfg.set(key + ".lastchange", now);
        DataManager.saveConfiguration(FOLDER, FILE, cfg);

        Rank updated = new Rank(rank.getId(), rank.getName(), safePrefix, rank.getColor(), rank.getCreated(), now, rank.getPermissions(), rank.getWorldPermissions(), rank.getPrice());
        rankCache.put(rank.getId(), updated);

        PrefixManager.updateAllTabLists();
        return true;
    }

    // --- PLAYER RANK ASSIGNMENT ---

    public static synchronized boolean setPlayerRank(UUID uuid, String rankId) {
        if (uuid == null) return false;
        // rankId must not be null. The lower-cased form is what gets stored, so playerdata always
        // holds IDs that match cache keys.
        String lowerId = rankId.trim().toLowerCase(Locale.ROOT);
        Rank rank = getRank(lowerId);
        // An unknown rank returns false and leaves the player's current assignment as it is.
        if (rank == null) return false;

        long now = System.currentTimeMillis();
        DataManager.set(FOLDER, "playerdata.yml", uuid + ".rank", lowerId);
        DataManager.set(FOLDER, "playerdata.yml", uuid + ".rank_assigned_at", now);

        // The server check keeps getPlayer from being called when no Bukkit server is set. Offline
        // players simply get the change applied at the next permission or tab update.
        Player online = Bukkit.getServer() != null ? Bukkit.getPlayer(uuid) : null;
        if (online != null && online.isOnline()) {
            PlayerResolver.recordPlayer(online);
            if (permissionService != null && isRanksEnabled()) {
                permissionService.applyPermissions(online);
            }
            PrefixManager.updateTabList(online);
        }
        return true;
    }

    public static synchronized void removePlayerRank(UUID uuid) {
        if (uuid == null) return;
        // Both keys are cleared, so getRankOfPlayer then falls back to the default rank.
        DataManager.set(FOLDER, "playerdata.yml", uuid + ".rank", null);
        DataManager.set(FOLDER, "playerdata.yml", uuid + ".rank_assigned_at", null);

        Player online = Bukkit.getServer() != null ? Bukkit.getPlayer(uuid) : null;
        if (online != null && online.isOnline()) {
            if (permissionService != null && isRanksEnabled()) {
                permissionService.applyPermissions(online);
            }
            PrefixManager.updateTabList(online);
        }
    }

    public static String getPlayerAssignedRankId(UUID uuid) {
        if (uuid == null) return null;
        // The raw stored value is returned: it may be blank or name a rank that no longer exists,
        // and it is not checked against the cache.
        return DataManager.getString(FOLDER, "playerdata.yml", uuid + ".rank");
    }

    public static Rank getRankOfPlayer(UUID uuid) {
        if (uuid == null) return getDefaultRank();
        String assignedId = getPlayerAssignedRankId(uuid);
        // Despite being a lookup, this can write: a stored ID with no matching rank, for example
        // "vip" after that section was removed and reloaded, is cleared and the default is
        // returned.
        if (assignedId != null && !assignedId.isBlank()) {
            Rank rank = getRank(assignedId);
            if (rank != null) return rank;
            DataManager.set(FOLDER, "playerdata.yml", uuid + ".rank", null);
            DataManager.set(FOLDER, "playerdata.yml", uuid + ".rank_assigned_at", null);
        }
        return getDefaultRank();
    }

    public static Rank getRankOfPlayer(Player player) {
        // A null player gets the default rank, just like a null UUID.
        if (player == null) return getDefaultRank();
        return getRankOfPlayer(player.getUniqueId());
    }
}
