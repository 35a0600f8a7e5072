/*
 * Shows a progress view until the market remote's Parse object is available, then swaps it for a
 * three-page pager. The object comes from the controller after recreation, or otherwise from a
 * background query by objectId; on failure a message whose button closes the screen is shown. The
 * pages call back through MarketCallback, and each callback hands the work to the controller.
 * showPages runs only after the controller holds the object, on both paths.
 */
package com.calvetix.ui.customremote.activity;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.viewpager.widget.ViewPager;

import com.calvetix.common.exception.CalveTixBuisinessException;
import com.calvetix.common.util.HelperUtil;
import com.calvetix.ui.base.BaseActivity;
import com.calvetix.ui.customremote.adapter.TabsPagerAdapter;
import com.calvetix.ui.customremote.controller.CustomRemoteController;
import com.calvetix.ui.customremote.fragment.DownloadedRemoteDetailsOverviewFragment;
import com.calvetix.ui.customremote.fragment.DownloadedRemoteDetailsRatingFragment;
import com.calvetix.ui.customremote.fragment.DownloadedRemoteDetailsScreenshotFragment;
import com.cytario.R;
import com.parse.GetCallback;
import com.parse.ParseException;
import com.parse.ParseObject;
import com.parse.ParseQuery;

/**
 * Details of a market remote (extras name, description, objectId): loads the Parse "Remote"
 * object, then shows its overview, ratings and screenshot pages. The loaded object is kept in the
 * retained controller, which also checks for a local copy and starts the download.
 */
public class DownloadedRemoteDetails2Activity extends BaseActivity implements
        DownloadedRemoteDetailsOverviewFragment.MarketCallback {

    private CustomRemoteController controller;
    private ViewPager pager;
    private View layProgress;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_downloaded_remote_details);
        setTitle(getIntent().getStringExtra("name"));

        pager = (ViewPager) findViewById(R.id.crPager);
        layProgress = findViewById(R.id.crProgress);

        FragmentManager fm = getSupportFragmentManager();
        // Attached before the check below, so a recreated screen finds the object loaded earlier
        // instead of querying again.
        controller = CustomRemoteController.attach(fm);

        // A recreated activity keeps the remote loaded before in the retained controller.
        if (controller.getParseRemote() != null) {
            showPages();
        } else {
            // Fetches by the objectId extra without blocking; the result reaches the pages only
            // through the controller, where the callback stores it.
            ParseQuery.getQuery("Remote").getInBackground(getIntent().getStringExtra("objectId"),
                    new GetCallback<ParseObject>() {
                        @Override
                        public void done(ParseObject object, ParseException e) {
                            // Nothing is shown on a screen that was closed or recreated meanwhile.
                            if (isFinishing() || isDestroyed()) {
                                return;
                            }
                            // Both conditions must hold; any error, network failure included,
                            // leads to the message instead.
                            if (e == null && object != null) {
                                controller.setParseRemote(object);
                                showPages();
                            } else {
                                HelperUtil.showExceptionMessageString("Failed to load remote. Please check network connection",
                                        DownloadedRemoteDetails2Activity.this, new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                // Without the object there is nothing to show, so
                                                // dismissing the message closes the screen.
                                                finish();
                                            }
                                        });
                            }
                        }
                    });
        }
    }

    /**
     * Hides the progress view, shows the pager and gives it a new adapter with new fragment
     * instances; the title order matches the fragment order: overview, ratings, screenshot.
     */
    private void showPages() {
        layProgress.setVisibility(View.GONE);
        pager.setVisibility(View.VISIBLE);
        final CharSequence[] titles = {getText(R.string.cr_tab_overview), getText(R.string.cr_tab_ratings),
                getText(R.string.cr_tab_screenshot)};
        pager.setAdapter(new TabsPagerAdapter(getSupportFragmentManager(), new Fragment[]{
                DownloadedRemoteDetailsOverviewFragment.newInstance(),
                DownloadedRemoteDetailsRatingFragment.newInstance(),
                DownloadedRemoteDetailsScreenshotFragment.newInstance()}) {
            @Override
            public CharSequence getPageTitle(int position) {
                return titles[position];
            }
        });
    }

    @Override
    public ParseObject getParseRemote() {
        // Null until the query has stored the object in the controller.
        return controller.getParseRemote();
    }

    @Override
    public void downloadRemote(String objectId) {
        controller.downloadRemote(objectId);
    }

    @Override
    public boolean isRemoteExist() {
        try {
            // A business exception from the check counts as no local copy, so the caller sees
            // false rather than an exception.
            return controller.isRemoteExist();
        } catch (CalveTixBuisinessException e) {
            return false;
        }
    }

    @Override
    public void setAveregRating(float averageRating) {
        // The pager may have restored its own overview instance, so it is looked up here.
        for (Fragment fragment : getSupportFragmentManager().getFragments()) {
            // Every overview instance found gets the rating; when none is attached the call does
            // nothing.
            if (fragment instanceof DownloadedRemoteDetailsOverviewFragment) {
                ((DownloadedRemoteDetailsOverviewFragment) fragment).setAveregRating(averageRating);
            }
        }
    }
}
