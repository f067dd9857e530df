package de.ixvodor.backbone.util.economy;

import de.ixvodor.backbone.util.DataManager;
import de.ixvodor.backbone.util.scoreboard.ScoreboardParser;

import java.util.UUID;

import org.bukkit.configuration.file.FileConfiguration;

/**
 * Balances live in the root playerdata.yml under "<uuid>.balance", always rounded to cents and
 * kept between 0 and MAX_BALANCE. A player without that key has no account yet and reads as the
 * configured starting balance. Writes are synchronized because Vault lets other plug-ins call in
 * from any thread, and transfer must not interleave with another change.
 */
public class EconomyManager {

    private static final String FOLDER = "";
    private static final String FILE = "playerdata.yml";
    // The ceiling for balances, which MoneyCommand and PayCommand also check typed amounts against.
    public static final double MAX_BALANCE = 1_000_000_000_000.0;

    // --- Settings ---

    public static boolean isEconomyEnabled() {
        // An absent key counts as on, like the module switches in CommandRegistryManager.
        return DataManager.getConfig().getBoolean("economy.enabled", true);
    }

    public static String getCurrencySymbol() {
        return DataManager.getConfig().getString("economy.currency-symbol", "$");
    }

    public static String getCurrencyName() {
        return DataManager.getConfig().getString("economy.currency-name", "Coins");
    }

    private static double getStartingBalance() {
        return clamp(DataManager.getConfig().getDouble("economy.starting-balance", 1000.0));
    }

    /**
     * The amount followed by the currency symbol, e.g. "1.234,50 $" (the sidebar shows
     * "{cash} {cashSymbol}" the same way).
     */
    public static String format(double amount) {
        return formatNumber(amount) + " " + getCurrencySymbol();
    }

    // The scoreboard's {cash} format, so /money and the sidebar show one figure.
    static String formatNumber(double amount) {
        return ScoreboardParser.CASH_FORMAT.get().format(amount);
    }

    // --- Accounts ---

    public static boolean hasAccount(UUID uuid) {
        if (uuid == null) return false;
        return DataManager.contains(FOLDER, FILE, uuid + ".balance");
    }

    /**
     * False when the account already exists, so an existing balance is never reset.
     */
    public static synchronized boolean createAccount(UUID uuid) {
        if (uuid == null || hasAccount(uuid)) return false;
        DataManager.set(FOLDER, FILE, uuid + ".balance", getStartingBalance());
        return true;
    }

    // --- Balances ---

    public static double getBalance(UUID uuid) {
        if (uuid == null) return 0;
        if (!hasAccount(uuid)) return getStartingBalance();
        return DataManager.getDouble(FOLDER, FILE, uuid + ".balance");
    }

    public static boolean hasBalance(UUID uuid, double amount) {
        if (uuid == null || !Double.isFinite(amount)) return false;
        return getBalance(uuid) >= cents(amount);
    }

    /**
     * Stores the amount rounded to cents; negative values become 0 and values above the ceiling
     * become the ceiling.
     */
    public static synchronized void setBalance(UUID uuid, double amount) {
        if (uuid == null || !Double.isFinite(amount)) return;
        DataManager.set(FOLDER, FILE, uuid + ".balance", clamp(amount));
    }

    /**
     * False for an invalid amount or when the new balance would pass the ceiling; callers report
     * false as "amount too large".
     */
    public static synchronized boolean addBalance(UUID uuid, double amount) {
        if (uuid == null || !Double.isFinite(amount) || amount < 0) return false;
        double newBalance = cents(getBalance(uuid) + cents(amount));
        if (newBalance > MAX_BALANCE) return false;
        DataManager.set(FOLDER, FILE, uuid + ".balance", newBalance);
        return true;
    }

    /**
     * False for an invalid amount or when the balance does not cover it.
     */
    public static synchronized boolean removeBalance(UUID uuid, double amount) {
        if (uuid == null || !Double.isFinite(amount) || amount < 0) return false;
        double balance = getBalance(uuid);
        double rounded = cents(amount);
        if (balance < rounded) return false;
        DataManager.set(FOLDER, FILE, uuid + ".balance", clamp(balance - rounded));
        return true;
    }

    /**
     * Both balances are written in one save, or neither when the sender lacks the money or the
     * receiver would pass the ceiling. The receiver is read after the sender is debited, so a
     * transfer to oneself changes nothing.
     */
    public static synchronized boolean transfer(UUID from, UUID to, double amount) {
        if (from == null || to == null || !Double.isFinite(amount) || amount < 0) return false;
        double rounded = cents(amount);
        double fromBalance = getBalance(from);
        if (fromBalance < rounded) return false;
        if (!from.equals(to) && cents(getBalance(to) + rounded) > MAX_BALANCE) return false;

        FileConfiguration cfg = DataManager.getConfiguration(FOLDER, FILE);
        cfg.set(from + ".balance", clamp(fromBalance - rounded));
        cfg.set(to + ".balance", cents(cfg.getDouble(to + ".balance", getStartingBalance()) + rounded));
        DataManager.saveConfiguration(FOLDER, FILE, cfg);
        return true;
    }

    /**
     * Sum of all stored balances; players without an account are not counted.
     */
    public static double getTotalCirculation() {
        FileConfiguration cfg = DataManager.getConfiguration(FOLDER, FILE);
        double total = 0;
        for (String key : cfg.getKeys(false)) {
            total += cfg.getDouble(key + ".balance", 0);
        }
        return cents(total);
    }

    private static double cents(double value) {
        return Math.round(value * 100.0) / 100.0;
    }

    private static double clamp(double value) {
        return Math.min(MAX_BALANCE, Math.max(0, cents(value)));
    }
}
