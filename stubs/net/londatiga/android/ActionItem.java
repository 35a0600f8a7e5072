// Stand-in for net.londatiga.android.ActionItem (londatiga QuickAction library).
// That library is not served by the registry here; written from the calls the app makes.
package net.londatiga.android;

import android.graphics.drawable.Drawable;

/**
 * One entry of a QuickAction: an id handed back when it is picked, a title and an icon.
 */
public class ActionItem {

    final int actionId;
    final String title;
    final Drawable icon;

    public ActionItem(int actionId, String title, Drawable icon) {
        this.actionId = actionId;
        this.title = title;
        this.icon = icon;
    }
}
