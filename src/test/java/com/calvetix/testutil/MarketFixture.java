package com.calvetix.testutil;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.graphics.Bitmap;
import android.os.Environment;
import android.os.Looper;
import android.widget.EditText;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.calvetix.business.impl.CustomRemoteManager;
import com.calvetix.common.bean2.CustomRemote2;
import com.calvetix.common.bean2.CustomRemoteButtonMessage;
import com.calvetix.common.bean2.CustomRemoteNormalButton2;
import com.calvetix.ui.user.activity.LoginActivity;
import com.cytario.R;
import com.parse.Parse;
import com.parse.ParseUser;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

import java.lang.reflect.Field;
import java.util.UUID;
import java.util.function.BooleanSupplier;

/**
 * The local market server for tests (parse-server on 127.0.0.1, see parse-server/start.sh): unique
 * names (its database persists between runs), a signed-up user, a saved and uploaded remote, and
 * waiting for Parse callbacks, which arrive on the main looper.
 */
public final class MarketFixture {

    /** The full name every user signs up with. */
    public static final String FULL_NAME = "Ann Example";

    private MarketFixture() {
    }

    public static String unique(String prefix) {
        // The prefix, a space and the first 8 characters of a random UUID, so names do not collide
        // with earlier runs in the persistent database.
        return prefix + " " + UUID.randomUUID().toString().substring(0, 8);
    }

    /** Idles the main looper until the condition holds; fails after 20 s. */
    public static void waitFor(String what, BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 20000;
        while (true) {
            // Idles before every check, because the Parse callbacks that make the condition true
            // run on the main looper.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            // Checked only after the condition, so a condition that holds at the deadline still
            // passes.
            assertTrue("timed out waiting for " + what, System.currentTimeMillis() < end);
            // The short sleep gives background network threads time to post their callbacks.
            Thread.sleep(20);
        }
    }

    public static Application application() {
        return RuntimeEnvironment.getApplication();
    }

    /**
     * Android grants the manifest's normal permissions at install, Robolectric does not; Parse's
     * saveEventually (the download counter) requires this one of the application Parse was
     * initialized with. Granted only now, after Parse.initialize, so the queued save is not sent.
     */
    public static void grantNetworkState() {
        shadowOf((Application) Parse.getApplicationContext()).grantPermissions(Manifest.permission.ACCESS_NETWORK_STATE);
    }

    /**
     * LocalBroadcastManager keeps one instance for the process, so in tests it still holds the
     * receivers of earlier tests' screens, which Robolectric never stops (on a phone only the
     * screen in front is started); this test's screens get a new one.
     */
    public static void freshLocalBroadcasts() throws Exception {
        Field instance = LocalBroadcastManager.class.getDeclaredField("mInstance");
        instance.setAccessible(true);
        // With the static field null, the next getInstance call creates a new manager.
        instance.set(null, null);
    }

    /** Signs up (and so logs in) a new user on the login screen, with the full name FULL_NAME. */
    public static ParseUser signUp() throws Exception {
        // Logs out first, so the login screen starts without a current user.
        ParseUser.logOut();
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.txtLoginEmail)).setText(unique("user").replace(' ', '-') + "@example.com");
        ((EditText) login.findViewById(R.id.txtLoginPassword)).setText("secret");
        ((EditText) login.findViewById(R.id.txtLoginFullName)).setText(FULL_NAME);
        login.findViewById(R.id.btnSignUp).performClick();
        // The sign-up is complete when the login screen finishes itself.
        waitFor("the sign-up", login::isFinishing);
        return ParseUser.getCurrentUser();
    }

    /**
     * Saves a local remote with two buttons, "A" (keyboard a) and "Click" (left mouse button),
     * and a preview image.
     */
    public static CustomRemote2 saveLocalRemote(String name, String targetOs) throws Exception {
        CustomRemote2 remote = new CustomRemote2();
        remote.setName(name);
        remote.setTargetOs(targetOs);
        remote.setOrientation("portrait");
        remote.setCategory("Media");
        // The two buttons span x 0.1–0.4 and 0.5–0.8 at the same y, so they do not overlap.
        remote.getCustomButtonsList().add(button("A", "keyboard", "a", 0.1f));
        remote.getCustomButtonsList().add(button("Click", "mouse", "mouseLeft", 0.5f));
        // a phone has its external storage mounted, where the preview image is stored
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // An 8×8 bitmap is enough for the preview image.
        CustomRemoteManager.addCustomRemote(remote, Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888));
        return remote;
    }

    /**
     * Saves the remote locally, uploads it as the current user, then deletes the local copy, so
     * the phone is like one that never had it.
     */
    public static void uploadRemote(String name, String description, String targetOs) throws Exception {
        saveLocalRemote(name, targetOs);
        CustomRemote2 local = CustomRemoteManager.getCustomRemote(name);
        local.setDescription(description);
        // A plain activity, used as the context that upload and remove take.
        Activity activity = Robolectric.buildActivity(Activity.class).create().get();
        CustomRemoteManager.uploadRemoteToOnlineRemotesGallery(local, activity);
        // Removing the local copy means later steps can only get the remote from the market.
        CustomRemoteManager.removeCustomRemote(local, activity);
    }

    private static CustomRemoteNormalButton2 button(String title, String actionType, String actionMessage, float x) {
        CustomRemoteNormalButton2 button = new CustomRemoteNormalButton2();
        button.setType("normalButton");
        button.setTitle(title);
        button.setX(x);
        button.setY(0.1f);
        button.setWidth(0.3f);
        button.setHeight(0.2f);
        CustomRemoteButtonMessage message = new CustomRemoteButtonMessage();
        message.setActionType(actionType);
        message.setActionMessage(actionMessage);
        button.setOnClickMessage(message);
        return button;
    }
}
