// Stand-in for com.manuelpeinado.refreshactionitem.RefreshActionItem (RefreshActionItem library).
// That library is not served by the registry here; written from the calls the app makes.
package com.manuelpeinado.refreshactionitem;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ProgressBar;

/**
 * An action bar item (a menu item's actionViewClass) that is a refresh button while idle and a
 * progress spinner while showProgress(true). A tap on the button goes to the
 * RefreshActionListener.
 */
public class RefreshActionItem extends FrameLayout {

    private ImageButton refreshButton;
    private ProgressBar progressBar;
    private RefreshActionListener refreshActionListener;

    public RefreshActionItem(Context context) {
        super(context);
        init(context);
    }

    public RefreshActionItem(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        int size = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 48,
                getResources().getDisplayMetrics());

        refreshButton = new ImageButton(context);
        refreshButton.setImageResource(android.R.drawable.ic_popup_sync);
        refreshButton.setBackgroundColor(0);
        refreshButton.setContentDescription("Refresh");
        refreshButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if (refreshActionListener != null) {
                    refreshActionListener.onRefreshButtonClick(RefreshActionItem.this);
                }
            }
        });
        addView(refreshButton, new LayoutParams(size, size, Gravity.CENTER));

        progressBar = new ProgressBar(context);
        progressBar.setVisibility(GONE);
        int progressSize = size * 2 / 3;
        addView(progressBar, new LayoutParams(progressSize, progressSize, Gravity.CENTER));
    }

    /**
     * The menu item this view stands for: its title becomes the button's description.
     */
    public void setMenuItem(MenuItem menuItem) {
        if (menuItem.getTitle() != null) {
            refreshButton.setContentDescription(menuItem.getTitle());
        }
    }

    public void setProgressIndicatorType(ProgressIndicatorType type) {
        progressBar.setIndeterminate(type == ProgressIndicatorType.INDETERMINATE);
    }

    public void setRefreshActionListener(RefreshActionListener listener) {
        this.refreshActionListener = listener;
    }

    /**
     * true: hides the button and shows the spinner; false: the other way round.
     */
    public void showProgress(boolean show) {
        progressBar.setVisibility(show ? VISIBLE : GONE);
        refreshButton.setVisibility(show ? GONE : VISIBLE);
    }

    public interface RefreshActionListener {
        void onRefreshButtonClick(RefreshActionItem sender);
    }
}
