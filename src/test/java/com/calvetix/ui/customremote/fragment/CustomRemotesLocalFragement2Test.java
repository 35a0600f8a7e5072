/*
 * Robolectric tests cover the local custom remotes list reached from the dashboard: creating a
 * remote from the GamePad template through the wizard and the designer, opening a listed remote in
 * the viewer and checking that its button and joystick taps reach a FakePc, and deleting a remote
 * from the long-press menu. The store is reset before each test, and the public static helpers at
 * the end build the state the tests share. openViewer resolves the activity the viewer intent
 * points to and polls until its title shows the remote's name, and tap sends single touch events
 * at view coordinates.
 */
package com.calvetix.ui.customremote.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;

import com.calvetix.business.impl.CustomRemoteManager;
import com.calvetix.common.Global;
import com.calvetix.common.bean2.CustomRemote2;
import com.calvetix.common.bean2.CustomRemoteNormalButton2;
import com.calvetix.testutil.FakePc;
import com.calvetix.testutil.LocalStore;
import com.calvetix.ui.activity.MainDashboardActivity;
import com.calvetix.ui.customremote.activity.CustomRemoteDesignerActivity2;
import com.calvetix.ui.customremote.activity.CustomRemoteViewerActivity2;
import com.calvetix.ui.customremote.activity.CustomRemotesNewActivity2;
import com.calvetix.ui.customremote.activity.RemoteCreateWizardActivity;
import com.cytario.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/**
 * The custom remotes jobs from the launcher's "Custom remotes" entry: create from a template,
 * list, open and use, delete.
 */
@RunWith(RobolectricTestRunner.class)
public class CustomRemotesLocalFragement2Test {

    @Before
    public void emptyStore() throws Exception {
        LocalStore.reset();
    }

    @Test
    public void templateFromTheWizardIsSavedInTheDesignerAndListed() {
        ActivityController<CustomRemotesNewActivity2> remotes = openCustomRemotes();
        shadowOf(remotes.get()).clickMenuItem(R.id.remoteAdd);
        Intent wizardIntent = shadowOf(remotes.get()).getNextStartedActivity();
        // The list activity is paused and stopped while the wizard and the designer run, as when
        // another activity covers it; restarting it later rebuilds the list.
        remotes.pause().stop();

        RemoteCreateWizardActivity wizard = Robolectric.buildActivity(RemoteCreateWizardActivity.class, wizardIntent).setup().get();
        ListView choices = wizard.findViewById(R.id.lstWizardChoices);
        choices.performItemClick(null, 1, 1); // From template
        wizard.findViewById(R.id.btnWizardNext).performClick();
        choices.performItemClick(null, 1, 1); // GamePad
        wizard.findViewById(R.id.btnWizardNext).performClick();
        Intent designerIntent = shadowOf(wizard).getNextStartedActivity();
        assertEquals(CustomRemoteDesignerActivity2.class.getName(), designerIntent.getComponent().getClassName());
        assertEquals("existing", designerIntent.getStringExtra("creationType"));
        // The template remote reaches the designer through Global.tempRemote, not through the
        // intent, and the GamePad template has five buttons.
        assertEquals(5, Global.tempRemote.getCustomButtonsList().size());

        CustomRemoteDesignerActivity2 designer = Robolectric.buildActivity(CustomRemoteDesignerActivity2.class, designerIntent).setup().get();
        shadowOf(designer).clickMenuItem(R.id.remoteDesignerSave);
        // The name prompt's EditText is the first child of the dialog's custom frame.
        AlertDialog nameDialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) ((ViewGroup) nameDialog.findViewById(android.R.id.custom)).getChildAt(0)).setText("Game");
        nameDialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(designer.isFinishing());

        remotes.restart().start().resume();
        ListView list = remotes.get().findViewById(android.R.id.list);
        assertEquals(1, list.getCount());
        assertEquals("Game", list.getItemAtPosition(0).toString());
    }

    @Test
    public void listedRemoteOpensInTheViewerAndItsButtonsAndJoystickReachThePc() throws Exception {
        saveGamePad("Game");
        ListView list = openCustomRemotes().get().findViewById(android.R.id.list);
        list.performItemClick(null, 0, 0);
        // Clicking a row starts the viewer intent from the list's own activity.
        Intent open = shadowOf((Activity) list.getContext()).getNextStartedActivity();

        FakePc pc = new FakePc().connectApp();
        try {
            CustomRemoteViewerActivity2 viewer = openViewer(open, "Game");
            View view = viewer.findViewById(R.id.customRemoteDesign);
            // Button 0 of the GamePad template is the one that sends "space".
            CustomRemoteNormalButton2 space = viewer.getController().getRemote().getCustomButtonsList().get(0);
            tap(view, MotionEvent.ACTION_DOWN, space.getRuntimeX() + 5, space.getRuntimeY() + 5);
            tap(view, MotionEvent.ACTION_UP, space.getRuntimeX() + 5, space.getRuntimeY() + 5);
            assertEquals("KeyboardStringBean letter=space state=1", pc.next());
            assertEquals("KeyboardStringBean letter=space state=2", pc.next());

            // Button 4 is the joystick. The touch starts at its top middle and then moves to its
            // left middle, so the PC gets "up" pressed and released before "left" is pressed.
            CustomRemoteNormalButton2 joystick = viewer.getController().getRemote().getCustomButtonsList().get(4);
            float left = joystick.getRuntimeX() + 5, centreX = joystick.getRuntimeCenterX(), top = joystick.getRuntimeY() + 5;
            tap(view, MotionEvent.ACTION_DOWN, centreX, top);
            tap(view, MotionEvent.ACTION_MOVE, left, joystick.getRuntimeCenterY());
            tap(view, MotionEvent.ACTION_UP, left, joystick.getRuntimeCenterY());
            assertEquals("KeyboardStringBean letter=up state=1", pc.next());
            assertEquals("KeyboardStringBean letter=up state=2", pc.next());
            assertEquals("KeyboardStringBean letter=left state=1", pc.next());
            assertEquals("KeyboardStringBean letter=left state=2", pc.next());
        } finally {
            pc.close();
        }
    }

    @Test
    public void deleteFromTheContextMenuRemovesTheRemote() throws Exception {
        saveGamePad("Game");
        ListView list = openCustomRemotes().get().findViewById(android.R.id.list);
        list.getChildAt(0).performLongClick();
        // A long press opens a list dialog whose third item is Delete.
        ListView menuItems = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        assertEquals("Delete", menuItems.getItemAtPosition(2).toString());
        menuItems.performItemClick(menuItems.getChildAt(2), 2, 2);
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Are you sure you want to Delete 'Game'?", shadowOf(confirm).getMessage().toString());
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(0, list.getCount());
        assertNull(CustomRemoteManager.getCustomRemote("Game"));
        // its buttons went with it: a new remote of that name has only its own five
        saveGamePad("Game");
        assertEquals(5, CustomRemoteManager.getCustomRemote("Game").getCustomButtonsList().size());
    }

    public static void saveGamePad(String name) throws Exception {
        CustomRemote2 remote = CustomRemoteManager.createRemoteFromTemplate("GamePad");
        remote.setName(name);
        // The remote is stored together with a blank 8 by 8 bitmap.
        CustomRemoteManager.addCustomRemote(remote, android.graphics.Bitmap.createBitmap(8, 8, android.graphics.Bitmap.Config.ARGB_8888));
    }

    /**
     * Returns the controller rather than the activity, so callers can pause and restart the list.
     */
    public static ActivityController<CustomRemotesNewActivity2> openCustomRemotes() {
        MainDashboardActivity dashboard = Robolectric.buildActivity(MainDashboardActivity.class).setup().get();
        ListView entries = (ListView) ((ViewGroup) dashboard.findViewById(android.R.id.content)).getChildAt(0);
        entries.performItemClick(null, 3, 3);
        return Robolectric.buildActivity(CustomRemotesNewActivity2.class, shadowOf(dashboard).getNextStartedActivity()).setup();
    }

    /** Starts the activity the viewer action resolves to and waits until it shows the remote. */
    public static CustomRemoteViewerActivity2 openViewer(Intent open, String name) throws Exception {
        // The class is taken from the package manager's resolution of the intent, and the cast
        // assumes it is a CustomRemoteViewerActivity2 subclass.
        String viewerClass = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(open, 0).activityInfo.name;
        @SuppressWarnings("unchecked")
        Class<? extends CustomRemoteViewerActivity2> cls = (Class<? extends CustomRemoteViewerActivity2>) Class.forName(viewerClass);
        CustomRemoteViewerActivity2 viewer = Robolectric.buildActivity(cls, open).setup().get();
        // Waits up to 5 seconds of wall-clock time, idling the main looper between 10 ms sleeps;
        // the assertion after the loop fails with both titles if the name never appears.
        long end = System.currentTimeMillis() + 5000;
        while (!name.contentEquals(viewer.getTitle()) && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertEquals(name, viewer.getTitle().toString());
        return viewer;
    }

    public static void tap(View view, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        // Down time and event time are both now, so each call is a separate single event and a
        // move uses the position given.
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
    }
}
