/*
 * Edits, for each joystick direction, the keyboard or mouse action held in a working copy of
 * Global.tempJoystickMessagesMap, and writes that copy back only when Apply succeeds. onCreate
 * copies every message into a local map, wires the widgets and adds four direction tabs. Selecting
 * a tab points tempMessage at that direction's message and loads it into the checkboxes and
 * spinners; unselecting a tab writes the widgets back into it. Apply saves the visible tab, checks
 * the keyboard entries on non-android devices, then replaces the global map and returns RESULT_OK,
 * while Cancel discards the copy.
 */
package com.calvetix.ui.customremote.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.Spinner;

import androidx.appcompat.app.ActionBar;
import androidx.fragment.app.FragmentTransaction;

import com.calvetix.common.Global;
import com.calvetix.common.bean2.CustomRemoteButtonMessage;
import com.calvetix.common.util.HelperUtil;
import com.calvetix.common.util.LogUtil;
import com.calvetix.ui.base.BaseActivity;
import com.cytario.R;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class JoystickActionDialogActivity extends BaseActivity implements ActionBar.TabListener,
		AdapterView.OnItemSelectedListener {

	private Spinner spnActionType;
	private CheckBox chkWin, chkCommand, chkAlt, chkCtrl, chkShift;
	private Spinner spnrKeyboard, spnrMouse, spnrMobileKeyboard;
	private Button btnCancel, btnApply;
	private View layKeyboard, layMouse, layActionType, layMobileKeyboard;

	/**
	 * Working copy keyed by lowercased tab text; all edits land here, so Cancel leaves the global
	 * map as it was.
	 */
	private Map<String, CustomRemoteButtonMessage> tempJoystickMessagesMap;
	/**
	 * Message of the currently selected tab, shared by onTabSelected, which sets it, and
	 * updateTempMessage, which fills it; it stays null until a tab is first selected.
	 */
	private CustomRemoteButtonMessage tempMessage;
	/**
	 * "android" swaps the type, keyboard and mouse panels for the mobile keyboard spinner and
	 * skips the Apply validation.
	 */
	private String deviceType;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ActionBar actionBar = getSupportActionBar();
		// Tab navigation mode must be set before the tabs added at the end of onCreate can show.
		actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_TABS);

		setContentView(R.layout.dialog_custom_remote_joystick_action);

		tempJoystickMessagesMap = new HashMap<String, CustomRemoteButtonMessage>();
		// Each entry is rebuilt through the copy constructor so the local map holds its own
		// message objects rather than the global ones.
		for (String key : Global.tempJoystickMessagesMap.keySet()) {
			CustomRemoteButtonMessage original = Global.tempJoystickMessagesMap.get(key);
			tempJoystickMessagesMap.put(key, new CustomRemoteButtonMessage(original));
		}

		btnCancel = (Button) findViewById(R.id.btnCancel);
		btnApply = (Button) findViewById(R.id.btnApply);
		chkAlt = (CheckBox) findViewById(R.id.chkAlt);
		chkCtrl = (CheckBox) findViewById(R.id.chkCtrl);
		chkShift = (CheckBox) findViewById(R.id.chkShift);
		chkWin = (CheckBox) findViewById(R.id.chkWin);
		chkCommand = (CheckBox) findViewById(R.id.chkCommand);
		spnrKeyboard = (Spinner) findViewById(R.id.spnrKeyboard);
		spnActionType = (Spinner) findViewById(R.id.spnActionType);
		spnrMouse = (Spinner) findViewById(R.id.spnrMouse);
		spnrMobileKeyboard = (Spinner) findViewById(R.id.spnrMobileKeyboard);
		layKeyboard = findViewById(R.id.layKeyboard);
		layMouse = findViewById(R.id.layMouse);
		layActionType = findViewById(R.id.layActionType);
		layMobileKeyboard = findViewById(R.id.layMobileKeyboard);

		Bundle extras = getIntent().getExtras();
		// The launching intent is expected to carry extras with this key.
		deviceType = extras.getString("deviceType");

		spnActionType.setOnItemSelectedListener(this);

		btnCancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent resultIntent = new Intent();
				setResult(RESULT_CANCELED, resultIntent);
				finish();
			}
		});

		btnApply.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Saves the visible tab first, because otherwise edits are only written back when
				// a tab is unselected.
				updateTempMessage();
				boolean hasInvalidData = false;
				
				if(!"android".equals(deviceType)){
					// Stops at the first keyboard direction that fails isValidKeys and names its
					// key in the error, so only one direction is reported per Apply.
					Iterator<String> iterator = tempJoystickMessagesMap.keySet().iterator();
					while (iterator.hasNext()) {
						String key = iterator.next();
						CustomRemoteButtonMessage message = tempJoystickMessagesMap.get(key);
						if("keyboard".equals(message.getActionType())){
							if(!isValidKeys(message)){
								hasInvalidData = true;
								String errorMsg = getString(R.string.remote_dontSelectUndefind);
								errorMsg += "\n Please correct '"+key +"' tab fields";
								HelperUtil.showExceptionMessage(errorMsg, JoystickActionDialogActivity.this);
								break;
							}
						}
					}
				}
				
				if(!hasInvalidData){
					// The whole global map reference is replaced by the local copy; nothing is
					// merged.
					Global.tempJoystickMessagesMap =  tempJoystickMessagesMap;
					Intent resultIntent = new Intent();
					setResult(RESULT_OK, resultIntent);
					finish();
				}
			}
		});

		// One tab per joystick direction; the lowercased text is the message map key.
		ActionBar.Tab tab1 = actionBar.newTab();
		tab1.setText("UP");
		tab1.setTabListener(this);
		// Adding the first tab to an empty tab bar selects it, which runs onTabSelected for "up"
		// and sets tempMessage before any click can reach updateTempMessage.
		actionBar.addTab(tab1);

		ActionBar.Tab tab2 = actionBar.newTab();
		tab2.setText("Down");
		tab2.setTabListener(this);
		actionBar.addTab(tab2);

		ActionBar.Tab tab3 = actionBar.newTab();
		tab3.setText("Left");
		tab3.setTabListener(this);
		actionBar.addTab(tab3);

		ActionBar.Tab tab4 = actionBar.newTab();
		tab4.setText("Right");
		tab4.setTabListener(this);
		actionBar.addTab(tab4);

	}

	private boolean isValidKeys(CustomRemoteButtonMessage message) {
		// A keyboard action passes if any modifier is set or a real key is chosen; for example
		// Shift with "no_letter" passes, but no modifiers with "no_letter" fails.
		return message.isWinPressed() || message.isAltPressed() || message.isControlPressed()
				|| message.isShiftPressed() || message.isCommandPressed()
				|| !"no_letter".equals(message.getActionMessage());
	}

	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
		// Any type text other than "keyboard" shows the mouse panel.
		String selectedType = spnActionType.getSelectedItem().toString();

		if ("keyboard".equals(selectedType)) {
			layKeyboard.setVisibility(View.VISIBLE);
			layMouse.setVisibility(View.GONE);
		} else {
			layKeyboard.setVisibility(View.GONE);
			layMouse.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void onNothingSelected(AdapterView<?> parent) {
		LogUtil.logDebug("hisham", "onNothingSelected");

	}

	@Override
	public void onTabReselected(ActionBar.Tab tab, FragmentTransaction ft) {
		LogUtil.logDebug("hisham", "onTabReselected: " + tab.getPosition());
	}

	@Override
	public void onTabSelected(ActionBar.Tab tab, FragmentTransaction ft) {
		LogUtil.logDebug("hisham", "onTabSelected: " + tab.getPosition());
		// "UP" becomes "up" and the other tabs map the same way, so the map must hold these four
		// keys.
		tempMessage = tempJoystickMessagesMap.get(tab.getText().toString().toLowerCase());
		chkWin.setChecked(tempMessage.isWinPressed());
		chkCommand.setChecked(tempMessage.isCommandPressed());
		chkAlt.setChecked(tempMessage.isAltPressed());
		chkCtrl.setChecked(tempMessage.isControlPressed());
		chkShift.setChecked(tempMessage.isShiftPressed());

		ArrayAdapter<String> adapter = (ArrayAdapter<String>) spnActionType.getAdapter();
		// Spinner rows are found by matching the stored text against the adapter's items.
		int position = adapter.getPosition(tempMessage.getActionType());
		spnActionType.setSelection(position);
		
		int messagePosition;
		// On android only the mobile keyboard spinner is shown and loaded, whatever the stored
		// action type.
		if("android".equals(deviceType)){
			layActionType.setVisibility(View.GONE);
			layKeyboard.setVisibility(View.GONE);
			layMouse.setVisibility(View.GONE);
			layMobileKeyboard.setVisibility(View.VISIBLE);
			
			ArrayAdapter<String> mobileKeyboardAdapter = (ArrayAdapter<String>) spnrMobileKeyboard.getAdapter();
			messagePosition = mobileKeyboardAdapter.getPosition(tempMessage.getActionMessage());
			spnrMobileKeyboard.setSelection(messagePosition);
		}else if ("keyboard".equals(tempMessage.getActionType())) {
			ArrayAdapter<String> keyboardAdapter = (ArrayAdapter<String>) spnrKeyboard.getAdapter();
			messagePosition = keyboardAdapter.getPosition(tempMessage.getActionMessage());
			spnrKeyboard.setSelection(messagePosition);
		} else if ("mouse".equals(tempMessage.getActionType())) {
			ArrayAdapter<String> mouseAdapter = (ArrayAdapter<String>) spnrMouse.getAdapter();
			messagePosition = mouseAdapter.getPosition(tempMessage.getActionMessage());
			spnrMouse.setSelection(messagePosition);
			
			ArrayAdapter<String> keyboardAdapter = (ArrayAdapter<String>) spnrKeyboard.getAdapter();
			// Resets the hidden keyboard spinner so switching this direction to keyboard does not
			// start from the key left over from another tab.
			int keyboardPosition = keyboardAdapter.getPosition("a");
			spnrKeyboard.setSelection(keyboardPosition);//select valid keyborad
		}
	}

	@Override
	public void onTabUnselected(ActionBar.Tab tab, FragmentTransaction ft) {
		LogUtil.logDebug("hisham", "onTabUnselected: " + tab.getPosition());
		// Must run before the next tab's onTabSelected overwrites the widgets with that tab's
		// message.
		updateTempMessage();
	}

	/**
	 * Modifiers and type are always saved; the action message comes from the spinner matching the
	 * device and type, and is left as it was when the type is neither keyboard nor mouse on a
	 * non-android device.
	 */
	private void updateTempMessage() {
		tempMessage.setWinPressed(chkWin.isChecked());
		tempMessage.setCommandPressed(chkCommand.isChecked());
		tempMessage.setAltPressed(chkAlt.isChecked());
		tempMessage.setControlPressed(chkCtrl.isChecked());
		tempMessage.setShiftPressed(chkShift.isChecked());

		tempMessage.setActionType(spnActionType.getSelectedItem().toString());
		
		if("android".equals(deviceType)){
			String actionMessage = spnrMobileKeyboard.getSelectedItem().toString();
			tempMessage.setActionMessage(actionMessage);
		}else if ("keyboard".equals(tempMessage.getActionType())) {
			String actionMessage = spnrKeyboard.getSelectedItem().toString();
			tempMessage.setActionMessage(actionMessage);
		} else if ("mouse".equals(tempMessage.getActionType())) {
			String actionMessage = spnrMouse.getSelectedItem().toString();
			tempMessage.setActionMessage(actionMessage);
		}
	}

}
