/*
 * Tests the media remote screen against a FakePc. Choosing a player in the spinner toasts its
 * name, the play, next and volume buttons send that player's beans, and reopening the screen from
 * the launcher keeps the same player. Each time, the screen is opened through launcher row 1 so
 * that it gets the real launch intent.
 */
package com.calvetix.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.Spinner;

import com.calvetix.testutil.FakePc;
import com.cytario.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MediaAppActivityTest {

    private FakePc pc;

    /**
     * Runs even after a failed test, so the sockets and the shared facade connection do not
     * outlive it.
     */
    @After
    public void closePc() {
        if (pc != null) {
            pc.close();
        }
    }

    /**
     * Builds a new dashboard each time and idles the looper, so work the screen posts during setup
     * is done before the test uses it.
     */
    private static MediaAppActivity openFromLauncher() {
        MainDashboardActivity dashboard = Robolectric.buildActivity(MainDashboardActivity.class).setup().get();
        ListView list = (ListView) ((ViewGroup) dashboard.findViewById(android.R.id.content)).getChildAt(0);
        list.performItemClick(null, 1, 1);
        Intent intent = shadowOf(dashboard).getNextStartedActivity();
        MediaAppActivity activity = Robolectric.buildActivity(MediaAppActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    /**
     * Depth-first search that returns the first Spinner in the tree, or null if there is none. The
     * lookup goes by type, not by id.
     */
    private static Spinner findSpinner(View view) {
        if (view instanceof Spinner) {
            return (Spinner) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                Spinner found = findSpinner(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @Test
    public void chosenPlayerGetsItsCommandsAndStaysChosen() throws Exception {
        pc = new FakePc().connectApp();
        MediaAppActivity activity = openFromLauncher();

        Spinner players = findSpinner(activity.getWindow().getDecorView());
        // The player at position 2 is "VLC", as the toast checked next confirms.
        players.setSelection(2);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("VLC", ShadowToast.getTextOfLatestToast());

        // All three clicks happen before anything is read. The queue keeps them in order, so each
        // next() matches its button.
        activity.findViewById(R.id.btnPlay).performClick();
        activity.findViewById(R.id.btnNext).performClick();
        activity.findViewById(R.id.btnVolumeUp).performClick();
        assertEquals("KeyboardStringBean letter=space state=3", pc.next());
        assertEquals("KeyboardStringBean letter=n state=3", pc.next());
        assertEquals("AioCommand id=12", pc.next());

        // opened again, the screen drives the same player
        activity = openFromLauncher();
        // Stop is pressed on a newly built screen, yet it must send the same kind of bean as the
        // player chosen earlier, so the choice has to survive the new activity.
        activity.findViewById(R.id.btnStop).performClick();
        assertEquals("KeyboardStringBean letter=s state=3", pc.next());
    }
}
