// Stand-in for com.google.android.gms.ads.AdView (Google Mobile Ads SDK).
// Reason: an ad service is not rebuilt here; this plain stand-in only lets the app's ad flows run,
// with no network and no real ads.
package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

/**
 * A banner ad view placed in layouts. It takes no custom attributes and shows nothing: a banner
 * load asks no server, so the view stays empty.
 */
public class AdView extends View {

    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Accepts the request; there is no banner to fetch or draw.
     */
    public void loadAd(AdRequest adRequest) {
    }
}
