package de.ixvodor.backbone.ranks;

import de.ixvodor.backbone.util.DataManager;
import de.ixvodor.backbone.util.economy.EconomyBridge;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.UUID;

/**
 * High-level logic for the rank shop. A player buys a rank by paying its configured
 * price through the economy. Configuration lives under {@code ranks.buy.*}:
 *
 * <pre>
 * ranks:
 *   buy:
 *     enabled: true
 *     upgrade-mode: FULL        # FULL = always full price   | DIFFERENCE = only the difference when upgrading
 * </pre>
 *
 * This class is stateless and uses the existing APIs ({@link RankManager},
 * {@link EconomyBridge}).
 */
public final class RankShop {

    private RankShop() {
    }

    // ------------------------------------------------------------------ config

    /**
     * @return whether the shop is active. If disabled, {@link #purchase(UUID, String)}
     *         rejects with {@link PurchaseResult.Status#SHOP_DISABLED}.
     */
    public static boolean isShopEnabled() {
        // A missing key counts as enabled, so the shop is on until it is explicitly switched off.
        return DataManager.getConfig().getBoolean("ranks.buy.enabled", true);
    }

    public static void setShopEnabled(boolean enabled) {
        DataManager.setConfig("ranks.buy.enabled", enabled);
    }

    /**
     * @return the upgrade mode: {@code FULL} (default, full price) or {@code DIFFERENCE}
     *         (pay only the difference to the current rank).
     */
    public static String getUpgradeMode() {
        String mode = DataManager.getConfigString("ranks.buy.upgrade-mode");
        // Only a case-insensitive "DIFFERENCE" selects difference pricing; a missing, blank or
        // misspelled value falls back to FULL.
        return mode != null && mode.equalsIgnoreCase("DIFFERENCE") ? "DIFFERENCE" : "FULL";
    }

    // ------------------------------------------------------------------ Rank metadata

    /** @return true if this rank is non-null and purchasable. */
    public static boolean isPurchasable(Rank rank) {
        return rank != null && rank.isPurchasable();
    }

    /**
     * @return all ranks that currently exist and are purchasable in the shop, sorted
     *         ascending by price.
     */
    public static List<Rank> getPurchasableRanks() {
        List<Rank> list = new ArrayList<>();
        for (Rank r : RankManager.getAllRanks()) {
            if (isPurchasable(r)) {
                list.add(r);
            }
        }
        // List.sort is stable, so ranks with equal prices keep the order returned by getAllRanks.
        // Callers cannot modify the returned list.
        list.sort(Comparator.comparingDouble(Rank::getPrice));
        return Collections.unmodifiableList(list);
    }

    /**
     * @param uuid    the buying player (used for the FULL/DIFFERENCE logic). May be null —
     *                then only the full price is returned.
     * @param target  the destination rank.
     * @return the effective price for a player in the current upgrade mode, or {@code -1}
     *         if the rank is not purchasable.
     */
    public static double getPriceForPlayer(UUID uuid, Rank target) {
        // -1 is a sentinel for "not for sale" and must be checked before the value is used as an
        // amount.
        if (!isPurchasable(target)) return -1.0D;
        if (uuid == null) return target.getPrice();
        if ("DIFFERENCE".equalsIgnoreCase(getUpgradeMode())) {
            Rank current = RankManager.getRankOfPlayer(uuid);
            // The difference applies only when the current rank is itself purchasable; a player
            // holding a non-shop rank pays the full price.
            if (current != null && current.isPurchasable()) {
                double diff = target.getPrice() - current.getPrice();
                // The result is rounded to cents and clamped at zero, e.g. 19.999 becomes 20.0,
                // and a target of 100 over a current rank of 150 gives 0.0 rather than -50.
                return Math.max(.0D, Math.round(diff * 100.0D) / 100.0D); // round to cents
            }
        }
        return target.getPrice();
    }

    // ------------------------------------------------------------------ purchase

    /**
     * Checks whether {@code uuid} may buy {@code rankId} (without charging or assigning
     * anything).
     *
     * @return a {@link PurchaseResult} with the target rank and the price to charge; on
     *         failure the result carries the reason.
     */
    public static PurchaseResult canPurchase(UUID uuid, String rankId) {
        // The checks run in a fixed order. Shop, economy and ID failures come before the rank
        // lookup, so they carry a null rank.
        if (!isShopEnabled()) {
            return PurchaseResult.failure(PurchaseResult.Status.SHOP_DISABLED, null, "rank.buy.disabled");
        }
        if (!EconomyBridge.isAvailable()) {
            return PurchaseResult.failure(PurchaseResult.Status.ECONOMY_UNAVAILABLE, null, "rank.buy.no-economy");
        }
        if (rankId == null || rankId.isBlank()) {
            return PurchaseResult.failure(PurchaseResult.Status.RANK_NOT_FOUND, null, "rank.not-exists");
        }
        Rank target = RankManager.getRank(rankId.trim());
        if (target == null) {
            return PurchaseResult.failure(PurchaseResult.Status.RANK_NOT_FOUND, null, "rank.not-exists");
        }
        if (!target.isPurchasable()) {
            return PurchaseResult.failure(PurchaseResult.Status.NOT_PURCHASABLE, target, "rank.buy.not-for-sale");
        }

        Rank previous = RankManager.getRankOfPlayer(uuid);
        // Rank IDs are compared case-insensitively, matching how the ID was trimmed for lookup.
        if (previous != null && previous.getId().equalsIgnoreCase(target.getId())) {
            return PurchaseResult.failure(PurchaseResult.Status.ALREADY_OWNS_RANK, target, "rank.buy.already-owned");
        }
        // Without this check, difference pricing would give an equal or cheaper purchasable rank
        // for 0.0. In FULL mode, moving to a cheaper rank is allowed at full price.
        if ("DIFFERENCE".equalsIgnoreCase(getUpgradeMode())
                && previous != null && previous.isPurchasable()
                && target.getPrice() <= previous.getPrice()) {
            return PurchaseResult.failure(PurchaseResult.Status.NOT_AN_UPGRADE, target, "rank.buy.not-an-upgrade");
        }

        double price = getPriceForPlayer(uuid, target);
        if (!EconomyBridge.hasBalance(uuid, price)) {
            return PurchaseResult.failure(PurchaseResult.Status.INSUFFICIENT_FUNDS, target, "rank.buy.insufficient-funds");
        }

        // The balance reported here is the balance before any charge, because nothing has been
        // withdrawn yet.
        return PurchaseResult.success(target, previous, price, EconomyBridge.getBalance(uuid));
    }

    /**
     * Buys the rank with ID {@code rankId} for player {@code uuid}. On success the new rank
     * is assigned and the price charged via {@link EconomyBridge#withdraw(UUID, double)}.
     * On assignment failure the charge is undone by deposit.
     *
     * @param uuid   the buying player.
     * @param rankId the ID of the destination rank.
     * @return the {@link PurchaseResult} of the operation.
     */
    public static synchronized PurchaseResult purchase(UUID uuid, String rankId) {
        // The method is synchronized, so purchases through it never interleave between the balance
        // check and the withdrawal.
        PurchaseResult check = canPurchase(uuid, rankId);
        if (!check.isSuccess()) {
            return check;
        }

        Rank target = check.getTargetRank();
        Rank previous = check.getPreviousRank();
        double price = check.getPricePaid();

        // withdraw first; undo on assignment failure.
        if (price > 0.0D && !EconomyBridge.withdraw(uuid, price)) {
            // A price of 0.0 skips the economy entirely, so a free rank never depends on the
            // withdrawal succeeding.
            return PurchaseResult.failure(PurchaseResult.Status.TRANSACTION_FAILED, target, "rank.buy.transaction-failed");
        }

        if (!RankManager.setPlayerRank(uuid, target.getId())) {
            // The refund only runs if money was actually taken. The result of the deposit is not
            // checked.
            if (price > 0.0D) {
                // assignment failed → restore money
                EconomyBridge.deposit(uuid, price);
            }
            return PurchaseResult.failure(PurchaseResult.Status.ASSIGNMENT_FAILED, target, "rank.buy.assignment-failed");
        }

        // The balance is read again after the charge so the result shows what the player has left.
        double balAfter = EconomyBridge.getBalance(uuid);
        return PurchaseResult.success(target, previous, price, balAfter);
    }
}
