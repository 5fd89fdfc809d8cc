package com.draratix.android.sdk;

/**
 * A reward that the app offers for an offer, sent with the offers request.
 */
public final class DraraTixReward {
    private final String title;
    private final long rewardId;
    private final double valueInDollars;
    private final int maxQuantity;

    /**
     * @param title may be null
     */
    public DraraTixReward(String title, long rewardId, double valueInDollars, int maxQuantity) {
        this.title = title;
        this.rewardId = rewardId;
        this.valueInDollars = valueInDollars;
        this.maxQuantity = maxQuantity;
    }

    public String getTitle() {
        return title;
    }

    public long getRewardId() {
        return rewardId;
    }

    public double getValueInDollars() {
        return valueInDollars;
    }

    public int getMaxQuanity() {
        return maxQuantity;
    }
}
