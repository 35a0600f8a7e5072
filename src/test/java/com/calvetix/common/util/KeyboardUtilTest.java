/*
 * Checks the names KeyboardUtil gives Android key events for the PC side, including escaped
 * characters and keys with no name.
 */
package com.calvetix.common.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.view.KeyEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class KeyboardUtilTest {

    /**
     * A key-down event with repeat count 0 and the given meta state, such as shift held.
     */
    private static String letter(int keyCode, int metaState) {
        return KeyboardUtil.getLetterFromKeycode(new KeyEvent(0, 0, KeyEvent.ACTION_DOWN, keyCode, 0, metaState));
    }

    @Test
    public void keysGetThePcKeyNames() {
        // named keys
        assertEquals("f5", letter(KeyEvent.KEYCODE_F5, 0));
        // Android's DEL key is backspace and FORWARD_DEL is delete.
        assertEquals("backspace", letter(KeyEvent.KEYCODE_DEL, 0));
        assertEquals("delete", letter(KeyEvent.KEYCODE_FORWARD_DEL, 0));
        // typed characters, those the PC reads as markers escaped
        assertEquals("A", letter(KeyEvent.KEYCODE_A, KeyEvent.META_SHIFT_ON));
        // Apostrophe and, with shift on semicolon, the colon come back as a # followed by a name
        // instead of the character.
        assertEquals("#apostrophe", letter(KeyEvent.KEYCODE_APOSTROPHE, 0));
        assertEquals("#colon", letter(KeyEvent.KEYCODE_SEMICOLON, KeyEvent.META_SHIFT_ON));
        // a key with no character has no name
        assertNull(letter(KeyEvent.KEYCODE_CAMERA, 0));
    }
}
