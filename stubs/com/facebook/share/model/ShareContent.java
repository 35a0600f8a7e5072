// Stand-in for com.facebook.share.model.ShareContent (Facebook SDK).
// Reason: the served versions that have the calls the app makes (4.x) need the pre-androidx
// support library (appcompat-v7, support-v4) beside the app's androidx; a plain stand-in.
package com.facebook.share.model;

import android.net.Uri;

/**
 * Content to share, with the link it points to.
 */
public abstract class ShareContent {

    private final Uri contentUrl;

    protected ShareContent(Uri contentUrl) {
        this.contentUrl = contentUrl;
    }

    public Uri getContentUrl() {
        return contentUrl;
    }
}
