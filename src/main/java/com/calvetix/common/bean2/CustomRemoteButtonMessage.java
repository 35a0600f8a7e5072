/*
 * Holds one keyboard action for a custom remote button: a key string, an action type and five
 * modifier flags. ORMLite stores it in remote_button_message and links it to a
 * CustomRemoteButtonEvent by foreign key. The key string and the flags are joined on demand into
 * text such as "control--shift--a", which is cached in a field that is not stored. Set the flags
 * and the action message before reading getRuntimeKeyboardMessage, because no setter refreshes the
 * cache.
 */
package com.calvetix.common.bean2;

import android.text.TextUtils;

import com.google.gson.annotations.Expose;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * 自定义按钮的消息
 *
 */
@DatabaseTable(tableName = "remote_button_message")
public class CustomRemoteButtonMessage {

    // DB -------------------------------------
    @DatabaseField(generatedId = true)
    private int id;
    /**
     * Key part of the action. The special value "no_letter" means the action sends only the
     * modifiers, as handled in getKeyboardMessageString.
     */
    @Expose
    @DatabaseField(columnName = "action_message")
    private String actionMessage = "a";
    @Expose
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
     * Stored as the id of the owning event in the "event" column.
     */
    @DatabaseField(foreign = true, columnName = "event")
    private CustomRemoteButtonEvent event;


    // Runtime --------------------------------
    private String keyboardMessage;

    // Constructor ----------------------------
    public CustomRemoteButtonMessage() {
    }

    public CustomRemoteButtonMessage(final String actionMessage) {
        this.actionMessage = actionMessage;
    }

    /**
     * Copies only the action and the modifier flags. The id, the event and the cached keyboard
     * text keep their defaults, so the copy is a new unsaved row whose text is rebuilt on first
     * read.
     */
    public CustomRemoteButtonMessage(final CustomRemoteButtonMessage source) {
        isAltPressed = source.isAltPressed;
        isCommandPressed = source.isCommandPressed;
        isControlPressed = source.isControlPressed;
        isWinPressed = source.isWinPressed;
        isShiftPressed = source.isShiftPressed;
        actionMessage = source.actionMessage;
        actionType = source.actionType;
    }

    // Public ---------------------------------
    public String getActionMessage() {
        return actionMessage;
    }

    public String getActionType() {
        return actionType;
    }

    public CustomRemoteButtonEvent getEvent() {
        return event;
    }

    /**
     * Builds the text on the first call and reuses it afterwards. A null or empty cache is rebuilt
     * on every call, and that includes the empty result when there are no modifiers and the
     * message is "no_letter". Calling setKeyboardMessage(null) forces a rebuild after the flags
     * change.
     */
    public String getRuntimeKeyboardMessage() {
        if (TextUtils.isEmpty(keyboardMessage)) {
            keyboardMessage = getKeyboardMessageString();
        }
        return keyboardMessage;
    }

    /**
     * Joins the pressed modifiers in the fixed order win, command, alt, control, shift, each
     * followed by "--", then appends the action message. Example: alt and shift with "a" gives
     * "alt--shift--a". Control alone with "no_letter" gives "control--", which is cut to
     * "control".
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
        if (!"no_letter".equals(actionMessage)) {
            return sb.append(actionMessage).toString();
        } else if (hasFunction) {
            // drop the trailing "--" after the last modifier
            return sb.substring(0, sb.length() - 2);
        } else {
            // No modifier and no letter, so there is nothing to send.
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

    public void setEvent(final CustomRemoteButtonEvent event) {
        this.event = event;
    }

    /**
     * Replaces the cached text directly. The next read returns it unchanged unless it is null or
     * empty.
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
