// Stand-in for com.google.android.gms.ads.reward.RewardedVideoAdListener (Google Mobile Ads SDK).
// Reason: an ad service is not rebuilt here; this plain stand-in only lets the app's ad flows run,
// with no network and no real ads.
package com.google.android.gms.ads.reward;

/**
 * Receives the events of a {@link RewardedVideoAd}.
 */
public interface RewardedVideoAdListener {

    void onRewardedVideoAdLoaded();

    void onRewardedVideoAdOpened();

    void onRewardedVideoStarted();

    void onRewardedVideoAdClosed();

    void onRewarded(RewardItem rewardItem);

    void onRewardedVideoAdLeftApplication();

    void onRewardedVideoAdFailedToLoad(int errorCode);

    void onRewardedVideoCompleted();
}
