/*
 * Drives the custom remote viewer with synthetic multi-touch events and key presses, and checks
 * what a fake PC receives, in order, for each gesture. A game pad remote named "Game" is saved
 * before every test. The tests open it, read the runtime bounds of its buttons from the
 * controller, and aim touches at points derived from those bounds. The touch helper builds one
 * MotionEvent from pointer ids and points, and pointer folds a pointer index into an action code.
 * One test holds back the background load so it can touch a remote that is not ready; another
 * waits for a fresh load after a stop and restart.
 */
package com.calvetix.ui.customremote.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;
import android.os.SystemClock;
import android.os.Vibrator;
import android.preference.PreferenceManager;
import android.view.InputDevice;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

import com.calvetix.business.impl.CustomRemoteManager;
import com.calvetix.common.bean2.CustomRemote2;
import com.calvetix.common.bean2.CustomRemoteNormalButton2;
import com.calvetix.testutil.FakePc;
import com.calvetix.testutil.LocalStore;
import com.calvetix.ui.customremote.activity.CustomRemoteViewerActivity2;
import com.calvetix.ui.customremote.activity.CustomRemoteViewerActivity2GooglePlay;
import com.cytario.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowVibrator;

import java.util.ArrayList;
import java.util.List;

import static com.calvetix.ui.customremote.fragment.CustomRemotesLocalFragement2Test.openViewer;
import static com.calvetix.ui.customremote.fragment.CustomRemotesLocalFragement2Test.saveGamePad;
import static com.calvetix.ui.customremote.fragment.CustomRemotesLocalFragement2Test.tap;

/**
 * Touches on a remote in use: each finger keeps its own button, a joystick follows the finger
 * that holds it, and a touch while the remote is still loading is ignored.
 */
@RunWith(RobolectricTestRunner.class)
public class CustomRemoteView2Test {

    /**
     * The name extra matches the remote that gamePadStored saves; the pad test copies this intent
     * and swaps in another name.
     */
    private static final Intent OPEN_GAME = new Intent("com.egymasters.calvetix.remoteViewer").putExtra("customRemoteName", "Game");

    @Before
    public void gamePadStored() throws Exception {
        // The store is reset before saving, so that what an earlier test stored does not carry
        // over into this one.
        LocalStore.reset();
        saveGamePad("Game");
    }

    @Test
    public void eachFingerPressesAndReleasesItsOwnButton() throws Exception {
        // pc.next returns the received beans one per call, in arrival order, so each assertion
        // below consumes exactly one bean.
        FakePc pc = new FakePc().connectApp();
        try {
            CustomRemoteViewerActivity2 viewer = openViewer(OPEN_GAME, "Game");
            View view = viewer.findViewById(R.id.customRemoteDesign);
            // Positions in this list are fixed by the saved game pad: 0, 1 and 2 are the buttons
            // sent as space, a and esc, and 4 is the joystick.
            List<CustomRemoteNormalButton2> buttons = viewer.getController().getRemote().getCustomButtonsList();
            float[] space = inside(buttons.get(0)), a = inside(buttons.get(1)), esc = inside(buttons.get(2));
            CustomRemoteNormalButton2 joystick = buttons.get(4);
            // One point is 5 px below the joystick's top edge on its vertical centre line, which
            // selects up; the other is 5 px in from its left edge on its horizontal centre line,
            // which selects left.
            float[] up = {joystick.getRuntimeCenterX(), joystick.getRuntimeY() + 5};
            float[] left = {joystick.getRuntimeX() + 5, joystick.getRuntimeCenterY()};

            // a second finger on the joystick while the first holds a button
            touch(view, MotionEvent.ACTION_DOWN, 0, space);
            // Every event lists the first finger again, because a MotionEvent carries all fingers
            // still down; index 1 here is the pointer with id 1.
            touch(view, pointer(MotionEvent.ACTION_POINTER_DOWN, 1), 0, space, 1, up);
            // Sliding the second finger from up to left releases up before pressing left, as the
            // expected order up state=2 then left state=1 shows.
            touch(view, MotionEvent.ACTION_MOVE, 0, space, 1, left);
            // Lifting the joystick finger releases left, while space stays held until the last
            // ACTION_UP.
            touch(view, pointer(MotionEvent.ACTION_POINTER_UP, 1), 0, space, 1, left);
            touch(view, MotionEvent.ACTION_UP, 0, space);
            // state=1 is a press and state=2 a release, each named by the button that produced it.
            for (String expected : new String[]{"space state=1", "up state=1", "up state=2", "left state=1",
                    "left state=2", "space state=2"}) {
                assertEquals("KeyboardStringBean letter=" + expected, pc.next());
            }

            // three fingers; the first and then the third lift, the second slides on its button
            touch(view, MotionEvent.ACTION_DOWN, 0, space);
            touch(view, pointer(MotionEvent.ACTION_POINTER_DOWN, 1), 0, space, 1, a);
            touch(view, pointer(MotionEvent.ACTION_POINTER_DOWN, 2), 0, space, 1, a, 2, esc);
            // Index 0 is the pointer with id 0, so the first finger lifts and space is released
            // while a and esc stay down.
            touch(view, pointer(MotionEvent.ACTION_POINTER_UP, 0), 0, space, 1, a, 2, esc);
            // With id 0 gone, index 1 now names the pointer with id 2, so this lifts the third
            // finger and releases esc; the action code is 6 | (1 << 8) = 262.
            touch(view, pointer(MotionEvent.ACTION_POINTER_UP, 1), 1, a, 2, esc);
            // A 10 px slide that stays on button a sends nothing, so a is released only by the
            // final ACTION_UP.
            touch(view, MotionEvent.ACTION_MOVE, 1, new float[]{a[0] + 10, a[1]});
            touch(view, MotionEvent.ACTION_UP, 1, new float[]{a[0] + 10, a[1]});
            // Releases come in lifting order, not pressing order.
            for (String expected : new String[]{"space state=1", "a state=1", "esc state=1", "space state=2",
                    "esc state=2", "a state=2"}) {
                assertEquals("KeyboardStringBean letter=" + expected, pc.next());
            }

            // a finger sliding off the joystick releases the direction it held
            float bottom = joystick.getRuntimeY() + joystick.getRuntimeHeight();
            // The press lands 5 px above the joystick's bottom edge on its centre line, which
            // selects down. The move to 10 px below that edge leaves the joystick and releases
            // down.
            touch(view, MotionEvent.ACTION_DOWN, 0, new float[]{up[0], bottom - 5});
            touch(view, MotionEvent.ACTION_MOVE, 0, new float[]{up[0], bottom + 10});
            touch(view, MotionEvent.ACTION_UP, 0, new float[]{up[0], bottom + 10});
            assertEquals("KeyboardStringBean letter=down state=1", pc.next());
            assertEquals("KeyboardStringBean letter=down state=2", pc.next());
        } finally {
            // Closing in finally frees the fake PC even when an assertion above fails.
            pc.close();
        }
    }

    @Test
    public void tapWhileTheRemoteIsLoadingIsIgnored() throws Exception {
        List<Runnable> loads = new ArrayList<>();
        // Background tasks are queued in this list instead of run, so the remote is still loading
        // while the taps arrive.
        ShadowPausedAsyncTask.overrideExecutor(loads::add);
        CustomRemoteViewerActivity2 viewer = Robolectric.buildActivity(CustomRemoteViewerActivity2GooglePlay.class, OPEN_GAME).setup().get();
        View view = viewer.findViewById(R.id.customRemoteDesign);
        // A press, a 30 px drag and a release on the unloaded view must neither throw nor disturb
        // the later load.
        tap(view, MotionEvent.ACTION_DOWN, 10, 10);
        tap(view, MotionEvent.ACTION_MOVE, 40, 40);
        tap(view, MotionEvent.ACTION_UP, 40, 40);

        // The held load is run by hand and the main looper drained, so its result is delivered;
        // the title then shows that the remote loaded after the ignored taps.
        loads.get(0).run();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Game", viewer.getTitle().toString());
    }

    @Test
    public void keysGoAsTypedAndThePadMovesFromWhereTheFingerSlidOn() throws Exception {
        // A pad remote is built from the MousePad template and stored with a small bitmap. In its
        // button list, index 0 is the pad and index 1 the left click button.
        CustomRemote2 remote = CustomRemoteManager.createRemoteFromTemplate("MousePad");
        remote.setName("Pad");
        CustomRemoteManager.addCustomRemote(remote, Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888));
        FakePc pc = new FakePc().connectApp();
        try {
            CustomRemoteViewerActivity2 viewer = openViewer(new Intent(OPEN_GAME).putExtra("customRemoteName", "Pad"), "Pad");
            // The key goes straight to the activity and reaches the PC as a KeyboardIntegerBean
            // carrying the raw key code, with state=1 for the press.
            viewer.onKeyDown(KeyEvent.KEYCODE_APOSTROPHE, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_APOSTROPHE));
            assertEquals("KeyboardIntegerBean letter=" + KeyEvent.KEYCODE_APOSTROPHE + " state=1", pc.next());

            // from the left click button up onto the pad, then 20 px further up
            View view = viewer.findViewById(R.id.customRemoteDesign);
            List<CustomRemoteNormalButton2> buttons = viewer.getController().getRemote().getCustomButtonsList();
            CustomRemoteNormalButton2 pad = buttons.get(0);
            float[] left = inside(buttons.get(1));
            // The x stays that of the button and the y is 10 px above the pad's bottom edge, so
            // the finger crosses from the button onto the pad without lifting.
            float[] onPad = {left[0], pad.getRuntimeY() + pad.getRuntimeHeight() - 10};
            touch(view, MotionEvent.ACTION_DOWN, 0, left);
            touch(view, MotionEvent.ACTION_MOVE, 0, onPad);
            touch(view, MotionEvent.ACTION_MOVE, 0, new float[]{onPad[0], onPad[1] - 20});
            // Two command beans come before any movement, and the slide onto the pad itself yields
            // no MouseMoveBean. Only the later move does: x=0 because x is unchanged, and y = -20
            // × 3 = -60.
            assertEquals("AioCommand id=56", pc.next());
            assertEquals("AioCommand id=57", pc.next());
            assertEquals("MouseMoveBean x=0 y=-60", pc.next()); // at the default speed 3
        } finally {
            pc.close();
        }
    }

    /** The setting is "Disable vibration"; a change made meanwhile holds when the viewer returns. */
    @Test
    public void vibrationFollowsTheSettingWhenTheViewerReturns() throws Exception {
        // The controller is kept so the same activity can later be taken through a stop and
        // restart.
        ActivityController<CustomRemoteViewerActivity2GooglePlay> returning =
                Robolectric.buildActivity(CustomRemoteViewerActivity2GooglePlay.class, OPEN_GAME).setup();
        CustomRemoteViewerActivity2 viewer = returning.get();
        View view = viewer.findViewById(R.id.customRemoteDesign);
        ShadowVibrator vibrator = shadowOf((Vibrator) viewer.getSystemService(Context.VIBRATOR_SERVICE));
        // Passing null waits until a remote is present, so the button bounds exist before the tap.
        float[] space = inside(awaitRemote(viewer, null).getCustomButtonsList().get(0));
        touch(view, MotionEvent.ACTION_DOWN, 0, space);
        touch(view, MotionEvent.ACTION_UP, 0, space);
        // With no vibration setting stored, a tap on a button vibrates.
        assertTrue(vibrator.isVibrating());

        // Static shadow state is cleared, so the second check sees only vibration caused after the
        // setting changes.
        ShadowVibrator.reset();
        // True turns vibration off here; commit writes synchronously, so the value is stored
        // before the viewer comes back.
        PreferenceManager.getDefaultSharedPreferences(viewer).edit().putBoolean("customRemoteVibration", true).commit();
        CustomRemote2 before = viewer.getController().getRemote();
        // The lifecycle round trip makes the viewer load the remote again. The tap below reuses
        // the old coordinates, relying on the reload placing the button where it was.
        returning.pause().stop().restart().start().resume();
        awaitRemote(viewer, before);
        touch(view, MotionEvent.ACTION_DOWN, 0, space);
        touch(view, MotionEvent.ACTION_UP, 0, space);
        assertFalse(vibrator.isVibrating());
    }

    /** Waits for the viewer's background load to replace the given remote. */
    private static CustomRemote2 awaitRemote(CustomRemoteViewerActivity2 viewer, CustomRemote2 previous) throws Exception {
        // Up to 500 rounds of idling and 10 ms sleeps gives about five seconds. The comparison is
        // by reference, so any new remote object ends the wait.
        for (int i = 0; i < 500 && viewer.getController().getRemote() == previous; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        // A final idle runs what the load posted last; on timeout the unchanged remote is returned
        // rather than failing.
        shadowOf(Looper.getMainLooper()).idle();
        return viewer.getController().getRemote();
    }

    private static float[] inside(CustomRemoteNormalButton2 button) {
        // 5 px in from the top-left corner lands inside any button larger than 5 px on each side.
        return new float[]{button.getRuntimeX() + 5, button.getRuntimeY() + 5};
    }

    private static int pointer(int action, int index) {
        // ACTION_POINTER_INDEX_SHIFT is 8, so ACTION_POINTER_DOWN (5) at index 2 gives 5 | 512 =
        // 517. The index counts positions in the event's pointer arrays, not pointer ids.
        return action | (index << MotionEvent.ACTION_POINTER_INDEX_SHIFT);
    }

    /** Sends one event with the given pointers, each an id followed by its point. */
    private static void touch(View view, int action, Object... idsAndPoints) {
        // Arguments alternate an Integer id and a float[] point. An odd trailing element is
        // dropped by the integer division, and a wrong type fails with ClassCastException.
        int count = idsAndPoints.length / 2;
        MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[count];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[count];
        for (int i = 0; i < count; i++) {
            properties[i] = new MotionEvent.PointerProperties();
            properties[i].id = (Integer) idsAndPoints[2 * i];
            properties[i].toolType = MotionEvent.TOOL_TYPE_FINGER;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = ((float[]) idsAndPoints[2 * i + 1])[0];
            coords[i].y = ((float[]) idsAndPoints[2 * i + 1])[1];
        }
        // Down time and event time are both now, and every pointer is a finger on a touchscreen
        // source; dispatchTouchEvent runs the view's touch handling synchronously.
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, count, properties, coords, 0, 0, 1, 1, 0, 0,
                InputDevice.SOURCE_TOUCHSCREEN, 0));
    }
}
