// Stand-in for com.google.android.gms.ads.AdListener (Google Mobile Ads SDK).
// Reason: an ad service is not rebuilt here; this plain stand-in only lets the app's ad flows run,
// with no network and no real ads.
package com.google.android.gms.ads;

/**
 * Receives the events of an ad. Every method does nothing unless overridden.
 */
public abstract class AdListener {

    public void onAdLoaded() {
    }

    public void onAdFailedToLoad(int errorCode) {
    }

    public void onAdOpened() {
    }

    public void onAdLeftApplication() {
    }

    public void onAdClosed() {
    }
}
