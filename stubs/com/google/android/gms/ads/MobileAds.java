// Stand-in for com.google.android.gms.ads.MobileAds (Google Mobile Ads SDK).
// Reason: an ad service is not rebuilt here; this plain stand-in only lets the app's ad flows run,
// with no network and no real ads.
package com.google.android.gms.ads;

import android.content.Context;

import com.google.android.gms.ads.reward.RewardedVideoAd;

/**
 * Entry point of the ads stand-in.
 */
public final class MobileAds {

    private MobileAds() {
    }

    /**
     * @return a new rewarded video ad for the given context.
     */
    public static RewardedVideoAd getRewardedVideoAdInstance(Context context) {
        // A new one per call; the SDK hands back one shared instance.
        return new RewardedVideoAd(context);
    }
}
