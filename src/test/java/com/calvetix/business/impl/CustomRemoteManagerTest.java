package com.calvetix.business.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.graphics.Bitmap;

import com.calvetix.common.bean2.CustomRemote2;
import com.calvetix.common.exception.CalveTixBuisinessException;
import com.calvetix.testutil.LocalStore;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class CustomRemoteManagerTest {

    private static final Bitmap PREVIEW = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);

    @Before
    public void emptyStore() throws Exception {
        LocalStore.reset();
    }

    @Test
    public void namesAreUniqueAndARemovedRemoteLeavesNoButtonsBehind() throws Exception {
        CustomRemote2 gamePad = named(CustomRemoteManager.createRemoteFromTemplate("GamePad"), "Pad");
        CustomRemoteManager.addCustomRemote(gamePad, PREVIEW);
        try {
            CustomRemoteManager.addCustomRemote(named(CustomRemoteManager.createRemoteFromTemplate("MousePad"), "Pad"), PREVIEW);
            fail("a second remote with a taken name was stored");
        } catch (CalveTixBuisinessException e) {
            assertEquals(1, e.getErrorCode());
        }
        assertEquals(5, CustomRemoteManager.getCustomRemote("Pad").getCustomButtonsList().size());
        assertNull(CustomRemoteManager.getCustomRemote("Unknown"));

        // the list hands out stored rows, which is what the list screen deletes
        assertTrue(CustomRemoteManager.removeCustomRemote(CustomRemoteManager.getAllCustomRemotes().get(0),
                RuntimeEnvironment.getApplication()));
        assertEquals(0, CustomRemoteManager.getAllCustomRemotes().size());
        CustomRemoteManager.addCustomRemote(named(CustomRemoteManager.createRemoteFromTemplate("MousePad"), "Pad"), PREVIEW);
        assertEquals(3, CustomRemoteManager.getCustomRemote("Pad").getCustomButtonsList().size());
    }

    private static CustomRemote2 named(CustomRemote2 remote, String name) {
        remote.setName(name);
        return remote;
    }
}
