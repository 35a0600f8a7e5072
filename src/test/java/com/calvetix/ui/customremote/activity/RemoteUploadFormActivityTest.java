/*
 * Follows a locally saved remote from the viewer to the market. A logged-out user is sent to the
 * login screen to sign up, the upload form then sends the remote once, and a second send under the
 * same name is refused. upload builds a fresh form from the viewer's intent each time and returns
 * the message of the dialog that answers the send. A second test compares the upload wizard's
 * category choices with the app's category array.
 */
package com.calvetix.ui.customremote.activity;

import static com.calvetix.testutil.MarketFixture.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.Button;
import android.widget.EditText;

import com.calvetix.common.bean2.RemoteUploadWizardModel;
import com.calvetix.testutil.MarketFixture;
import com.calvetix.ui.user.activity.LoginActivity;
import com.cytario.R;
import com.parse.ParseObject;
import com.parse.ParseQuery;
import com.parse.ParseUser;
import com.tech.freak.wizardpager.model.MultipleFixedChoicePage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class RemoteUploadFormActivityTest {

    @Test
    public void viewersUploadSignsUpFirstThenUploadsTheRemoteOnceByName() throws Exception {
        // Starting logged out is what makes the upload menu item show the login prompt first.
        ParseUser.logOut();
        String name = MarketFixture.unique("Upload remote");
        MarketFixture.saveLocalRemote(name, "windows");
        Intent open = new Intent("com.egymasters.calvetix.remoteViewer").putExtra("customRemoteName", name);
        // The viewer is reached through its intent action, so the package manager resolves the
        // concrete class; asSubclass throws ClassCastException if that class is not a
        // CustomRemoteViewerActivity2.
        String viewerClass = MarketFixture.application().getPackageManager().resolveActivity(open, 0).activityInfo.name;
        CustomRemoteViewerActivity2 viewer = Robolectric.buildActivity(
                Class.forName(viewerClass).asSubclass(CustomRemoteViewerActivity2.class), open).setup().get();
        // The viewer's title turns to the remote's name once it has loaded the remote.
        waitFor("the remote in the viewer", () -> name.contentEquals(viewer.getTitle()));

        // not logged in: the dialog leads to the login screen, where the user signs up
        shadowOf(viewer).clickMenuItem(R.id.menuItemUploadRemote);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class,
                shadowOf(viewer).getNextStartedActivity()).setup().get();
        // Spaces from the unique name become hyphens so that the username is a usable email
        // address.
        String email = MarketFixture.unique("uploader").replace(' ', '-') + "@example.com";
        ((EditText) login.findViewById(R.id.txtLoginEmail)).setText(email);
        ((EditText) login.findViewById(R.id.txtLoginPassword)).setText("secret");
        login.findViewById(R.id.btnSignUp).performClick();
        // The login screen finishes itself once the sign-up succeeds.
        waitFor("the sign-up", login::isFinishing);
        assertEquals(email, ParseUser.getCurrentUser().getUsername());

        // Now logged in, the same menu item opens the form directly, carrying the remote's name.
        shadowOf(viewer).clickMenuItem(R.id.menuItemUploadRemote);
        Intent form = shadowOf(viewer).getNextStartedActivity();
        assertEquals(name, form.getStringExtra("customRemoteName"));
        assertEquals("Remote uploaded successfully.", upload(form, "Two buttons"));

        // The server must hold exactly one Remote by that name, owned by the new user, with two
        // NormalButton objects linked to it.
        List<ParseObject> online = ParseQuery.getQuery("Remote").whereEqualTo("name", name).find();
        assertEquals(1, online.size());
        assertEquals("Two buttons", online.get(0).getString("description"));
        assertEquals(ParseUser.getCurrentUser().getObjectId(), online.get(0).getParseUser("author").getObjectId());
        assertEquals(2, ParseQuery.getQuery("NormalButton").whereEqualTo("remote", online.get(0)).count());

        // Reusing the same form intent tries a second upload, which is refused with the
        // duplicate-name message and leaves the count at 1.
        assertTrue(upload(form, "Again").contains("There is a remote with the same name"));
        assertEquals(1, ParseQuery.getQuery("Remote").whereEqualTo("name", name).count());
    }

    @Test
    public void uploadWizardOffersTheFormsCategories() {
        MultipleFixedChoicePage category = (MultipleFixedChoicePage)
                new RemoteUploadWizardModel(MarketFixture.application()).findByKey("Category");
        // List equality means the choices must match the array in order as well as in content.
        assertEquals(Arrays.asList(MarketFixture.application().getResources()
                .getStringArray(R.array.customremote_categories)), category.getChoices());
    }

    /** Fills and sends the upload form; returns the message it answers with. */
    private static String upload(Intent form, String description) throws Exception {
        RemoteUploadFormActivity activity = Robolectric.buildActivity(RemoteUploadFormActivity.class, form).setup().get();
        // The dialog shown on opening is kept so that the wait can tell when a new dialog, the
        // answer to the send, replaces it.
        AlertDialog hint = (AlertDialog) ShadowDialog.getLatestDialog();
        Button send = activity.findViewById(R.id.btnUpload);
        // Sending waits for the button to become enabled, which happens once the form holds the
        // remote.
        waitFor("the remote in the form", send::isEnabled);
        ((EditText) activity.findViewById(R.id.txtDescription)).setText(description);
        send.performClick();
        waitFor("the upload", () -> ShadowDialog.getLatestDialog() != hint);
        AlertDialog answer = (AlertDialog) ShadowDialog.getLatestDialog();
        String message = shadowOf(answer).getMessage().toString();
        // The answer is dismissed through its positive button before returning, so it does not
        // stay open over the next step.
        answer.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        return message;
    }
}
