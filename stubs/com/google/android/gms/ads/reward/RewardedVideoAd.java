// Stand-in for com.google.android.gms.ads.reward.RewardedVideoAd (Google Mobile Ads SDK).
// Reason: an ad service is not rebuilt here; this plain stand-in only lets the app's ad flows run,
// with no network and no real ads.
package com.google.android.gms.ads.reward;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.ads.AdRequest;

/**
 * A rewarded video ad. A load always succeeds and reports
 * {@link RewardedVideoAdListener#onRewardedVideoAdLoaded()} on the main looper. {@link #show()} of
 * a loaded ad plays nothing but reports, on the main looper and in the order a watched video
 * would: opened, started, completed, rewarded, closed. A shown ad is used up and must be loaded
 * again. After {@link #destroy(Context)} no callback is delivered.
 */
public class RewardedVideoAd {

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private RewardedVideoAdListener listener;
    private boolean loaded;

    public RewardedVideoAd(Context context) {
    }

    public void setRewardedVideoAdListener(RewardedVideoAdListener listener) {
        this.listener = listener;
    }

    /**
     * The ad unit id and request are ignored, so any id loads.
     */
    public void loadAd(String adUnitId, AdRequest adRequest) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                loaded = true;
                if (listener != null) {
                    listener.onRewardedVideoAdLoaded();
                }
            }
        });
    }

    public boolean isLoaded() {
        return loaded;
    }

    /**
     * Shows a loaded ad; does nothing when none is loaded.
     */
    public void show() {
        if (!loaded) {
            return;
        }
        loaded = false;
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onRewardedVideoAdOpened();
                }
                if (listener != null) {
                    listener.onRewardedVideoStarted();
                }
                if (listener != null) {
                    listener.onRewardedVideoCompleted();
                }
                if (listener != null) {
                    listener.onRewarded(new RewardItem());
                }
                if (listener != null) {
                    listener.onRewardedVideoAdClosed();
                }
            }
        });
    }

    /**
     * Nothing plays in the stand-in, so there is nothing to resume.
     */
    public void resume(Context context) {
    }

    /**
     * Nothing plays in the stand-in, so there is nothing to pause.
     */
    public void pause(Context context) {
    }

    /**
     * Drops the listener and the loaded ad; callbacks still queued are not delivered.
     */
    public void destroy(Context context) {
        listener = null;
        loaded = false;
    }
}
