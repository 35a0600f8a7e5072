// Stand-in for com.google.android.gms.ads.InterstitialAd (Google Mobile Ads SDK).
// Reason: an ad service is not rebuilt here; this plain stand-in only lets the app's ad flows run,
// with no network and no real ads.
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

/**
 * A full-screen ad. A load always succeeds: it reports {@link AdListener#onAdLoaded()} on the main
 * looper, like the real callback arriving after the request. {@link #show()} of a loaded ad
 * reports opened and then closed, and uses the ad up, so it must be loaded again.
 * The listener is read when each callback runs, so one set right after loadAd is still told.
 */
public class InterstitialAd {

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private AdListener adListener;
    private boolean loaded;

    public InterstitialAd(Context context) {
    }

    /**
     * Accepts the unit id; no server is asked, so it is not used.
     */
    public void setAdUnitId(String adUnitId) {
    }

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    /**
     * No ad unit id check here; the SDK's loadAd throws IllegalStateException when none was set.
     */
    public void loadAd(AdRequest adRequest) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                loaded = true;
                if (adListener != null) {
                    adListener.onAdLoaded();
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
                if (adListener != null) {
                    adListener.onAdOpened();
                }
                if (adListener != null) {
                    adListener.onAdClosed();
                }
            }
        });
    }
}
