/*
 * Tests the mouse pad against a FakePc, checking the exact bean sent for each gesture, key and
 * menu action. The screen is reached as a user would reach it: the launcher's first row starts an
 * implicit intent, which the package manager resolves to the activity class. Touch events are made
 * with chosen times and coordinates, so taps, slow releases, drags, scrolls and pinches come only
 * from timing and distance. The drag test sets a default shared preference before the screen is
 * built, so the screen sees it from the start.
 */
package com.calvetix.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ListView;

import com.calvetix.testutil.FakePc;
import com.cytario.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class MouseImprovedActivityTest {

    private FakePc pc;

    /**
     * Runs even after a failed test, releasing the sockets and the facade connection.
     */
    @After
    public void closePc() {
        if (pc != null) {
            pc.close();
        }
    }

    /** Opens the mouse pad from the launcher's first entry, through the action's intent filter. */
    static Activity openMousePad() throws Exception {
        MainDashboardActivity dashboard = Robolectric.buildActivity(MainDashboardActivity.class).setup().get();
        ListView list = (ListView) ((ViewGroup) dashboard.findViewById(android.R.id.content)).getChildAt(0);
        list.performItemClick(null, 0, 0);
        Intent intent = shadowOf(dashboard).getNextStartedActivity();
        // The intent has an action but no class, so resolveActivity finds the activity whose
        // filter matches it.
        ResolveInfo target = dashboard.getPackageManager().resolveActivity(intent, 0);
        // asSubclass checks that the resolved class is an Activity before it is built.
        Class<? extends Activity> cls = Class.forName(target.activityInfo.name).asSubclass(Activity.class);
        return Robolectric.buildActivity(cls, intent).setup().get();
    }

    static void touch(View view, int action, long downTime, long eventTime, float x, float y) {
        // Takes the event from the platform's pool and recycles it once dispatched, because
        // nothing keeps a reference to it.
        MotionEvent event = MotionEvent.obtain(downTime, eventTime, action, x, y, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
    }

    @Test
    public void padButtonsKeysAndTextReachThePc() throws Exception {
        pc = new FakePc().connectApp();
        Activity activity = openMousePad();
        View pad = activity.findViewById(R.id.imgMousePad);

        // a move, scaled by the default speed (3), then a slow release: no click
        touch(pad, MotionEvent.ACTION_DOWN, 1000, 1000, 100, 100);
        // The move is 10.7 px right and 4 px up. With speed 3, the y step is -4 × 3 = -12, and the
        // assert fixes x at 30.
        touch(pad, MotionEvent.ACTION_MOVE, 1000, 1020, 110.7f, 96);
        // Released 300 ms after the press, unlike the 50 ms tap below, so the assert expects only
        // the move bean.
        touch(pad, MotionEvent.ACTION_UP, 1000, 1300, 110.7f, 96);
        assertEquals("MouseMoveBean x=30 y=-12", pc.next());

        // a short touch is a left click
        touch(pad, MotionEvent.ACTION_DOWN, 2000, 2000, 50, 50);
        touch(pad, MotionEvent.ACTION_UP, 2000, 2050, 50, 50);
        // A short tap sends two commands in order: press (56), then release (57).
        assertEquals("AioCommand id=56", pc.next());
        assertEquals("AioCommand id=57", pc.next());

        // right button press and release
        View right = activity.findViewById(R.id.imgMouseRight);
        touch(right, MotionEvent.ACTION_DOWN, 3000, 3000, 5, 5);
        touch(right, MotionEvent.ACTION_UP, 3000, 3100, 5, 5);
        // The right button sends press 58, then release 59, one per touch event.
        assertEquals("AioCommand id=58", pc.next());
        assertEquals("AioCommand id=59", pc.next());

        // the scroll strip scrolls one step every fourth move (default speed), by the finger's way
        View strip = activity.findViewById(R.id.imgScrol);
        touch(strip, MotionEvent.ACTION_DOWN, 2500, 2500, 20, 100);
        for (int i = 1; i <= 8; i++) {
            // Worked example: the first four moves take y from 100 down to 110, 120, 130 and 140,
            // and the next four take it back through 130, 120, 110 and 100. One step every fourth
            // move gives one scroll per leg: 61 for the downward leg, then 60 for the upward one.
            touch(strip, MotionEvent.ACTION_MOVE, 2500, 2500 + 10 * i, 20, i <= 4 ? 100 + 10 * i : 180 - 10 * i);
        }
        assertEquals("AioCommand id=61", pc.next());
        assertEquals("AioCommand id=60", pc.next());

        // a hardware key: its down and up; the volume key: the PC's volume
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_A));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_A));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP));
        // State 1 is the key down and state 2 the key up. Volume up sends command 12, the same id
        // the media screen's volume button sends.
        assertEquals("KeyboardStringBean letter=a state=1", pc.next());
        assertEquals("KeyboardStringBean letter=a state=2", pc.next());
        assertEquals("AioCommand id=12", pc.next());

        // a repeated key, which has no characters, arrives as its key down and up
        activity.dispatchKeyEvent(new KeyEvent(0, 0, KeyEvent.ACTION_MULTIPLE, KeyEvent.KEYCODE_B, 2));
        assertEquals("KeyboardStringBean letter=b state=1", pc.next());
        assertEquals("KeyboardStringBean letter=b state=2", pc.next());

        // the text dialog sends its whole text
        shadowOf(activity).clickMenuItem(4);
        // The dialog opened by menu item 4 is taken as the latest shown. Its field is then found
        // by type.
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        EditText input = findEditText(dialog.getWindow().getDecorView());
        input.setText("hello world");
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Runs anything the OK click posted to the main looper, before the bean is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("KeyboardStringBean letter=hello world state=1", pc.next());

        // OK with no text sends Enter
        shadowOf(activity).clickMenuItem(4);
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("KeyboardStringBean letter=enter state=1", pc.next());

        // change PC language
        shadowOf(activity).clickMenuItem(5);
        // Menu item 5 sends command 10.
        assertEquals("AioCommand id=10", pc.next());

        // the keyboard button shows the soft keyboard
        shadowOf(activity).clickMenuItem(3);
        InputMethodManager keyboard = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        // Robolectric's shadow records whether the soft keyboard was asked to show.
        assertTrue(shadowOf(keyboard).isSoftInputVisible());
    }

    @Test
    public void holdThenMoveDragsAndPinchZooms() throws Exception {
        pc = new FakePc().connectApp();
        // commit writes synchronously, so the preference is set before the screen is built.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putBoolean("mouseDrag", true).commit();
        Activity activity = openMousePad();
        View pad = activity.findViewById(R.id.imgMousePad);

        touch(pad, MotionEvent.ACTION_DOWN, 1000, 1000, 100, 100);
        // The first move comes 700 ms after the press, so the hold turns into a drag. That is why
        // press 56 is sent first, before any move.
        touch(pad, MotionEvent.ACTION_MOVE, 1000, 1700, 110, 100);
        touch(pad, MotionEvent.ACTION_MOVE, 1000, 1720, 120, 102);
        touch(pad, MotionEvent.ACTION_UP, 1000, 1800, 120, 102);
        assertEquals("AioCommand id=56", pc.next());
        // Worked example: the moves are 10 px then 10 px right, with 0 and 2 px down. At speed 3
        // they become (30, 0) and (30, 6), and the release then sends 57.
        assertEquals("MouseMoveBean x=30 y=0", pc.next());
        assertEquals("MouseMoveBean x=30 y=6", pc.next());
        assertEquals("AioCommand id=57", pc.next());

        // two fingers moving apart zoom in
        long down = 5000;
        // The first finger goes down alone at x = 100. The second joins at x = 300, with pointer
        // index 1 shifted into the action, as a real POINTER_DOWN event carries it.
        pad.dispatchTouchEvent(twoFingers(down, down, MotionEvent.ACTION_DOWN, 1, 100));
        pad.dispatchTouchEvent(twoFingers(down, down + 10, MotionEvent.ACTION_POINTER_DOWN
                | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 2, 300));
        // Each move pushes the second finger 20 px further out, so the gap between the fingers
        // grows from 200 to 400 px.
        for (int i = 1; i <= 10; i++) {
            pad.dispatchTouchEvent(twoFingers(down, down + 10 + 20 * i, MotionEvent.ACTION_MOVE, 2, 300 + 20 * i));
        }
        // Finger movement may also be sent as mouse moves. Those are skipped until the first other
        // bean, which must be zoom-in command 63. A null means nothing else arrived within the
        // timeout.
        String received = pc.next();
        while (received != null && received.startsWith("MouseMoveBean")) {
            received = pc.next();
        }
        assertEquals("AioCommand id=63", received);
    }

    /**
     * Builds a one- or two-finger event. Pointer 0 stays at (100, 100), and pointer 1 has the
     * given x at the same height.
     */
    private static MotionEvent twoFingers(long downTime, long eventTime, int action, int count, float secondX) {
        MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[count];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[count];
        for (int i = 0; i < count; i++) {
            properties[i] = new MotionEvent.PointerProperties();
            properties[i].id = i;
            properties[i].toolType = MotionEvent.TOOL_TYPE_FINGER;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = i == 0 ? 100 : secondX;
            coords[i].y = 100;
            coords[i].pressure = 1;
            coords[i].size = 1;
        }
        // The arguments after the coordinates are meta state 0, button state 0, x and y precision
        // 1, device 0, edge flags 0, source 0 and flags 0.
        return MotionEvent.obtain(downTime, eventTime, action, count, properties, coords, 0, 0, 1, 1, 0, 0, 0, 0);
    }

    /**
     * The same depth-first search by type as in the media screen test, returning null if the tree
     * has no EditText.
     */
    private static EditText findEditText(View view) {
        if (view instanceof EditText) {
            return (EditText) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                EditText found = findEditText(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
