/*
 * Drives the plug-in edit screen and fire receiver the way a host automation app does, through the
 * EDIT_SETTING and FIRE_SETTING intents with the setting carried in a bundle extra. One test saves
 * a keyboard setting, opens it again to see it restored and fires it to a fake PC; the other
 * checks that an empty setting is refused, that backing out returns nothing, and that a bundle
 * lacking an action type is ignored. Each step idles the main looper so posted work and broadcasts
 * finish before the asserts.
 */
package com.calvetix.plugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.widget.CheckBox;
import android.widget.Spinner;

import com.calvetix.testutil.FakePc;
import com.cytario.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class EditActivityTest {

    private static final String EDIT_SETTING = "com.twofortyfouram.locale.intent.action.EDIT_SETTING";
    private static final String FIRE_SETTING = "com.twofortyfouram.locale.intent.action.FIRE_SETTING";
    /**
     * EXTRA_BUNDLE carries the saved setting and EXTRA_BLURB its short summary text.
     */
    private static final String EXTRA_BUNDLE = "com.twofortyfouram.locale.intent.extra.BUNDLE";
    private static final String EXTRA_BLURB = "com.twofortyfouram.locale.intent.extra.BLURB";

    private final Context context = RuntimeEnvironment.getApplication();

    /** Opens the edit screen the way the host does: EDIT_SETTING, with the previous setting if any. */
    private EditActivity edit(Bundle previous, String blurb) {
        // Addressed by class name, so the intent reaches this activity directly rather than
        // through an intent filter.
        Intent intent = new Intent(EDIT_SETTING).setClassName(context, EditActivity.class.getName());
        if (previous != null) {
            // The blurb travels with the bundle, as both come back together from a saved setting.
            intent.putExtra(EXTRA_BUNDLE, previous).putExtra(EXTRA_BLURB, blurb);
        }
        EditActivity activity = Robolectric.buildActivity(EditActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    /**
     * Selects the item equal to value, leaving the selection unchanged when none matches; idling
     * lets any callback posted by the selection run.
     */
    private static void select(Activity activity, int spinnerId, String value) {
        Spinner spinner = activity.findViewById(spinnerId);
        for (int i = 0; i < spinner.getCount(); i++) {
            if (value.equals(spinner.getItemAtPosition(i))) {
                spinner.setSelection(i);
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void fire(Bundle bundle) {
        // Sent straight to FireReceiver by class name; idling lets the broadcast be delivered
        // before the test reads from the PC.
        context.sendBroadcast(new Intent(FIRE_SETTING).setClassName(context, FireReceiver.class.getName())
                .putExtra(EXTRA_BUNDLE, bundle));
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void keyboardSettingIsSavedRestoredAndFiredToThePc() throws Exception {
        EditActivity activity = edit(null, null);
        select(activity, R.id.spnActionType, "keyboard");
        select(activity, R.id.spnrKeyboard, "f5");
        ((CheckBox) activity.findViewById(R.id.chkCtrl)).setChecked(true);
        // Apply checks the choice, returns the result and finishes the screen.
        activity.findViewById(R.id.btnApply).performClick();

        ShadowActivity shadow = shadowOf(activity);
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadow.getResultCode());
        Bundle bundle = shadow.getResultIntent().getBundleExtra(EXTRA_BUNDLE);
        String blurb = shadow.getResultIntent().getStringExtra(EXTRA_BLURB);
        // The blurb lists action type, key and modifiers, separated by commas.
        assertEquals("keyboard, f5, CTRL", blurb);
        assertEquals("keyboard", PluginBundleValues.getActionType(bundle));
        assertEquals("f5", PluginBundleValues.getActionMessage(bundle));
        assertTrue(PluginBundleValues.getControl(bundle));

        // editing the saved setting again shows it
        EditActivity again = edit(bundle, blurb);
        assertEquals("f5", ((Spinner) again.findViewById(R.id.spnrKeyboard)).getSelectedItem());
        assertTrue(((CheckBox) again.findViewById(R.id.chkCtrl)).isChecked());

        // FakePc connects the app to a fake PC; next returns the next message it received, or null
        // when none comes.
        FakePc pc = new FakePc().connectApp();
        try {
            fire(bundle);
            // One fire gives two messages for the key, state 1 then state 2, with the control
            // modifier joined before the key.
            assertEquals("KeyboardStringBean letter=control--f5 state=1", pc.next());
            assertEquals("KeyboardStringBean letter=control--f5 state=2", pc.next());
        } finally {
            pc.close();
        }
    }

    @Test
    public void invalidSettingIsRefusedAndBackingOutReturnsNothing() throws Exception {
        // no key and no modifier: the screen stays open with a message
        EditActivity activity = edit(null, null);
        // Neither a key nor a modifier is chosen.
        activity.findViewById(R.id.btnApply).performClick();
        assertFalse(activity.isFinishing());
        assertTrue(ShadowDialog.getLatestDialog().isShowing());

        // backing out of the new setting without Apply returns no setting and does not throw
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).getResultCode());
        assertNull(shadowOf(activity).getResultIntent());

        // a bundle without an action type is neither restored nor fired
        Bundle invalid = new Bundle();
        // Message, version code and action message are set, but no action type.
        invalid.putString(PluginBundleValues.BUNDLE_EXTRA_STRING_MESSAGE, "mouse, mouseLeft");
        invalid.putInt(PluginBundleValues.BUNDLE_EXTRA_INT_VERSION_CODE, 1);
        invalid.putString(PluginBundleValues.BUNDLE_EXTRA_STRING_ACTION_MESSAGE, "mouseLeft");
        assertFalse(PluginBundleValues.isBundleValid(invalid));
        FakePc pc = new FakePc().connectApp();
        try {
            fire(invalid);
            assertNull(pc.next());
        } finally {
            pc.close();
        }
    }
}
