// Stand-in for com.alexvasilkov.foldablelayout.UnfoldableView (FoldableLayout library).
// That library is not served by the registry here; written from the calls the app makes.
package com.alexvasilkov.foldablelayout;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import com.alexvasilkov.foldablelayout.shading.GlanceFoldShading;

/**
 * Opens a details view out of a cover view and closes it again. This stand-in has no animation:
 * unfold() and foldBack() go through their two steps at once, calling the listener in order
 * (onUnfolding then onUnfolded; onFoldingBack then onFoldedBack). The listener is what shows and
 * hides the details view, so the cover and details views are only handed over. Used in layouts
 * like any FrameLayout.
 */
public class UnfoldableView extends FrameLayout {

    private static final int STATE_FOLDED = 0;
    private static final int STATE_UNFOLDING = 1;
    private static final int STATE_UNFOLDED = 2;
    private static final int STATE_FOLDING_BACK = 3;

    private int state = STATE_FOLDED;
    private GlanceFoldShading foldShading;
    private OnFoldingListener foldingListener;

    public UnfoldableView(Context context) {
        super(context);
    }

    public UnfoldableView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setFoldShading(GlanceFoldShading foldShading) {
        // This is only stored. With no fold animation nothing is shaded, unlike the library, which
        // shades the folding page with it.
        this.foldShading = foldShading;
    }

    public void setOnFoldingListener(OnFoldingListener listener) {
        this.foldingListener = listener;
    }

    public boolean isUnfolding() {
        return state == STATE_UNFOLDING;
    }

    public boolean isUnfolded() {
        return state == STATE_UNFOLDED;
    }

    /**
     * Opens the details view from the cover view. Does nothing while already open or opening.
     */
    public void unfold(View coverView, View detailsView) {
        if (state == STATE_UNFOLDED || state == STATE_UNFOLDING) {
            return;
        }
        state = STATE_UNFOLDING;
        if (foldingListener != null) {
            foldingListener.onUnfolding(this);
        }
        state = STATE_UNFOLDED;
        if (foldingListener != null) {
            foldingListener.onUnfolded(this);
        }
    }

    /**
     * Closes the open details view back onto its cover. Does nothing when nothing is open.
     */
    public void foldBack() {
        if (state != STATE_UNFOLDED) {
            return;
        }
        state = STATE_FOLDING_BACK;
        if (foldingListener != null) {
            foldingListener.onFoldingBack(this);
        }
        state = STATE_FOLDED;
        if (foldingListener != null) {
            foldingListener.onFoldedBack(this);
        }
    }

    public interface OnFoldingListener {
        void onUnfolding(UnfoldableView unfoldableView);

        void onUnfolded(UnfoldableView unfoldableView);

        void onFoldingBack(UnfoldableView unfoldableView);

        void onFoldedBack(UnfoldableView unfoldableView);
    }

    /**
     * A listener with empty steps, to override only the ones needed.
     */
    public static class SimpleFoldingListener implements OnFoldingListener {
        @Override
        public void onUnfolding(UnfoldableView unfoldableView) {
        }

        @Override
        public void onUnfolded(UnfoldableView unfoldableView) {
        }

        @Override
        public void onFoldingBack(UnfoldableView unfoldableView) {
        }

        @Override
        public void onFoldedBack(UnfoldableView unfoldableView) {
        }
    }
}
