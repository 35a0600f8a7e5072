/*
 * Checks the launcher list: it has eight entries, the first is labelled "Mouse pad", and the
 * subtitle shows no connection. Then each row is clicked in order, and the screen or action it
 * starts must match its place in the expected list.
 */
package com.calvetix.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.ViewGroup;
import android.widget.ListView;

import com.calvetix.ui.customremote.activity.CustomRemotesNewActivity2;
import com.calvetix.ui.remotedevices.activity.RemoteDevicesActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainDashboardActivityTest {

    @Test
    public void launcherShowsItsEntriesAndOpensTheirScreens() {
        MainDashboardActivity activity = Robolectric.buildActivity(MainDashboardActivity.class).setup().get();
        ListView list = (ListView) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals(8, list.getCount());
        assertEquals("Mouse pad", list.getItemAtPosition(0));
        assertEquals("Not Connected", activity.getSupportActionBar().getSubtitle());

        // Listed in row order. Two rows are implicit actions rather than classes, and
        // CustomRemotesNewActivity2 appears twice because rows 3 and 4 both start it.
        String[] expected = {"com.egymasters.calvetix.mousepad", MediaAppActivity.class.getName(),
                PowePointActivity.class.getName(), CustomRemotesNewActivity2.class.getName(),
                CustomRemotesNewActivity2.class.getName(), RemoteDevicesActivity.class.getName(),
                SettingsActivity.class.getName(), "com.egymasters.calvetix.upgrade"};
        for (int i = 0; i < expected.length; i++) {
            // The view is null and the position is used as the id. Each intent is taken off the
            // queue right away, so the next row's check only sees its own intent.
            list.performItemClick(null, i, i);
            Intent started = shadowOf(activity).getNextStartedActivity();
            // Explicit intents are compared by class name and implicit ones by action, so one loop
            // can check both kinds.
            String target = started.getComponent() != null ? started.getComponent().getClassName() : started.getAction();
            assertEquals(expected[i], target);
        }
    }
}
