/*
 * Tests the gamepad in two steps. First, when it is opened from the custom remote viewer, the
 * default controller's buttons open their edit screens with the default ids. Second, edits made
 * and saved in GamePadDesignerActivity are what a newly opened gamepad reports. Buttons are hit by
 * double-tapping the drawn view at fractions of its size, so the taps follow the layout instead of
 * fixed pixels. Each screen is built from the intent its predecessor started, and edit results go
 * back through receiveResult, standing in for the system's result delivery.
 */
package com.calvetix.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.calvetix.common.bean2.CustomRemoteButtonMessage;
import com.calvetix.common.util.HelperUtil;
import com.calvetix.ui.customremote.activity.CustomRemoteViewerActivity2;
import com.cytario.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class GamePadActivityTest {

    @Before
    public void mountStorage() {
        // A phone's shared storage, where the gamepad is saved, is mounted.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
    }

    @Test
    public void customRemoteOpensTheGamepadWithTheDefaultController() {
        GamePadActivity pad = openFromCustomRemote();

        // Point (0.85, 0.65), low on the right, gives button "A" in the default controller; point
        // (0.85, 0.35), higher up, gives "Y".
        Intent button = doubleTap(pad, 0.85f, 0.65f);
        assertEquals(GameButtonHandleActivity.class.getName(), button.getComponent().getClassName());
        assertEquals("A", button.getStringExtra("buttonId"));
        assertEquals("Y", doubleTap(pad, 0.85f, 0.35f).getStringExtra("buttonId"));

        // Point (0.22, 0.55) on the left hits the arrow pad, whose edit screen gets four ids, one
        // per direction.
        Intent arrows = doubleTap(pad, 0.22f, 0.55f);
        assertEquals(ArowsButtonHandleActivity.class.getName(), arrows.getComponent().getClassName());
        // Joining the four extras checks them all in one assert. A missing extra would show up as
        // "null" in the string.
        assertEquals("up down left right", arrows.getStringExtra("buttonIdUp") + " " + arrows.getStringExtra("buttonIdDown")
                + " " + arrows.getStringExtra("buttonIdLeft") + " " + arrows.getStringExtra("buttonIdRight"));
    }

    @Test
    public void buttonsEditedAndSavedInTheDesignerAreReadBack() {
        // the designer has no entry in the app's screens: it is opened with an explicit intent
        GamePadDesignerActivity designer = Robolectric.buildActivity(GamePadDesignerActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), GamePadDesignerActivity.class)).setup().get();

        // Same point as "A" in the other test, so this edit renames that button.
        Intent buttonEdit = doubleTap(designer, 0.85f, 0.65f);
        GameButtonHandleActivity button = Robolectric.buildActivity(GameButtonHandleActivity.class, buttonEdit).setup().get();
        ((EditText) button.findViewById(R.id.txtButtonId)).setText("Fire");
        button.findViewById(R.id.btnOk).performClick();
        // The designer sees the button screen's OK result as if the system had returned it.
        shadowOf(designer).receiveResult(buttonEdit, shadowOf(button).getResultCode(), shadowOf(button).getResultIntent());

        Intent arrowsEdit = doubleTap(designer, 0.22f, 0.55f);
        ArowsButtonHandleActivity arrows = Robolectric.buildActivity(ArowsButtonHandleActivity.class, arrowsEdit).setup().get();
        ((EditText) arrows.findViewById(R.id.txtButtonIdUp)).setText("w");
        ((EditText) arrows.findViewById(R.id.txtButtonIdLeft)).setText("a");
        // Only up and left were changed, so down and right must come back unchanged, giving "w
        // down a right" at the end.
        arrows.findViewById(R.id.btnOk).performClick();
        shadowOf(designer).receiveResult(arrowsEdit, shadowOf(arrows).getResultCode(), shadowOf(arrows).getResultIntent());

        // Chooses the designer's menu item with id 2, which this test uses to save the controller
        // before the gamepad reads it back.
        shadowOf(designer).clickMenuItem(2);
        designer.finish();
        // a controller is loaded by the file name asked for: one never saved gives none
        assertNull(HelperUtil.getGameControllerFromFIle("/Android/data/" + designer.getPackageName() + "/files/gamePads", "Other_controller"));

        // A new viewer and a new gamepad are built, so the values are not read from the designer
        // instance.
        GamePadActivity pad = openFromCustomRemote();
        assertEquals("Fire", doubleTap(pad, 0.85f, 0.65f).getStringExtra("buttonId"));
        Intent saved = doubleTap(pad, 0.22f, 0.55f);
        assertEquals("w down a right", saved.getStringExtra("buttonIdUp") + " " + saved.getStringExtra("buttonIdDown")
                + " " + saved.getStringExtra("buttonIdLeft") + " " + saved.getStringExtra("buttonIdRight"));
    }

    /**
     * Opens the gamepad the way a custom remote button does: the viewer's controller gets a
     * "GamePad" openBuiltInScreen message. The started intent must target GamePadActivity, and it
     * is then used to build that activity.
     */
    private static GamePadActivity openFromCustomRemote() {
        CustomRemoteViewerActivity2 viewer = Robolectric.buildActivity(CustomRemoteViewerActivity2.class).setup().get();
        CustomRemoteButtonMessage message = new CustomRemoteButtonMessage("GamePad");
        message.setActionType("openBuiltInScreen");
        viewer.getController().sendRemoteMessage(message, (byte) 1);
        Intent open = shadowOf(viewer).getNextStartedActivity();
        assertEquals(GamePadActivity.class.getName(), open.getComponent().getClassName());
        return Robolectric.buildActivity(GamePadActivity.class, open).setup().get();
    }

    /**
     * Draws the gamepad view (the frame the user sees; the view places its buttons when drawn),
     * double-taps it at the given fractions of its size and returns the screen it starts.
     */
    private static Intent doubleTap(Activity activity, float x, float y) {
        // Runs pending main-looper work so the view has been laid out. A zero width or height
        // would make createBitmap throw.
        shadowOf(Looper.getMainLooper()).idle();
        View view = ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
        view.draw(new Canvas(Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888)));
        // Converts the fractions to pixels. For example, 0.85 on a view 1000 px wide gives x =
        // 850.
        x *= view.getWidth();
        y *= view.getHeight();
        long t = SystemClock.uptimeMillis();
        // Two taps at the same point: each is 50 ms long, and the second starts 150 ms after the
        // first, so the whole double tap fits within 200 ms.
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t + 150, t + 150, MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t + 150, t + 200, MotionEvent.ACTION_UP, x, y, 0));
        // Moving the clock forward one second lets any delayed callbacks from the touch handling
        // run before the started intent is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // Null if no screen was started. The callers then fail when they read the intent.
        return shadowOf(activity).getNextStartedActivity();
    }
}
