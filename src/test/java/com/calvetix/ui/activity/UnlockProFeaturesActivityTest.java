/*
 * Exercises the pro-features screen opened from the dashboard's row 7: watching a rewarded ad, the
 * remaining-hours text and toast, and the optional suggestions button with its email intent. Both
 * helpers idle the main looper. openFromLauncher does so that work posted at startup finishes.
 * watchAd advances one second of clock so that delayed work after the click runs before the hours
 * text is read.
 */
package com.calvetix.ui.activity;

import static org.junit.Assert.assertEquals;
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
        // The handler is called directly with a null view rather than through a button click.
        activity.onRemoveAdsButtonClicked(null);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        return ((TextView) activity.findViewById(R.id.txtRemaining)).getText().toString();
    }

    @Test
    public void watchingAnAdRemovesAdsFor24HoursAndTheAppStaysUnpaid() {
        UnlockProFeaturesActivity activity = openFromLauncher();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.layAdWatch).getVisibility());
        // A fresh run starts with no ad-free time left.
        assertEquals("Remaining hours: 0 hours.", ((TextView) activity.findViewById(R.id.txtRemaining)).getText().toString());

        assertEquals("Remaining hours: 24 hours.", watchAd(activity));
        assertEquals("Ads removed for another 24 hours", ShadowToast.getTextOfLatestToast());
        // Remote Config's show_unlock_suggestion has no value in this run
        assertEquals(View.GONE, activity.findViewById(R.id.laySuggest).getVisibility());
    }

    @Test
    public void remoteConfigShowsTheSuggestionsButtonWhichStartsTheEmail() {
        // The property is set before the screen is built and cleared in finally, so a failing
        // assertion cannot leave it set for later tests in the same JVM.
        System.setProperty("remoteconfig.show_unlock_suggestion", "true");
        try {
            UnlockProFeaturesActivity activity = openFromLauncher();
            ViewGroup suggest = activity.findViewById(R.id.laySuggest);
            assertEquals(View.VISIBLE, suggest.getVisibility());
            suggest.getChildAt(0).performClick();
            Intent email = shadowOf(activity).getNextStartedActivity();
            assertEquals(Intent.ACTION_SEND, email.getAction());
            assertEquals("message/rfc822", email.getType());
            // Only the start of the subject is fixed; whatever follows the opening parenthesis is
            // not checked.
            assertTrue(email.getStringExtra(Intent.EXTRA_SUBJECT).startsWith("Aio Remote feature request/Bug report( free "));
        } finally {
            System.clearProperty("remoteconfig.show_unlock_suggestion");
        }
    }

    @Test
    public void aRewardAfterTheTimeRanOutStillGives24HoursAndRewardsStack() {
        UnlockProFeaturesActivity activity = openFromLauncher();
        // The saved end lies 2 hours (2 × 3,600,000 ms) in the past; the reward counts 24 hours
        // from now, not from that end, so the text reads 24 rather than 22.
        AIOPreferencesManager.saveLong(activity, "tempAdsRemovedEndDate", System.currentTimeMillis() - 2 * 3600000L);
        assertEquals("Remaining hours: 24 hours.", watchAd(activity));
        // A second ad adds to the time still remaining, giving 48.
        assertEquals("Remaining hours: 48 hours.", watchAd(activity));
    }
}
