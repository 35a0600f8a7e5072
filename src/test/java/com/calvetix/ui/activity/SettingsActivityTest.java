/*
 * Checks that a mouse speed picked on the settings screen changes how far mouse-pad moves travel.
 * It opens settings from the dashboard's row 6, picks a speed in the preference's dialog, then
 * drags on the pad opened through MouseImprovedActivityTest's helpers. It finishes by reading the
 * move that FakePc reports.
 */
package com.calvetix.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.preference.ListPreference;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.calvetix.testutil.FakePc;
import com.cytario.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class SettingsActivityTest {

    private FakePc pc;

    @After
    public void closePc() {
        if (pc != null) {
            pc.close();
        }
    }

    @Test
    public void changedMouseSpeedScalesThePadMoves() throws Exception {
        pc = new FakePc().connectApp();
        MainDashboardActivity dashboard = Robolectric.buildActivity(MainDashboardActivity.class).setup().get();
        ListView list = (ListView) ((ViewGroup) dashboard.findViewById(android.R.id.content)).getChildAt(0);
        list.performItemClick(null, 6, 6);
        Intent intent = shadowOf(dashboard).getNextStartedActivity();
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class, intent).setup().get();

        // The key doubles as the failure message, so a missing preference is named in the failure.
        for (String key : new String[]{"mouseSpeed", "scrollSpeed", "mouseDrag", "customRemoteVibration"}) {
            assertNotNull(key, settings.findPreference(key));
        }
        ListPreference speed = (ListPreference) settings.findPreference("mouseSpeed");
        // Normal is the value before any change; the later Fastest check depends on starting from
        // it.
        assertEquals("Normal", speed.getValue());
        // the first row is the mouse category, the second the mouse speed
        ListView items = settings.getListView();
        items.performItemClick(null, 1, 1);
        AlertDialog choices = ShadowAlertDialog.getLatestAlertDialog();
        // Index 4 in the dialog's list is the entry that the following assertion reads back as
        // Fastest.
        choices.getListView().performItemClick(null, 4, 4);
        // the preference posts the dismiss on the dialog's window, which Robolectric does not attach
        choices.dismiss();
        // Idling the main looper runs the tasks that the dismiss and the preference change posted,
        // before the value is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Fastest", speed.getValue());

        Activity pad = MouseImprovedActivityTest.openMousePad();
        View area = pad.findViewById(R.id.imgMousePad);
        MouseImprovedActivityTest.touch(area, MotionEvent.ACTION_DOWN, 1000, 1000, 100, 100);
        MouseImprovedActivityTest.touch(area, MotionEvent.ACTION_MOVE, 1000, 1020, 110, 98);
        // The last two arguments go from 100,100 to 110,98, and the expected move is 50,-10: five
        // times that difference at the Fastest setting.
        assertEquals("MouseMoveBean x=50 y=-10", pc.next());
    }
}
