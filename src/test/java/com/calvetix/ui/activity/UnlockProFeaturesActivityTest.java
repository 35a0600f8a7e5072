package com.calvetix.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.calvetix.common.util.AIOPreferencesManager;
import com.cytario.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class UnlockProFeaturesActivityTest {

    /** Opens the unlock screen from the launcher's "Unlock pro features" entry. */
    private static UnlockProFeaturesActivity openFromLauncher() {
        MainDashboardActivity dashboard = Robolectric.buildActivity(MainDashboardActivity.class).setup().get();
        ListView list = (ListView) ((ViewGroup) dashboard.findViewById(android.R.id.content)).getChildAt(0);
        list.performItemClick(null, 7, 7);
        Intent intent = shadowOf(dashboard).getNextStartedActivity();
        UnlockProFeaturesActivity activity = Robolectric.buildActivity(UnlockProFeaturesActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    /** Presses the watch button and lets the ad play and the hours refresh. */
    private static String watchAd(UnlockProFeaturesActivity activity) {
        activity.onRemoveAdsButtonClicked(null);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        return ((TextView) activity.findViewById(R.id.txtRemaining)).getText().toString();
    }

    @Test
    public void watchingAnAdRemovesAdsFor24HoursAndTheAppStaysUnpaid() {
        UnlockProFeaturesActivity activity = openFromLauncher();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.layAdWatch).getVisibility());
        assertEquals("Remaining hours: 0 hours.", ((TextView) activity.findViewById(R.id.txtRemaining)).getText().toString());

        assertEquals("Remaining hours: 24 hours.", watchAd(activity));
        assertEquals("Ads removed for another 24 hours", ShadowToast.getTextOfLatestToast());

        activity.onUpgradeAppButtonClicked(null);
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(AIOPreferencesManager.getBoolean(activity, "isPro"));

        activity.onSuggestionsButtonClicked(null);
        Intent email = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, email.getAction());
        assertEquals("message/rfc822", email.getType());
        assertTrue(email.getStringExtra(Intent.EXTRA_SUBJECT).contains("( free "));
    }

    @Test
    public void aRewardAfterTheTimeRanOutStillGives24HoursAndRewardsStack() {
        UnlockProFeaturesActivity activity = openFromLauncher();
        AIOPreferencesManager.saveLong(activity, "tempAdsRemovedEndDate", System.currentTimeMillis() - 2 * 3600000L);
        assertEquals("Remaining hours: 24 hours.", watchAd(activity));
        assertEquals("Remaining hours: 48 hours.", watchAd(activity));
    }
}
