package de.ixvodor.backbone.ranks;

/**
 * Immutable outcome of {@link RankShop#canPurchase} and {@link RankShop#purchase}. A failure
 * carries the language key that explains it; the target rank is null when it could not be
 * resolved (shop off, no economy, unknown id).
 */
public final class PurchaseResult {

    public enum Status {
        SUCCESS, SHOP_DISABLED, ECONOMY_UNAVAILABLE, RANK_NOT_FOUND, NOT_PURCHASABLE, ALREADY_OWNS_RANK,
        NOT_AN_UPGRADE, INSUFFICIENT_FUNDS, TRANSACTION_FAILED, ASSIGNMENT_FAILED
    }

    private final Status status;
    private final Rank targetRank;
    private final Rank previousRank;
    private final double pricePaid;
    private final String langKey;

    private PurchaseResult(Status status, Rank targetRank, Rank previousRank, double pricePaid, String langKey) {
        this.status = status;
        this.targetRank = targetRank;
        this.previousRank = previousRank;
        this.pricePaid = pricePaid;
        this.langKey = langKey;
    }

    /** The balance is part of RankShop's call but nothing reads it back, so it is not kept. */
    public static PurchaseResult success(Rank target, Rank previous, double pricePaid, double balance) {
        return new PurchaseResult(Status.SUCCESS, target, previous, pricePaid, null);
    }

    public static PurchaseResult failure(Status status, Rank target, String langKey) {
        return new PurchaseResult(status, target, null, 0.0D, langKey);
    }

    public boolean isSuccess()      { return status == Status.SUCCESS; }
    public Rank getTargetRank()     { return targetRank; }
    public Rank getPreviousRank()   { return previousRank; }
    public double getPricePaid()    { return pricePaid; }
    public String getLangKey()      { return langKey; }
}
