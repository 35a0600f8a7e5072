/*
 * Turns an Android key event into the token string used for that key. Named keys such as arrows,
 * function keys, modifiers, editing keys and digits get fixed words, and some of those tokens
 * start with '#'. Any other key falls back to the character the event produces, with four
 * punctuation marks swapped for '#' names. A key that has neither a case here nor a character
 * yields null.
 */
package com.calvetix.common.util;

import android.view.KeyEvent;

public class KeyboardUtil {

    public static String getLetterFromKeycode(KeyEvent event) {
        String retVal = null;
        // Dispatches on the key code alone, so modifier state matters only in the default branch.
        switch (event.getKeyCode()) {
            case KeyEvent.KEYCODE_DPAD_UP:
                retVal = "up";
                break;
            case KeyEvent.KEYCODE_DPAD_DOWN:
                retVal = "down";
                break;
            case KeyEvent.KEYCODE_DPAD_LEFT:
                retVal = "left";
                break;
            case KeyEvent.KEYCODE_DPAD_RIGHT:
                retVal = "right";
                break;
            case KeyEvent.KEYCODE_F11:
                retVal = "f11";
                break;
            case KeyEvent.KEYCODE_SHIFT_LEFT:
                retVal = "#lshift";
                break;
            case KeyEvent.KEYCODE_SHIFT_RIGHT:
                retVal = "#rshift";
                break;
            case KeyEvent.KEYCODE_ESCAPE:
                retVal = "esc";
                break;
            case KeyEvent.KEYCODE_CTRL_LEFT:
                retVal = "#lctrl";
                break;
            case KeyEvent.KEYCODE_CTRL_RIGHT:
                retVal = "#rctrl";
                break;
            case KeyEvent.KEYCODE_INSERT:
                retVal = "insert";
                break;
            case KeyEvent.KEYCODE_BREAK:
                retVal = "#pause";
                break;
            case KeyEvent.KEYCODE_SCROLL_LOCK:
                retVal = "#scroll_lock";
                break;
            case KeyEvent.KEYCODE_PAGE_UP:
                retVal = "pageup";
                break;
            case KeyEvent.KEYCODE_PAGE_DOWN:
                retVal = "pagedown";
                break;
            case KeyEvent.KEYCODE_MOVE_HOME:
                retVal = "home";
                break;
            case KeyEvent.KEYCODE_MOVE_END:
                retVal = "end";
                break;
            case KeyEvent.KEYCODE_DEL:
                retVal = "backspace";
                break;
            case KeyEvent.KEYCODE_TAB:
                retVal = "tab";
                break;
            case KeyEvent.KEYCODE_NUM_LOCK:
                retVal = "num_lock";
                break;
            case KeyEvent.KEYCODE_DPAD_CENTER:
                retVal = "#center";
                break;
            case KeyEvent.KEYCODE_ALT_LEFT:
                retVal = "#lalt";
                break;
            case KeyEvent.KEYCODE_ALT_RIGHT:
                retVal = "#ralt";
                break;
            case KeyEvent.KEYCODE_ENTER:
                retVal = "enter";
                break;
            case KeyEvent.KEYCODE_EQUALS:
                retVal = "#equal";
                break;
            case KeyEvent.KEYCODE_FORWARD_DEL:
                retVal = "delete";
                break;
            case KeyEvent.KEYCODE_F1:
                retVal = "f1";
                break;
            case KeyEvent.KEYCODE_F2:
                retVal = "f2";
                break;
            case KeyEvent.KEYCODE_F3:
                retVal = "f3";
                break;
            case KeyEvent.KEYCODE_F4:
                retVal = "f4";
                break;
            case KeyEvent.KEYCODE_F5:
                retVal = "f5";
                break;
            case KeyEvent.KEYCODE_F6:
                retVal = "f6";
                break;
            case KeyEvent.KEYCODE_F7:
                retVal = "f7";
                break;
            case KeyEvent.KEYCODE_F8:
                retVal = "f8";
                break;
            case KeyEvent.KEYCODE_F9:
                retVal = "f9";
                break;
            case KeyEvent.KEYCODE_F10:
                retVal = "f10";
                break;
            case KeyEvent.KEYCODE_F12:
                retVal = "f12";
                break;
            case KeyEvent.KEYCODE_SYSRQ:
                retVal = "print_screen";
                break;
            // Digits are fixed by key code, so shift plus the 1 key still yields "1", not the
            // shifted symbol.
            case KeyEvent.KEYCODE_0:
                retVal = "0";
                break;
            case KeyEvent.KEYCODE_1:
                retVal = "1";
                break;
            case KeyEvent.KEYCODE_2:
                retVal = "2";
                break;
            case KeyEvent.KEYCODE_3:
                retVal = "3";
                break;
            case KeyEvent.KEYCODE_4:
                retVal = "4";
                break;
            case KeyEvent.KEYCODE_5:
                retVal = "5";
                break;
            case KeyEvent.KEYCODE_6:
                retVal = "6";
                break;
            case KeyEvent.KEYCODE_7:
                retVal = "7";
                break;
            case KeyEvent.KEYCODE_8:
                retVal = "8";
                break;
            case KeyEvent.KEYCODE_9:
                retVal = "9";
                break;
            default:
                // getUnicodeChar applies the event's own meta state, so a shifted key gives the
                // shifted character. A result of 0 means the key produces no character, and null
                // is returned.
                int unicode = event.getUnicodeChar();
                if (unicode != 0) {
                    retVal = String.valueOf((char) unicode);
                    // Swaps four characters for '#' names like the tokens above: ':' becomes
                    // "#colon" and '}' becomes "#rbracket". Other characters pass through
                    // unchanged.
                    retVal = retVal.replace("'", "#apostrophe")
                            .replace("\"", "#doublequote")
                            .replace(":", "#colon")
                            .replace("}", "#rbracket");
                    LogUtil.logDebug("devtrace", "sent: " + retVal);
                }
        }

        // Null here means the caller has no token to use for this key.
        return retVal;
    }
}
