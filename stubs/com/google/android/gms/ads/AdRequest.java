// Stand-in for com.google.android.gms.ads.AdRequest (Google Mobile Ads SDK).
// Reason: an ad service is not rebuilt here; this plain stand-in only lets the app's ad flows run,
// with no network and no real ads.
package com.google.android.gms.ads;

/**
 * An ad request. The stand-in carries no targeting; it only marks a load as asked for.
 */
public final class AdRequest {

    private AdRequest() {
    }

    /**
     * Builds an {@link AdRequest}.
     */
    public static final class Builder {

        public AdRequest build() {
            return new AdRequest();
        }
    }
}
