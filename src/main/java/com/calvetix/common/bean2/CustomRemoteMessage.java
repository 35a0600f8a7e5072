/*
 * Keyboard action stored per remote event in remote_message: a key string, an action type and five
 * modifier flags. getKeyboardMessage turns them into text such as "win--alt--b" and caches the
 * result in a field that is not stored. The flags and the message must be set before the first
 * read, because setters do not clear the cache. Unlike CustomRemoteButtonMessage, it has only the
 * default constructor.
 */
package com.calvetix.common.bean2;

import android.text.TextUtils;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * 自定义按钮消息
 *
 *
 */
@DatabaseTable(tableName = "remote_message")
public class CustomRemoteMessage {

    // DB -------------------------------------
    @DatabaseField(generatedId = true)
    private int id;
    /**
     * Defaults to "a". The value "no_letter" turns the result into modifiers only.
     */
    @DatabaseField(columnName = "action_message")
    private String actionMessage = "a";
    @DatabaseField(columnName = "action_type")
    private String actionType = "keyboard";
    /**
     * ALT键是否按下了
     */
    @DatabaseField(columnName = "is_alt")
    private boolean isAltPressed;
    /**
     * command键是否按下了
     */
    @DatabaseField(columnName = "is_command")
    private boolean isCommandPressed;
    /**
     * Control键是否按下了
     */
    @DatabaseField(columnName = "is_control")
    private boolean isControlPressed;
    /**
     * Win键是否按下了
     */
    @DatabaseField(columnName = "is_win")
    private boolean isWinPressed;
    /**
     * shift键是否按下了
     */
    @DatabaseField(columnName = "is_shift")
    private boolean isShiftPressed;
    /**
     * Foreign key to the owning CustomRemoteEvent. ORMLite names the column itself, because no
     * columnName is given.
     */
    @DatabaseField(foreign = true)
    private CustomRemoteEvent event;


    // Runtime --------------------------------
    private String keyboardMessage;

    public String getActionMessage() {
        return actionMessage;
    }

    public String getActionType() {
        return actionType;
    }

    public CustomRemoteEvent getEvent() {
        return event;
    }

    // Public ---------------------------------
    public String getKeyboardMessage() {
        // Null or empty counts as not built, so an empty result is recomputed on every read.
        if (TextUtils.isEmpty(keyboardMessage)) {
            keyboardMessage = getKeyboardMessageString();
        }
        return keyboardMessage;
    }

    /**
     * Modifiers are appended in the order win, command, alt, control, shift, each followed by
     * "--". Example: command and control with "x" gives "command--control--x".
     */
    private String getKeyboardMessageString() {
        final StringBuilder sb = new StringBuilder();
        boolean hasFunction = false;
        if (isWinPressed) {
            sb.append("win--");
            hasFunction = true;
        }
        if (isCommandPressed) {
            sb.append("command--");
            hasFunction = true;
        }
        if (isAltPressed) {
            sb.append("alt--");
            hasFunction = true;
        }
        if (isControlPressed) {
            sb.append("control--");
            hasFunction = true;
        }
        if (isShiftPressed) {
            sb.append("shift--");
            hasFunction = true;
        }
        // With "no_letter", the last "--" is trimmed when any modifier is set, so alt alone yields
        // "alt".
        if (!"no_letter".equals(actionMessage)) {
            return sb.append(actionMessage).toString();
        } else if (hasFunction) {
            // drop the trailing "--" after the last modifier
            return sb.substring(0, sb.length() - 2);
        } else {
            // Neither a letter nor a modifier.
            return "";
        }
    }

    public boolean isAltPressed() {
        return isAltPressed;
    }

    public boolean isCommandPressed() {
        return isCommandPressed;
    }

    public boolean isControlPressed() {
        return isControlPressed;
    }

    public boolean isShiftPressed() {
        return isShiftPressed;
    }

    public boolean isWinPressed() {
        return isWinPressed;
    }

    public void setActionMessage(final String actionMessage) {
        this.actionMessage = actionMessage;
    }

    public void setActionType(final String actionType) {
        this.actionType = actionType;
    }

    public void setAltPressed(final boolean isAltPressed) {
        this.isAltPressed = isAltPressed;
    }


    public void setCommandPressed(final boolean isCommandPressed) {
        this.isCommandPressed = isCommandPressed;
    }

    public void setControlPressed(final boolean isControlPressed) {
        this.isControlPressed = isControlPressed;
    }

    public void setEvent(final CustomRemoteEvent event) {
        this.event = event;
    }

    /**
     * Setting null or an empty string makes the next getKeyboardMessage rebuild from the current
     * flags.
     */
    public void setKeyboardMessage(final String keyboardMessage) {
        this.keyboardMessage = keyboardMessage;
    }

    public void setShiftPressed(final boolean isShiftPressed) {
        this.isShiftPressed = isShiftPressed;
    }

    public void setWinPressed(final boolean isWinPressed) {
        this.isWinPressed = isWinPressed;
    }
}
