// Stand-in for AdMob's RewardItem (Google Mobile Ads SDK), which can't be had here. See README.
package com.google.android.gms.ads.reward;

public class RewardItem {
    private final int amount;

    public RewardItem(int amount) {
        this.amount = amount;
    }

    public int getAmount() {
        return amount;
    }
}
