// Stand-in for com.alexvasilkov.foldablelayout.shading.GlanceFoldShading (FoldableLayout library).
// That library is not served by the registry here; written from the calls the app makes.
package com.alexvasilkov.foldablelayout.shading;

import android.content.Context;
import android.graphics.Bitmap;

/**
 * The glance shading of a fold. The stand-in UnfoldableView opens and closes at once, with no fold
 * animation, so there is no half-folded page for it to shade.
 */
public class GlanceFoldShading {

    public GlanceFoldShading(Context context, Bitmap glance) {
    }
}
