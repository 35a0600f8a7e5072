/*
 * Both buttons disable themselves and start a background Parse call whose callback goes through
 * onDone. onDone closes the screen with RESULT_OK on success, or re-enables the buttons and shows
 * the error, so the screen never has two requests from these buttons in flight. Log in and sign-up
 * read the same fields, so a user signs up and later logs in with the same trimmed e-mail.
 */
package com.calvetix.ui.user.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.calvetix.common.util.HelperUtil;
import com.calvetix.ui.base.BaseActivity;
import com.cytario.R;
import com.parse.LogInCallback;
import com.parse.ParseException;
import com.parse.ParseUser;
import com.parse.SignUpCallback;

/**
 * Logs in or signs up a Parse user with e-mail and password. The e-mail is the user name; sign-up
 * also stores the full name as "fullName", which the market shows as the author of the user's
 * remotes and ratings. On success ParseUser.getCurrentUser() is set and the screen returns
 * RESULT_OK.
 */
public class LoginActivity extends BaseActivity {

    private EditText txtLoginEmail, txtLoginPassword, txtLoginFullName;
    private Button btnLogin, btnSignUp;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);

        txtLoginEmail = (EditText) findViewById(R.id.txtLoginEmail);
        txtLoginPassword = (EditText) findViewById(R.id.txtLoginPassword);
        txtLoginFullName = (EditText) findViewById(R.id.txtLoginFullName);
        btnLogin = (Button) findViewById(R.id.btnLogin);
        btnSignUp = (Button) findViewById(R.id.btnSignUp);

        btnLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Disabled before the request so a second tap cannot start another one; onDone
                // re-enables them only on failure.
                setButtonsEnabled(false);
                ParseUser.logInInBackground(getEmail(), getPassword(), new LogInCallback() {
                    @Override
                    public void done(ParseUser user, ParseException e) {
                        onDone(e);
                    }
                });
            }
        });

        btnSignUp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setButtonsEnabled(false);
                // The trimmed e-mail is both user name and e-mail, matching the name that log in
                // sends.
                ParseUser user = new ParseUser();
                user.setUsername(getEmail());
                user.setEmail(getEmail());
                user.setPassword(getPassword());
                // Stored trimmed; an empty field stores an empty string.
                user.put("fullName", txtLoginFullName.getText().toString().trim());
                user.signUpInBackground(new SignUpCallback() {
                    @Override
                    public void done(ParseException e) {
                        onDone(e);
                    }
                });
            }
        });
    }

    private String getEmail() {
        // Trimmed, so stray spaces around the e-mail do not produce a different user name.
        return txtLoginEmail.getText().toString().trim();
    }

    private String getPassword() {
        // Not trimmed: leading or trailing spaces count as part of the password.
        return txtLoginPassword.getText().toString();
    }

    private void setButtonsEnabled(boolean enabled) {
        btnLogin.setEnabled(enabled);
        btnSignUp.setEnabled(enabled);
    }

    /**
     * A null exception means success; otherwise the buttons come back so the user can retry after
     * reading the message.
     */
    private void onDone(ParseException e) {
        if (e == null) {
            setResult(RESULT_OK);
            finish();
        } else {
            setButtonsEnabled(true);
            HelperUtil.showExceptionMessageString(e.getMessage(), this);
        }
    }
}
