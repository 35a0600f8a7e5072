/*
 * Shows the local remotes and market fragments in a two-page pager, reusing instances the fragment
 * manager restored after recreation and otherwise creating new ones. Both pages reach the activity
 * through their listener interfaces: getController hands out the controller attached here, and
 * refreshRemotesList asks the local page to reload its list. The back key first closes open market
 * details and only then leaves the screen.
 */
package com.calvetix.ui.customremote.activity;

import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.viewpager.widget.ViewPager;

import com.calvetix.ui.base.BaseActivity;
import com.calvetix.ui.customremote.adapter.TabsPagerAdapter;
import com.calvetix.ui.customremote.controller.CustomRemoteController;
import com.calvetix.ui.customremote.fragment.CustomRemotesLocalFragement2;
import com.calvetix.ui.customremote.fragment.CustomRemotesMarketFragment;
import com.cytario.R;
import com.flipboard.bottomsheet.BottomSheetLayout;

/**
 * The custom remotes screen: the local remotes as the first page and the online market as the
 * second. The int extra "page" (EXTRA_PAGE) selects the page shown first: 0 the local remotes, 1
 * the market.
 */
public class CustomRemotesNewActivity2 extends BaseActivity implements
        CustomRemotesLocalFragement2.CustomRemotesLocalFragementListener,
        CustomRemotesMarketFragment.CustomRemotesMarketFragmentCallback {

    /**
     * Read as an int in onCreate with default 0; the dashboard passes 0 or 1.
     */
    public static final String EXTRA_PAGE = "page";

    private CustomRemoteController controller;
    private CustomRemotesLocalFragement2 localFragment;
    private CustomRemotesMarketFragment marketFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_custom_remotes_new);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        FragmentManager fm = getSupportFragmentManager();
        // Attached before the pages are built, so a page asking getController gets it.
        controller = CustomRemoteController.attach(fm);

        // A recreated activity gets its pages back from the fragment manager.
        for (Fragment fragment : fm.getFragments()) {
            // getFragments may hold other fragments too; the instanceof checks take only the two
            // page types.
            if (fragment instanceof CustomRemotesLocalFragement2) {
                localFragment = (CustomRemotesLocalFragement2) fragment;
            } else if (fragment instanceof CustomRemotesMarketFragment) {
                marketFragment = (CustomRemotesMarketFragment) fragment;
            }
        }
        // New instances are made only when none was restored, so both fields are non-null after
        // onCreate.
        if (localFragment == null) {
            localFragment = new CustomRemotesLocalFragement2();
        }
        if (marketFragment == null) {
            marketFragment = new CustomRemotesMarketFragment();
        }
        // Set on every create, restored fragment included, so the market page uses this layout's
        // bottom sheet rather than one from before recreation.
        marketFragment.setBottomSheetLayout((BottomSheetLayout) findViewById(R.id.crBottomSheet));

        final CharSequence[] titles = {getText(R.string.cr_tab_my_remotes), getText(R.string.cr_tab_market)};
        ViewPager pager = (ViewPager) findViewById(R.id.crPager);
        pager.setAdapter(new TabsPagerAdapter(fm, new Fragment[]{localFragment, marketFragment}) {
            @Override
            public CharSequence getPageTitle(int position) {
                // Position 0 or 1; the title order matches the fragment array order.
                return titles[position];
            }
        });
        // After recreation the ViewPager restores its own page, so the extra only applies the
        // first time.
        if (savedInstanceState == null) {
            pager.setCurrentItem(getIntent().getIntExtra(EXTRA_PAGE, 0));
        }
    }

    @Override
    public CustomRemoteController getController() {
        return controller;
    }

    @Override
    public void refreshRemotesList() {
        localFragment.refreshRemotesList();
    }

    @Override
    public void onBackPressed() {
        // While market details are open, back only closes them; a second back leaves the screen.
        if (marketFragment.isDetailsOpen()) {
            marketFragment.closeDetails();
        } else {
            super.onBackPressed();
        }
    }
}
