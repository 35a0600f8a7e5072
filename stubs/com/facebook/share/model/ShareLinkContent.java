// Stand-in for com.facebook.share.model.ShareLinkContent (Facebook SDK).
// Reason: the served versions that have the calls the app makes (4.x) need the pre-androidx
// support library (appcompat-v7, support-v4) beside the app's androidx; a plain stand-in.
package com.facebook.share.model;

import android.net.Uri;

/**
 * A link to share, with its title.
 */
public final class ShareLinkContent extends ShareContent {

    private final String contentTitle;

    private ShareLinkContent(Builder builder) {
        super(builder.contentUrl);
        this.contentTitle = builder.contentTitle;
    }

    public String getContentTitle() {
        return contentTitle;
    }

    /**
     * Builds a {@link ShareLinkContent}.
     */
    public static final class Builder {

        private Uri contentUrl;
        private String contentTitle;

        public Builder setContentUrl(Uri contentUrl) {
            this.contentUrl = contentUrl;
            return this;
        }

        public Builder setContentTitle(String contentTitle) {
            this.contentTitle = contentTitle;
            return this;
        }

        /**
         * Accepted; the stand-in's share does not carry a description.
         */
        public Builder setContentDescription(String contentDescription) {
            return this;
        }

        /**
         * Accepted; the stand-in's share does not carry an image.
         */
        public Builder setImageUrl(Uri imageUrl) {
            return this;
        }

        public ShareLinkContent build() {
            return new ShareLinkContent(this);
        }
    }
}
