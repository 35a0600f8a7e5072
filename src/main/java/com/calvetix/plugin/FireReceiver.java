/*
 * Carries out a saved setting when the host fires it. The bundle is checked with
 * PluginBundleValues, its action type and fields are read, and matching commands go through the
 * AIO facade to the connected PC. Mouse actions send numeric command IDs on one reused AioCommand.
 * Keyboard actions send a combined key string as a press and then a release, and text is sent once
 * as a press. An AioIntegrationException stops the remaining sends and shows an error toast;
 * otherwise the stored summary is toasted.
 */
package com.calvetix.plugin;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.Toast;

import com.calvetix.business.facade.impl.AioFacadeImple;
import com.calvetix.common.util.LogUtil;
import com.networkutilities.bean.AioCommand;
import com.networkutilities.bean.KeyboardStringBean;
import com.networkutilities.exceptions.AioIntegrationException;
import com.twofortyfouram.locale.sdk.client.receiver.AbstractPluginSettingReceiver;

/**
 * This is the "fire" BroadcastReceiver for a Locale Plug-in.
 * 
 * <p class="note">
 * <strong>Note:</strong> Even though this implementation is not async, the
 * plug-in is still free to start a Service or start an Activity.
 */
public final class FireReceiver extends AbstractPluginSettingReceiver {
	/**
	 * Reused for every mouse command; sendAioCommand overwrites its id before each send.
	 */
	private AioCommand aioCommand;
	private AioFacadeImple aioFacade;
	
	public FireReceiver(){
		this.aioCommand = new AioCommand();
		this.aioFacade = AioFacadeImple.getInstanse();
	}
	
	@Override
	protected boolean isAsync() {
		// Returning false makes the base receiver run firePluginSetting synchronously during
		// broadcast delivery, so every send completes before it returns.
		return false;
	}
	
	@Override
	protected boolean isBundleValid(final Bundle bundle) {
		return PluginBundleValues.isBundleValid(bundle);
	}

	@Override
	protected void firePluginSetting(final Context context,
			final Bundle bundle) {
		try {
			sendRemoteMessage(bundle, context);
			// Reached only when all sends returned. An unsupported type shows its own toast and
			// then this summary too.
			Toast.makeText(context, PluginBundleValues.getMessage(bundle), Toast.LENGTH_SHORT).show();
		} catch (AioIntegrationException e) {
			Toast
					.makeText(
							context,
							"Something went wrong. Please make sure that you are connected to PC from AIO Remote mobile app",
							Toast.LENGTH_LONG).show();
			LogUtil.e(e);
		}
	}
	
	/**
	 * Names other than the five handled send nothing and raise no error. The scroll actions send a
	 * single command.
	 */
	private void sendMouseAction(String mouseButton) throws AioIntegrationException {
		// Button actions are sent as a press command followed by a release command
		if("mouseLeft".equals(mouseButton)){
			sendAioCommand(56);
			sendAioCommand(57);
		}else if("mouseRight".equals(mouseButton)){
			sendAioCommand(58);
			sendAioCommand(59);
		} else if("mouseMiddle".equals(mouseButton)){
			sendAioCommand(64);
			sendAioCommand(65);
		} else if("mouseScrollUp".equals(mouseButton)){
			sendAioCommand(61);
		} else if ("mouseScrollDown".equals(mouseButton)){
			sendAioCommand(60);
		}
	}
	
	/**
	 * A failure stops the action, so no release follows a failed press, and reaches the error
	 * toast in firePluginSetting.
	 */
	private void sendAioCommand(int commandId) throws AioIntegrationException {
		aioCommand.setId(commandId);
		aioFacade.send(aioCommand);
	}
	
	private void sendRemoteMessage(Bundle bundle,
			Context context) throws AioIntegrationException {
		// All fields are read whatever the type, but the modifiers matter only to the keyboard
		// path.
		String type = PluginBundleValues.getActionType(bundle);
		String actionMessage = PluginBundleValues.getActionMessage(bundle);
		boolean alt = PluginBundleValues.getAlt(bundle);
		boolean control = PluginBundleValues.getControl(bundle);
		boolean shift = PluginBundleValues.getShift(bundle);
		boolean win = PluginBundleValues.getWin(bundle);
		boolean command = PluginBundleValues.getCommand(bundle);

		if ("mouse".equals(type)) {
			sendMouseAction(actionMessage);
		} else if ("keyboard".equals(type)) {
			sendKeyboardAction(actionMessage, alt, control, shift, win, command);
		} else if ("sendPredifinedText".equals(type)) {
			sendMessageLetters(actionMessage);
		} else {
			Toast.makeText(context, "Unsupported action type", Toast.LENGTH_LONG)
					.show();

		}
	}

	private void sendMessageLetters(String msg) throws AioIntegrationException {
		KeyboardStringBean keyboardStringBean = new KeyboardStringBean();
		// Null or empty text is sent as "enter". Only state 1 is sent, with no release after it.
		keyboardStringBean.letter = TextUtils.isEmpty(msg) ? "enter" : msg;
		keyboardStringBean.state = 1;
		aioFacade.send(keyboardStringBean);
	}

	private void sendKeyboardAction(String message, boolean alt,
			boolean control, boolean shift, boolean win, boolean command) throws AioIntegrationException {
		KeyboardStringBean keyboardStringBean = new KeyboardStringBean();
		// The same bean is sent twice, with its state changed from 1 to 2 in between, so the
		// identical key string is pressed and then released.
		keyboardStringBean.letter = getRuntimeKeyboardMessage(message, alt, control, shift, win, command);
		keyboardStringBean.state = 1;
		aioFacade.send(keyboardStringBean);
		// Released at once, like the mouse buttons, so no key or modifier stays held on the PC
		keyboardStringBean.state = 2;
		aioFacade.send(keyboardStringBean);
	}

	/**
	 * Modifiers are written in a fixed order (win, command, alt, control, shift), each followed by
	 * "--", and then the key. For example, alt and shift with "a" give "alt--shift--a".
	 */
	private String getRuntimeKeyboardMessage(String keyboardKey, boolean alt,
			boolean control, boolean shift, boolean win, boolean command) {
		StringBuilder keyboardMessageBuilder = new StringBuilder();
		boolean modifierAppended = false;

		if (win) {
			keyboardMessageBuilder.append("win--");
			modifierAppended = true;
		}

		if (command) {
			keyboardMessageBuilder.append("command--");
			modifierAppended = true;
		}

		if (alt) {
			keyboardMessageBuilder.append("alt--");
			modifierAppended = true;
		}

		if (control) {
			keyboardMessageBuilder.append("control--");
			modifierAppended = true;
		}

		if (shift) {
			keyboardMessageBuilder.append("shift--");
			modifierAppended = true;
		}
		
		String finalKeyboardAction;
		if(!"no_letter".equals(keyboardKey)){
			finalKeyboardAction = keyboardMessageBuilder.append(keyboardKey).toString();
		} else if (modifierAppended) {
			// Only modifiers: drop the trailing "--" of the last one
			String modifiers = keyboardMessageBuilder.toString();
			// Example: control alone with "no_letter" builds "control--", which becomes "control".
			// No modifiers with "no_letter" give an empty string.
			finalKeyboardAction = modifiers.substring(0, modifiers.length() - 2);
		} else {
			finalKeyboardAction = "";
		}
		return finalKeyboardAction;
	}
	
}
