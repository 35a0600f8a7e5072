// Stand-in for com.facebook.share.widget.ShareDialog (Facebook SDK).
// Reason: the served versions that have the calls the app makes (4.x) need the pre-androidx
// support library (appcompat-v7, support-v4) beside the app's androidx; a plain stand-in.
package com.facebook.share.widget;

import android.app.Activity;
import android.content.Intent;

import com.facebook.share.model.ShareContent;
import com.facebook.share.model.ShareLinkContent;

/**
 * Shares content. The stand-in has no share screen of its own: it hands the link (and the title of
 * link content) on as a plain ACTION_SEND text intent.
 */
public final class ShareDialog {

    private ShareDialog() {
    }

    public static void show(Activity activity, ShareContent content) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        // A null link becomes the text "null" here.
        String text = String.valueOf(content.getContentUrl());
        if (content instanceof ShareLinkContent
                && ((ShareLinkContent) content).getContentTitle() != null) {
            text = ((ShareLinkContent) content).getContentTitle() + "\n" + text;
        }
        intent.putExtra(Intent.EXTRA_TEXT, text);
        activity.startActivity(intent);
    }
}
