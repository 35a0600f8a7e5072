/*
 * Checks the login screen end to end: a wrong password shows the refusal dialog and keeps the user
 * logged out with the screen open, then the right password finishes the screen with RESULT_OK and
 * makes that account the current user.
 */
package com.calvetix.ui.user.activity;

import static com.calvetix.testutil.MarketFixture.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.Button;
import android.widget.EditText;

import com.calvetix.testutil.MarketFixture;
import com.cytario.R;
import com.parse.ParseUser;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {

    @Test
    public void logInWithAWrongPasswordShowsTheErrorThenTheRightOneLogsTheUserIn() throws Exception {
        String email = MarketFixture.signUp().getUsername();
        // Signing up leaves that account current, so logging out is what makes the assertNull
        // after the refusal meaningful.
        ParseUser.logOut();
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        Button logIn = login.findViewById(R.id.btnLogin);
        ((EditText) login.findViewById(R.id.txtLoginEmail)).setText(email);
        ((EditText) login.findViewById(R.id.txtLoginPassword)).setText("wrong");
        logIn.performClick();
        // The click's answer arrives later, so the dialog is awaited before its message is read.
        waitFor("the refusal", () -> ShadowDialog.getLatestDialog() != null);
        assertEquals("Invalid username/password.", shadowOf((android.app.AlertDialog) ShadowDialog.getLatestDialog()).getMessage().toString());
        assertTrue(logIn.isEnabled());
        assertFalse(login.isFinishing());
        assertNull(ParseUser.getCurrentUser());

        ((EditText) login.findViewById(R.id.txtLoginPassword)).setText("secret");
        logIn.performClick();
        waitFor("the login", login::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(login).getResultCode());
        assertEquals(email, ParseUser.getCurrentUser().getUsername());
    }
}
