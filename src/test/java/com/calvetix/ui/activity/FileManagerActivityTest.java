/*
 * Drives the file manager end to end under Robolectric. A text file is written to external
 * storage, the custom remote viewer's built-in-screen message opens FileManagerActivity, and the
 * picked file must reach a FakePc as a FileBean. Once the PC is closed, picking again must show
 * the connect-first dialog. pickFile replays the chooser round trip: it builds the chooser from
 * the intent the manager started, clicks the file, and hands the chooser's result back.
 */
package com.calvetix.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Environment;
import android.view.ViewGroup;
import android.widget.ListView;

import com.calvetix.common.bean2.CustomRemoteButtonMessage;
import com.calvetix.testutil.FakePc;
import com.calvetix.ui.customremote.activity.CustomRemoteViewerActivity2;

import org.apache.commons.io.FileUtils;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.nio.charset.StandardCharsets;

import yuku.filechooser.FileChooserActivity;

@RunWith(RobolectricTestRunner.class)
public class FileManagerActivityTest {

    @Test
    public void fileSentFromTheFileManagerReachesThePc() throws Exception {
        // "hello PC" is 8 ASCII characters, so 8 UTF-8 bytes, which is the size=8 expected below.
        FileUtils.writeStringToFile(new File(Environment.getExternalStorageDirectory(), "notes.txt"), "hello PC", StandardCharsets.UTF_8);
        CustomRemoteViewerActivity2 viewer = Robolectric.buildActivity(CustomRemoteViewerActivity2.class).setup().get();
        CustomRemoteButtonMessage message = new CustomRemoteButtonMessage("FileManager");
        message.setActionType("openBuiltInScreen");
        viewer.getController().sendRemoteMessage(message, (byte) 1);
        // The viewer only starts the screen, so its intent is taken and the manager is built from
        // it, keeping any extras.
        Intent open = shadowOf(viewer).getNextStartedActivity();
        assertEquals(FileManagerActivity.class.getName(), open.getComponent().getClassName());
        FileManagerActivity manager = Robolectric.buildActivity(FileManagerActivity.class, open).setup().get();

        FakePc pc = new FakePc().connectApp();
        try {
            pickFile(manager, "notes.txt");
            assertEquals("FileBean name=notes.txt size=8", pc.next());
        } finally {
            // In finally, so the sockets and the facade connection are released even if the assert
            // above fails.
            pc.close();
        }

        // Once disconnected, the user is told to connect.
        pickFile(manager, "notes.txt");
        // Shows that the same pick, with no PC, ends in the dialog instead of a send.
        assertEquals("Please connect to a remote PC first", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }

    private static void pickFile(FileManagerActivity manager, String name) {
        ((ViewGroup) manager.findViewById(android.R.id.content)).getChildAt(0).performClick();
        Intent choose = shadowOf(manager).getNextStartedActivity();
        FileChooserActivity chooser = Robolectric.buildActivity(FileChooserActivity.class, choose).setup().get();
        ListView list = (ListView) ((ViewGroup) chooser.findViewById(android.R.id.content)).getChildAt(0);
        for (int i = 0; i < list.getCount(); i++) {
            // Each row's item is compared with the file name by equals. If nothing matches, no row
            // is clicked and the chooser's unset result is what gets passed back.
            if (name.equals(list.getItemAtPosition(i))) {
                list.performItemClick(null, i, i);
            }
        }
        // Delivers the chooser's result code and intent to the manager under the same request
        // intent, as the system would on return.
        shadowOf(manager).receiveResult(choose, shadowOf(chooser).getResultCode(), shadowOf(chooser).getResultIntent());
    }
}
