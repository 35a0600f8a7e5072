/*
 * Robolectric tests drive the custom remote designer as a user would, through the dashboard, the
 * creation wizard, the designer's options menu, the quick action popup on a button and the button
 * dialogs. They then check what CustomRemoteManager has stored and what a FakePc receives. Each
 * test starts from an emptied LocalStore. The helpers at the end share one rule: after each step
 * that posts work, idle() runs the main looper so that dialogs, popups and fragments exist before
 * the next step looks for them. saveNew expects Save to ask for a name, so it suits only a remote
 * that has not been saved yet.
 */
package com.calvetix.ui.customremote.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.calvetix.business.impl.CustomRemoteManager;
import com.calvetix.common.bean2.CustomRemote2;
import com.calvetix.common.bean2.CustomRemoteButtonMessage;
import com.calvetix.common.bean2.CustomRemoteNormalButton2;
import com.calvetix.testutil.FakePc;
import com.calvetix.testutil.LocalStore;
import com.calvetix.ui.activity.MainDashboardActivity;
import com.calvetix.ui.customremote.activity.CustomRemoteDesignerActivity2;
import com.calvetix.ui.customremote.activity.CustomRemoteViewerActivity2GooglePlay;
import com.calvetix.ui.customremote.activity.CustomRemotesNewActivity2;
import com.calvetix.ui.customremote.activity.RemoteCreateWizardActivity;
import com.calvetix.ui.customremote.controller.CustomRemoteController;
import com.calvetix.ui.customremote.view.CustomRemoteDesignView2;
import com.cytario.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;

@RunWith(RobolectricTestRunner.class)
public class CustomRemoteDesignerFragementTest {

    /**
     * The tests save names such as "Desk" and "Player" and count the stored remotes, so the store
     * must hold only what the current test saved.
     */
    @Before
    public void emptyStore() throws Exception {
        LocalStore.reset();
    }

    @Test
    public void remoteDesignedFromTheWizardIsSavedWithItsMappedButton() throws Exception {
        MainDashboardActivity dashboard = Robolectric.buildActivity(MainDashboardActivity.class).setup().get();
        // The dashboard's content view holds a ListView as its first child, and position 3 of that
        // list starts the custom remotes activity whose intent is read next.
        ListView entries = (ListView) ((ViewGroup) dashboard.findViewById(android.R.id.content)).getChildAt(0);
        entries.performItemClick(null, 3, 3);
        CustomRemotesNewActivity2 remotes = Robolectric.buildActivity(CustomRemotesNewActivity2.class,
                shadowOf(dashboard).getNextStartedActivity()).setup().get();
        // Lets the remotes activity finish its posted work before its options menu is used.
        idle();
        shadowOf(remotes).clickMenuItem(R.id.remoteAdd);
        RemoteCreateWizardActivity wizard = Robolectric.buildActivity(RemoteCreateWizardActivity.class,
                shadowOf(remotes).getNextStartedActivity()).setup().get();
        // The wizard reuses one list for every step, and Next moves on to the following step; the
        // first step is passed without a click, so it takes the list's initial choice.
        ListView choices = wizard.findViewById(R.id.lstWizardChoices);
        View next = wizard.findViewById(R.id.btnWizardNext);
        next.performClick(); // creation type: Empty
        choices.performItemClick(null, 1, 1); // Landscape
        next.performClick();
        choices.performItemClick(null, 0, 0); // Windows
        next.performClick();
        // The wizard's last Next starts the designer, with the choices carried in the intent.
        CustomRemoteDesignerActivity2 designer = openDesigner(shadowOf(wizard).getNextStartedActivity());

        // The added button is index 0, which openButtonMenuItem uses to find its position on the
        // canvas.
        shadowOf(designer).clickMenuItem(R.id.remoteDesignerAddNormalButton);
        View dialog = openButtonMenuItem(designer, 0, "Action");
        ((CheckBox) dialog.findViewById(R.id.chkCtrl)).setChecked(true);
        // Ctrl plus "c" is expected to come back below as actionType "keyboard", message "c",
        // control pressed and alt not.
        selectItem((Spinner) dialog.findViewById(R.id.spnrKeyboard), "c");
        dialog.findViewById(R.id.btnApply).performClick();
        saveNew(designer, "My remote");

        assertEquals("Remote saved successfully.", ShadowToast.getTextOfLatestToast());
        // A successful first save closes the designer.
        assertTrue(designer.isFinishing());
        CustomRemote2 stored = CustomRemoteManager.getCustomRemote("My remote");
        // The wizard's "Windows" and "Landscape" are stored in lower case.
        assertEquals("windows", stored.getTargetOs());
        assertEquals("landscape", stored.getOrientation());
        assertEquals(1, stored.getCustomButtonsList().size());
        CustomRemoteNormalButton2 button = stored.getCustomButtonsList().get(0);
        assertEquals("normalButton", button.getType());
        CustomRemoteButtonMessage action = button.getOnClickMessage();
        assertEquals("keyboard", action.getActionType());
        assertEquals("c", action.getActionMessage());
        assertTrue(action.isControlPressed());
        assertFalse(action.isAltPressed());
    }

    @Test
    public void blankOrDuplicateNameIsRefusedAndLeavesTheOtherRemote() throws Exception {
        CustomRemoteDesignerActivity2 first = openDesigner(newRemoteIntent("Windows"));
        shadowOf(first).clickMenuItem(R.id.remoteDesignerAddNormalButton);
        saveNew(first, "Desk");

        // This remote gets two buttons, so the final check that "Desk" still has one shows the
        // refused saves did not overwrite it.
        CustomRemoteDesignerActivity2 second = openDesigner(newRemoteIntent("Windows"));
        shadowOf(second).clickMenuItem(R.id.remoteDesignerAddNormalButton);
        shadowOf(second).clickMenuItem(R.id.remoteDesignerAddNormalButton);
        // A name of spaces only counts as blank; the alert's message is compared with the string
        // resource, not with literal text.
        saveNew(second, "   ");
        assertEquals(getString(R.string.remote_dialog_title_empty),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        assertEquals(1, CustomRemoteManager.getAllCustomRemotes().size());
        // A name that is already in use gives a toast, and the designer stays open.
        saveNew(second, "Desk");

        assertTrue(ShadowToast.showedToast("Remote name already exists"));
        assertFalse(second.isFinishing());
        // Saving again asks for another name; it does not offer to update the remote "Desk".
        shadowOf(second).clickMenuItem(R.id.remoteDesignerSave);
        idle();
        // The latest alert's custom view is an EditText, which means Save showed the name prompt
        // again.
        assertTrue(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getView() instanceof EditText);
        assertEquals(1, CustomRemoteManager.getCustomRemote("Desk").getCustomButtonsList().size());
    }

    @Test
    public void editedRemoteKeepsItsNameAndTheViewerSendsTheNewMapping() throws Exception {
        CustomRemoteDesignerActivity2 designer = openDesigner(newRemoteIntent("Windows"));
        shadowOf(designer).clickMenuItem(R.id.remoteDesignerAddNormalButton);
        saveNew(designer, "Player");

        // The FakePc is closed in finally, so a failed assertion does not leave the connection
        // open.
        FakePc pc = new FakePc().connectApp();
        try {
            // The list's Open: the viewer; its Edit: the designer with the remote's name.
            Intent open = new Intent("com.egymasters.calvetix.remoteViewer").putExtra("customRemoteName", "Player");
            ActivityController<CustomRemoteViewerActivity2GooglePlay> viewerController =
                    Robolectric.buildActivity(CustomRemoteViewerActivity2GooglePlay.class, open).setup();
            CustomRemoteViewerActivity2GooglePlay viewer = viewerController.get();
            // Passing null waits until the viewer's background load has replaced the controller's
            // empty remote.
            awaitRemote(viewer.getController(), null);
            shadowOf(viewer).clickMenuItem(R.id.menuItemEditRemote);
            // Edit starts the designer with an intent that names the remote, and the designer
            // loads that remote in the background as well.
            CustomRemoteDesignerActivity2 editor = openDesigner(shadowOf(viewer).getNextStartedActivity());
            awaitRemote(editor.getController(), null);

            View dialog = openButtonMenuItem(editor, 0, "Action");
            selectItem((Spinner) dialog.findViewById(R.id.spnrKeyboard), "g");
            dialog.findViewById(R.id.btnApply).performClick();
            // Saving a remote that already has a name shows a confirm dialog, and its positive
            // button stores the change; the toast text differs from the one shown on a first save.
            shadowOf(editor).clickMenuItem(R.id.remoteDesignerSave);
            idle();
            ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            idle();

            assertEquals("Saved successfully", ShadowToast.getTextOfLatestToast());
            // The list prints as exactly "[Player]", so the edit updated the remote rather than
            // adding a copy.
            assertEquals("[Player]", CustomRemoteManager.getAllCustomRemotes().toString());
            CustomRemote2 stored = CustomRemoteManager.getCustomRemote("Player");
            assertEquals(1, stored.getCustomButtonsList().size());
            assertEquals("g", stored.getCustomButtonsList().get(0).getOnClickMessage().getActionMessage());

            // Back in the viewer, the remote is loaded again and its button sends the new key.
            CustomRemote2 before = viewer.getController().getRemote();
            // Taking the viewer through pause, stop, restart, start and resume is what returning
            // from the editor does; awaitRemote then waits until the controller holds an object
            // other than the one captured before.
            viewerController.pause().stop().restart().start().resume();
            CustomRemote2 shown = awaitRemote(viewer.getController(), before);
            CustomRemoteNormalButton2 button = shown.getCustomButtonsList().get(0);
            View remoteView = viewer.findViewById(R.id.customRemoteDesign);
            // Adding 5 puts the touch just inside the button's top-left corner.
            float x = button.getRuntimeX() + 5, y = button.getRuntimeY() + 5;
            long t = SystemClock.uptimeMillis();
            remoteView.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
            remoteView.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
            // One press sends the key twice: state 1 on touch down and state 2 on touch up.
            assertEquals("KeyboardStringBean letter=g state=1", pc.next());
            assertEquals("KeyboardStringBean letter=g state=2", pc.next());
        } finally {
            pc.close();
        }
    }

    @Test
    public void actionDialogTakesTheVisibleActionTypeAndKeepsTheRemoteToOpen() throws Exception {
        // An android target: the android action-type spinner is the one shown and read.
        CustomRemoteDesignerActivity2 designer = openDesigner(newRemoteIntent("android"));
        shadowOf(designer).clickMenuItem(R.id.remoteDesignerAddNormalButton);
        View dialog = openButtonMenuItem(designer, 0, "Action");
        selectItem((Spinner) dialog.findViewById(R.id.spnActionTypeAndroid), "sendPredifinedText");
        ((EditText) dialog.findViewById(R.id.txtPredifinedText)).setText("hello");
        dialog.findViewById(R.id.btnApply).performClick();
        // The later checks read this same object, so the test expects the dialog to change the
        // button's message in place.
        CustomRemoteButtonMessage action = designer.getController().getRemote().getCustomButtonsList().get(0).getOnClickMessage();
        assertEquals("sendPredifinedText", action.getActionType());
        assertEquals("hello", action.getActionMessage());

        // With no saved remote there is none to open: a message, and the dialog stays.
        dialog = openButtonMenuItem(designer, 0, "Action");
        selectItem((Spinner) dialog.findViewById(R.id.spnActionTypeAndroid), "openCustomRemote");
        dialog.findViewById(R.id.btnApply).performClick();
        idle();
        assertEquals(getString(R.string.customremote_no_remotes),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        // The apply that failed left the earlier action unchanged.
        assertEquals("sendPredifinedText", action.getActionType());
        dialog.findViewById(R.id.btnCancel).performClick();

        // With saved remotes, the one chosen (not the first listed) is selected again when the
        // dialog reopens.
        saveNew(openDesigner(newRemoteIntent("Windows")), "TV");
        saveNew(openDesigner(newRemoteIntent("Windows")), "Radio");
        dialog = openButtonMenuItem(designer, 0, "Action");
        selectItem((Spinner) dialog.findViewById(R.id.spnActionTypeAndroid), "openCustomRemote");
        Spinner remotes = dialog.findViewById(R.id.spnrCustomRemote);
        // Picking position 1 keeps a spinner that falls back to its first item from passing the
        // check below.
        String second = remotes.getItemAtPosition(1).toString();
        selectItem(remotes, second);
        dialog.findViewById(R.id.btnApply).performClick();
        assertEquals("openCustomRemote", action.getActionType());
        assertEquals(second, action.getActionMessage());
        dialog = openButtonMenuItem(designer, 0, "Action");
        // The reopened dialog preselects the remote that was saved in the message.
        assertEquals(second, ((Spinner) dialog.findViewById(R.id.spnrCustomRemote)).getSelectedItem().toString());
    }

    /** Made in code, the design view takes touches and shows an image of its own size as background. */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void designViewMadeInCodeTakesTouchesAndShowsAnImageOfItsSize() throws Exception {
        // A 300 by 400 PNG is written to the app's files directory; the native graphics mode lets
        // the bitmap be encoded and decoded for real.
        File image = new File(RuntimeEnvironment.getApplication().getFilesDir(), "background.png");
        try (FileOutputStream out = new FileOutputStream(image)) {
            Bitmap.createBitmap(300, 400, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        CustomRemote2 remote = new CustomRemote2();
        remote.setBackgroundImagePath(image.getAbsolutePath());
        CustomRemoteDesignView2 view = new CustomRemoteDesignView2(RuntimeEnvironment.getApplication());
        // The view is laid out at the image's size before init runs.
        view.layout(0, 0, 300, 400);
        view.init(remote, null);
        assertTrue(view.getBackground() instanceof BitmapDrawable);

        long t = SystemClock.uptimeMillis();
        // dispatchTouchEvent returning true means the view consumed the down event.
        assertTrue(view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0)));
    }

    @Test
    public void androidTargetHidesTheMousePadOption() throws Exception {
        CustomRemoteDesignerActivity2 designer = openDesigner(newRemoteIntent("android"));
        assertFalse(shadowOf(designer).getOptionsMenu().findItem(R.id.remoteDesignerAddMousePadButton).isVisible());
    }

    @Test
    public void buttonDialogsKeepWorkingOnInputTheyCannotUse() throws Exception {
        // A coordinate that is only a minus sign: a message, and the dialog stays.
        CustomRemoteDesignerActivity2 designer = openDesigner(newRemoteIntent("Windows"));
        shadowOf(designer).clickMenuItem(R.id.remoteDesignerAddNormalButton);
        // The "Accurate position/size" item opens the dialog that holds the txtX field.
        View dialog = openButtonMenuItem(designer, 0, "Accurate position/size");
        ((EditText) dialog.findViewById(R.id.txtX)).setText("-");
        dialog.findViewById(R.id.btnApply).performClick();
        idle();
        assertEquals(getString(R.string.remote_layout_not_a_number),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        // The fragment tagged "dialog" is still added, so the bad input kept the dialog open.
        assertTrue(designer.getSupportFragmentManager().findFragmentByTag("dialog").isAdded());

        // A mouse pad image picked from a provider that gives no file path column.
        designer = openDesigner(newRemoteIntent("Windows"));
        shadowOf(designer).clickMenuItem(R.id.remoteDesignerAddMousePadButton);
        dialog = openButtonMenuItem(designer, 0, "Properties");
        // The provider is registered under the authority that the picked content Uri uses.
        Robolectric.setupContentProvider(NoPathProvider.class, "test.documents");
        // This feeds the dialog fragment a result with request code 0, as if the image picker had
        // returned the content Uri.
        designer.getSupportFragmentManager().findFragmentByTag("dialog").onActivityResult(0, Activity.RESULT_OK,
                new Intent().setData(Uri.parse("content://test.documents/image/1")));
        dialog.findViewById(R.id.btnApply).performClick();
        idle();
        // The fragment is gone after Apply, so the dialog closed even though the provider gave no
        // path.
        assertNull(designer.getSupportFragmentManager().findFragmentByTag("dialog"));
    }

    /** A document provider: its rows have a name but no file path column. */
    public static class NoPathProvider extends ContentProvider {
        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // Every query returns one row with only a display name column, whatever Uri or
            // projection is asked for.
            MatrixCursor cursor = new MatrixCursor(new String[]{"_display_name"});
            cursor.addRow(new Object[]{"photo.png"});
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            return "image/png";
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    /** The designer's intent for an empty remote, with the wizard's extras. */
    private static Intent newRemoteIntent(String deviceType) {
        return new Intent(RuntimeEnvironment.getApplication(), CustomRemoteDesignerActivity2.class)
                .putExtra("creationType", "").putExtra("orientation", "Portrait").putExtra("deviceType", deviceType);
    }

    /**
     * setup() creates, starts and resumes the activity; idling afterwards runs the work the
     * designer posted before the test touches it.
     */
    private static CustomRemoteDesignerActivity2 openDesigner(Intent intent) {
        CustomRemoteDesignerActivity2 designer = Robolectric.buildActivity(CustomRemoteDesignerActivity2.class, intent).setup().get();
        idle();
        return designer;
    }

    /** Waits for the controller's background load of a stored remote to replace the previous one. */
    private static CustomRemote2 awaitRemote(CustomRemoteController controller, CustomRemote2 previous)
            throws InterruptedException {
        // Polls up to 200 times with 10 ms sleeps (about 2 seconds) and compares by identity.
        // After a timeout it returns the unchanged remote, and the caller's assertions fail on
        // that.
        for (int i = 0; i < 200 && controller.getRemote() == previous; i++) {
            Thread.sleep(10);
            idle();
        }
        idle();
        return controller.getRemote();
    }

    /**
     * Double-taps the designer's button at the given index, picks the quick action item with the
     * given title and returns the view of the dialog it opens.
     */
    private static View openButtonMenuItem(CustomRemoteDesignerActivity2 designer, int index, String title) {
        idle();
        CustomRemoteNormalButton2 button = designer.getController().getRemote().getCustomButtonsList().get(index);
        View canvas = designer.findViewById(R.id.customRemoteDesign);
        // Two down/up pairs 100 ms apart at the same point make the double tap that opens the
        // button's quick action popup.
        float x = button.getRuntimeX() + 5, y = button.getRuntimeY() + 5;
        long t = SystemClock.uptimeMillis();
        canvas.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        canvas.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
        canvas.dispatchTouchEvent(MotionEvent.obtain(t + 100, t + 100, MotionEvent.ACTION_DOWN, x, y, 0));
        canvas.dispatchTouchEvent(MotionEvent.obtain(t + 100, t + 150, MotionEvent.ACTION_UP, x, y, 0));
        idle();
        ViewGroup items = (ViewGroup) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        // Items are matched on their displayed title; the loop does not stop at the first match.
        for (int i = 0; i < items.getChildCount(); i++) {
            if (title.contentEquals(((TextView) items.getChildAt(i)).getText())) {
                items.getChildAt(i).performClick();
            }
        }
        idle();
        // The dialog fragment is looked up by its "dialog" tag; if no item matched, the lookup
        // finds nothing and the cast or getView call fails.
        return ((DialogFragment) designer.getSupportFragmentManager().findFragmentByTag("dialog")).getView();
    }

    /** Saves a remote that has no name yet: Save, then the name asked for. */
    private static void saveNew(CustomRemoteDesignerActivity2 designer, String name) {
        shadowOf(designer).clickMenuItem(R.id.remoteDesignerSave);
        idle();
        // The name prompt is taken to be the latest alert dialog, with an EditText as its custom
        // view.
        AlertDialog nameDialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) shadowOf(nameDialog).getView()).setText(name);
        nameDialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    private static void selectItem(Spinner spinner, String item) {
        for (int i = 0; i < spinner.getCount(); i++) {
            // Items are compared by toString(), because spinner entries are not all plain strings.
            if (item.equals(spinner.getItemAtPosition(i).toString())) {
                spinner.setSelection(i);
                // Idling after setSelection lets the spinner's selection listener run before the
                // caller reads the dialog.
                idle();
                return;
            }
        }
        // A missing item fails the test with the item's text, not with a null pointer later on.
        throw new AssertionError("no " + item + " in the spinner");
    }

    private static String getString(int id) {
        return RuntimeEnvironment.getApplication().getString(id);
    }

    private static void idle() {
        // Runs every task queued on the main looper up to now.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
