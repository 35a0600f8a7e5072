/*
 * Drives the slide-control screen end to end under Robolectric: it opens the screen the way the
 * dashboard does, presses its buttons and swipes across it, and checks the keyboard messages
 * FakePc reports, in the order they arrive. The swipe helper turns one gesture into a down, a move
 * and an up event, all sent through the activity's own touch dispatch.
 */
package com.calvetix.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.ListView;

import com.calvetix.testutil.FakePc;
import com.cytario.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PowePointActivityTest {

    private FakePc pc;

    /**
     * Runs after each test; pc stays null when a test fails before assigning it, hence the check.
     */
    @After
    public void closePc() {
        if (pc != null) {
            pc.close();
        }
    }

    /**
     * All three events share the same downTime, so they form one gesture; for time 1000 from 250
     * to 50 they are down at x 250 at 1000, move at x 150 at 1030 and up at x 50 at 1060, all at y
     * 300.
     */
    private static void swipe(PowePointActivity activity, long time, float fromX, float toX) {
        float y = 300;
        MotionEvent[] events = {
                MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, fromX, y, 0),
                MotionEvent.obtain(time, time + 30, MotionEvent.ACTION_MOVE, (fromX + toX) / 2, y, 0),
                MotionEvent.obtain(time, time + 60, MotionEvent.ACTION_UP, toX, y, 0)};
        for (MotionEvent event : events) {
            activity.dispatchTouchEvent(event);
        }
    }

    @Test
    public void buttonsAndSwipesReachThePc() throws Exception {
        pc = new FakePc().connectApp();
        MainDashboardActivity dashboard = Robolectric.buildActivity(MainDashboardActivity.class).setup().get();
        // The dashboard's list is the first child of the content frame; its row 2 starts the slide
        // screen, and the captured intent builds that screen as the real launch would.
        ListView list = (ListView) ((ViewGroup) dashboard.findViewById(android.R.id.content)).getChildAt(0);
        list.performItemClick(null, 2, 2);
        Intent intent = shadowOf(dashboard).getNextStartedActivity();
        PowePointActivity activity = Robolectric.buildActivity(PowePointActivity.class, intent).setup().get();

        activity.findViewById(R.id.btnStart).performClick();
        // Each button press yields two messages, state 1 then state 2, so they are read as a pair
        // in that order.
        assertEquals("KeyboardStringBean letter=f5 state=1", pc.next());
        assertEquals("KeyboardStringBean letter=f5 state=2", pc.next());
        activity.findViewById(R.id.btnBlack).performClick();
        assertEquals("KeyboardStringBean letter=b state=1", pc.next());
        assertEquals("KeyboardStringBean letter=b state=2", pc.next());

        // a finger moving left shows the next slide, moving right the previous one
        swipe(activity, 1000, 250, 50);
        // A swipe yields a single message with state 3 rather than a pair.
        assertEquals("KeyboardStringBean letter=right state=3", pc.next());
        swipe(activity, 2000, 50, 250);
        assertEquals("KeyboardStringBean letter=left state=3", pc.next());
    }
}
