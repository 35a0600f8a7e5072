// Stand-in for com.google.android.gms.ads.reward.RewardItem (Google Mobile Ads SDK).
// Reason: an ad service is not rebuilt here; this plain stand-in only lets the app's ad flows run,
// with no network and no real ads.
package com.google.android.gms.ads.reward;

/**
 * The reward handed to {@link RewardedVideoAdListener#onRewarded(RewardItem)}. The app reads
 * nothing from it, so it carries nothing.
 */
public final class RewardItem {

    RewardItem() {
    }
}
