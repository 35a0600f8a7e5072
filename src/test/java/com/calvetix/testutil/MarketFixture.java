package com.calvetix.testutil;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.graphics.Bitmap;
import android.os.Environment;
import android.os.Looper;

import com.calvetix.business.impl.CustomRemoteManager;
import com.calvetix.common.bean2.CustomRemote2;
import com.calvetix.common.bean2.CustomRemoteButtonMessage;
import com.calvetix.common.bean2.CustomRemoteNormalButton2;
import com.parse.Parse;
import com.parse.ParseUser;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

import java.util.UUID;
import java.util.function.BooleanSupplier;

/**
 * The local market server for tests (parse-server on 127.0.0.1, see parse-server/start.sh): unique
 * names (its database persists between runs), a signed-up user, a saved and uploaded remote, and
 * waiting for Parse callbacks, which arrive on the main looper.
 */
public final class MarketFixture {

    private MarketFixture() {
    }

    public static String unique(String prefix) {
        return prefix + " " + UUID.randomUUID().toString().substring(0, 8);
    }

    /** Idles the main looper until the condition holds; fails after 20 s. */
    public static void waitFor(String what, BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 20000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            assertTrue("timed out waiting for " + what, System.currentTimeMillis() < end);
            Thread.sleep(20);
        }
    }

    public static Application application() {
        return RuntimeEnvironment.getApplication();
    }

    /** Signs up (and so logs in) a new user. */
    public static ParseUser signUp() throws Exception {
        // Android grants the manifest's normal permissions at install; Parse's saveEventually checks
        // this one on the application it was initialized with
        shadowOf((Application) Parse.getApplicationContext()).grantPermissions(Manifest.permission.ACCESS_NETWORK_STATE);
        ParseUser.logOut();
        ParseUser user = new ParseUser();
        String name = unique("user").replace(' ', '-');
        user.setUsername(name + "@example.com");
        user.setPassword("secret");
        user.signUp();
        return user;
    }

    /**
     * Saves a local remote with two buttons, "A" (keyboard a) and "Click" (left mouse button),
     * and a preview image.
     */
    public static CustomRemote2 saveLocalRemote(String name) throws Exception {
        CustomRemote2 remote = new CustomRemote2();
        remote.setName(name);
        remote.setTargetOs("windows,linux");
        remote.setOrientation("portrait");
        remote.setCategory("Media");
        remote.getCustomButtonsList().add(button("A", "keyboard", "a", 0.1f));
        remote.getCustomButtonsList().add(button("Click", "mouse", "mouseLeft", 0.5f));
        // a phone has its external storage mounted, where the preview image is stored
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        CustomRemoteManager.addCustomRemote(remote, Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888));
        return remote;
    }

    /** Saves the remote locally, uploads it (the current user must be logged in), then deletes the local copy. */
    public static void uploadRemote(String name, String description, Activity activity) throws Exception {
        saveLocalRemote(name);
        CustomRemote2 local = CustomRemoteManager.getCustomRemote(name);
        local.setDescription(description);
        CustomRemoteManager.uploadRemoteToOnlineRemotesGallery(local, activity);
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
