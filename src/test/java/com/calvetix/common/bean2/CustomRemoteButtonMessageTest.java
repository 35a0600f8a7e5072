/*
 * Checks how a button message turns its key and its modifier flags into the text sent for a
 * keyboard press.
 */
package com.calvetix.common.bean2;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CustomRemoteButtonMessageTest {

    @Test
    public void keyboardMessageJoinsModifiersBeforeTheKeyOrAloneForNoLetter() {
        CustomRemoteButtonMessage keyWithModifiers = new CustomRemoteButtonMessage("c");
        keyWithModifiers.setShiftPressed(true);
        keyWithModifiers.setControlPressed(true);
        keyWithModifiers.setWinPressed(true);
        // Modifiers come out as win, control, shift whatever order they were set in, joined by two
        // dashes with the key last.
        assertEquals("win--control--shift--c", keyWithModifiers.getRuntimeKeyboardMessage());

        // no_letter stands for no key: only the modifiers are joined, and with no modifier the
        // message is empty.
        CustomRemoteButtonMessage modifiersOnly = new CustomRemoteButtonMessage("no_letter");
        modifiersOnly.setAltPressed(true);
        modifiersOnly.setCommandPressed(true);
        assertEquals("command--alt", modifiersOnly.getRuntimeKeyboardMessage());

        assertEquals("", new CustomRemoteButtonMessage("no_letter").getRuntimeKeyboardMessage());
    }
}
