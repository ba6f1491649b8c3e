/*
 * Calls the game makes into its platform host for ads, reward-video state and premium
 * availability.
 */
package com.jalnetor.game;

public interface IActivityRequestHandler {
    public void showAds(boolean show);
    public void showFullAdd();
    public void showRewardAdd();
    public boolean isRewardAddLoaded();
    public boolean canBuyPremium();
}
