/*
 * An ORMLite row in "remote_action" holding one keyboard action for a CustomRemoteActionSet. The
 * row stores a key or message, an action type and five modifier flags. getKeyboardMessage turns
 * these into a single string, cached in a field that is not persisted.
 */
package com.calvetix.common.bean2;

import android.text.TextUtils;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable(tableName = "remote_action")
public class CustomRemoteAction {

	public String getActionMessage() {
		return actionMessage;
	}

	public String getActionType() {
		return actionType;
	}

	public CustomRemoteActionSet getActionSet() {
		return actionSet;
	}

	public void setActionSet(CustomRemoteActionSet actionSet) {
		this.actionSet = actionSet;
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	/**
	 * Builds the string on first use and caches it. Later changes to the flags or actionMessage do
	 * not affect the result until setKeyboardMessage clears the cache to null or empty. An empty
	 * build result is rebuilt on every call.
	 */
	public String getKeyboardMessage() {
		if (TextUtils.isEmpty(keyboardMessage)) {
			keyboardMessage = getKeyboardMessageString();
		}
		return keyboardMessage;
	}
	
	/**
	 * Modifiers are always emitted in the fixed order win, command, alt, control, shift, each
	 * followed by "--". For example, control and shift with actionMessage "c" give
	 * "control--shift--c".
	 */
	private String getKeyboardMessageString(){
		boolean isAnyPressed = false;
		StringBuilder keyboardMessageBuilder = new StringBuilder();
		
		if(isWinPressed){
			isAnyPressed = true;
			keyboardMessageBuilder.append("win--");
		}
		if(isCommandPressed){
			isAnyPressed = true;
			keyboardMessageBuilder.append("command--");
		}
		if(isAltPressed) {
			isAnyPressed = true;
			keyboardMessageBuilder.append("alt--");
		}
		if(isControlPressed) {
			isAnyPressed = true;
			keyboardMessageBuilder.append("control--");
		}
		if(isShiftPressed) {
			isAnyPressed = true;
			keyboardMessageBuilder.append("shift--");
		}
		String returnKeyboardMessage;
		// The marker "no_letter" means modifiers only. In that case no key is appended, and the
		// trailing separator is handled below.
		if(!"no_letter".equals(actionMessage)) {
			keyboardMessageBuilder.append(actionMessage);
			returnKeyboardMessage = keyboardMessageBuilder.toString();
		} else {
			// For example, alt alone with "no_letter" builds "alt--" and trims it to "alt". With
			// no modifier and "no_letter" the result is "".
			if(isAnyPressed){
				// 去掉末尾的 "--"
				String input = keyboardMessageBuilder.toString();
				returnKeyboardMessage = input.substring(0, input.length()-2);
			} else {
				returnKeyboardMessage = "";
			}
		}
		return returnKeyboardMessage;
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

	public void setActionMessage(String actionMessage) {
		this.actionMessage = actionMessage;
	}

	public void setActionType(String actionType) {
		this.actionType = actionType;
	}

	public void setAltPressed(boolean isAltPressed) {
		this.isAltPressed = isAltPressed;
	}

	public void setCommandPressed(boolean isCommandPressed) {
		this.isCommandPressed = isCommandPressed;
	}

	public void setControlPressed(boolean isControlPressed) {
		this.isControlPressed = isControlPressed;
	}

	/**
	* @Title: setKeyboardMessage()
	* @Description: 设置键盘输入的消息
	* @param keyboardMessage
	 */
	public void setKeyboardMessage(String keyboardMessage) {
		this.keyboardMessage = keyboardMessage;
	}

	public void setShiftPressed(boolean isShiftPressed) {
		this.isShiftPressed = isShiftPressed;
	}

	public void setWinPressed(boolean isWinPressed) {
		this.isWinPressed = isWinPressed;
	}

	@DatabaseField(generatedId = true)
	private int id;

	/**
	 * New actions default to the key "a" of type "keyboard" until set otherwise.
	 */
	@DatabaseField(columnName = "action_message")
	private String actionMessage = "a";

	@DatabaseField(columnName = "action_type")
	private String actionType = "keyboard";

	@DatabaseField(columnName = "is_win")
	private boolean isWinPressed;
	
	@DatabaseField(columnName = "is_command")
	private boolean isCommandPressed;
	
	@DatabaseField(columnName = "is_alt")
	private boolean isAltPressed;
	
	@DatabaseField(columnName = "is_control")
	private boolean isControlPressed;

	/**
	 * Has no DatabaseField, so it is rebuilt from the flags after each load.
	 */
	private String keyboardMessage;
	
	@DatabaseField(columnName = "is_shift")
	private boolean isShiftPressed;

	@DatabaseField(foreign = true)
	private CustomRemoteActionSet actionSet;

}
