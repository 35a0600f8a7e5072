/*
 * Lets the user choose what a custom remote button does: a key with modifier keys, a mouse action,
 * predefined text, a built-in screen, another custom remote, or an action that needs no detail.
 * newInstance packs the button's current values into arguments, and onCreate copies them into
 * fields. onCreateView binds the views, and onActivityCreated then fills the remote list, restores
 * the stored choice and wires the buttons. onItemSelected shows only the panel for the chosen
 * action type. Apply reads the visible controls and sends the result to the target fragment
 * through CustomButtonKeyBoardMappingDialogListener, then dismisses the dialog.
 */
package com.calvetix.ui.customremote.dialog;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;

import androidx.fragment.app.Fragment;

import com.calvetix.business.impl.CustomRemoteManager;
import com.calvetix.common.bean2.CustomRemote2;
import com.calvetix.common.bean2.CustomRemoteButtonMessage;
import com.calvetix.common.util.HelperUtil;
import com.calvetix.ui.base.BaseDialogFragment;
import com.cytario.R;

import java.util.List;

public class CustomButtonKeyBoardMappingDialogFragment extends BaseDialogFragment implements AdapterView.OnItemSelectedListener {

	private Button btnCancel;
	private Button btnApply;
	private CheckBox chkAlt;

	private CheckBox chkCtrl;
	private CheckBox chkShift;
	private CheckBox chkWin;
	private CheckBox chkCommand;
	private Spinner spnrKeyboard, spnActionType, spnrMouse, spnrBuiltInScreen;
	private Spinner spnActionTypeAndroid;
	private Spinner spnrMobileKeyboard;
	private View layKeyboard, layMouse;

	private View layActionType, layPredifinedText, layBuiltInScreen,
			layMobileKeyboard;

	private EditText txtPredifinedText;
	/**
	 * Both start as the argument values and are overwritten on Apply. A branch that does not set
	 * actionMessage passes on the stored value unchanged.
	 */
	private String actionMessage, actionType;
	/**
	 * These start as the argument values. Only the non-android keyboard branch of Apply replaces
	 * them with checkbox states, so every other branch passes on the stored modifiers.
	 */
	private boolean command, win, shift, control, alt;
	/**
	 * The value "android" switches the dialog to spnActionTypeAndroid and the mobile keyboard
	 * spinner. Any other value, including null, uses the desktop spinners and modifier checkboxes.
	 */
	private String deviceType;

	/**
	 * Holds every custom remote, each shown by its toString text. That same text is what Apply
	 * sends as the actionMessage for "openCustomRemote".
	 */
	private ArrayAdapter<CustomRemote2> remotesArrayAdapter;

	private Spinner spnrCustomRemote;
	private View layCustomRemote;

	/**
	 * The target fragment must implement this interface, because Apply casts getTargetFragment()
	 * to it before calling onDialogFinished.
	 */
	public interface CustomButtonKeyBoardMappingDialogListener {
		void onDialogFinished(boolean alt, boolean control, boolean shift,
				boolean win, boolean command, String actionType,
				String actionMessage);
	}

	/**
	 * Creates a new dialog for the given device type, pre-filled from the
	 * button message, reporting back to the given target fragment.
	 */
	public static CustomButtonKeyBoardMappingDialogFragment newInstance(
			String deviceType,
			CustomRemoteButtonMessage customRemoteButtonMessage,
			Fragment fragment) {
		// The target fragment set here with request code 0 is the one that later receives
		// onDialogFinished. The argument keys written below must match the keys onCreate reads.
		CustomButtonKeyBoardMappingDialogFragment f = new CustomButtonKeyBoardMappingDialogFragment();

		f.setTargetFragment(fragment, 0);

		Bundle args = new Bundle();
		args.putBoolean("alt", customRemoteButtonMessage.isAltPressed());
		args.putBoolean("command", customRemoteButtonMessage.isCommandPressed());
		args.putBoolean("control",
				customRemoteButtonMessage.isControlPressed());
		args.putBoolean("shift", customRemoteButtonMessage.isShiftPressed());
		args.putBoolean("win", customRemoteButtonMessage.isWinPressed());
		args.putString("actionType",
				customRemoteButtonMessage.getActionType());
		args.putString("actionMessage",
				customRemoteButtonMessage.getActionMessage());
		args.putString("deviceType", deviceType);

		f.setArguments(args);

		return f;
	}

	/**
	 * Checks that at least one key is selected
	 */
	private boolean isValidKeys() {
		// Returns true if any modifier is checked or the key spinner holds anything other than
		// "no_letter". For example, with no boxes checked and "no_letter" selected it returns
		// false, and Apply shows remote_dontSelectUndefind and leaves the dialog open.
		if (chkWin.isChecked() || chkAlt.isChecked() || chkCtrl.isChecked()
				|| chkShift.isChecked() || chkCommand.isChecked()) {
			return true;
		} else if (!"no_letter".equals(spnrKeyboard.getSelectedItem()
				.toString())) {
			return true;
		} else {
			return false;
		}
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// This runs after onCreateView, so all view fields are bound and the argument fields from
		// onCreate are set.
		getDialog().setTitle("Action");

		remotesArrayAdapter = new ArrayAdapter<CustomRemote2>(getActivity(),
				android.R.layout.simple_dropdown_item_1line);

		// A null list leaves the adapter empty, so the custom remote spinner has no selection and
		// Apply shows customremote_no_remotes for "openCustomRemote".
		List<CustomRemote2> remotes = CustomRemoteManager.getAllCustomRemotes();

		if (remotes != null) {
			remotesArrayAdapter.clear();
			for (int i = 0; i < remotes.size(); i++) {
				remotesArrayAdapter.add(remotes.get(i));
			}
			remotesArrayAdapter.notifyDataSetChanged();
		}

		// Both action spinners report to onItemSelected, which works out from the parent which
		// keyboard panel to show.
		spnActionType.setOnItemSelectedListener(this);
		spnActionTypeAndroid.setOnItemSelectedListener(this);

		// The checkboxes are shown with the stored modifiers. On android they are not read back.
		chkWin.setChecked(win);
		chkCommand.setChecked(command);
		chkAlt.setChecked(alt);
		chkCtrl.setChecked(control);
		chkShift.setChecked(shift);

		// Because the cast runs here, a non-null target that does not implement the listener
		// throws ClassCastException during setup rather than on click.
		final CustomButtonKeyBoardMappingDialogListener listener = (CustomButtonKeyBoardMappingDialogListener) getTargetFragment();

		spnrCustomRemote.setAdapter(remotesArrayAdapter);

		// Cancel dismisses without calling the listener, so the target fragment receives nothing.
		btnCancel.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				dismiss();
			}
		});

		btnApply.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {

				// The branch is chosen from the visible action spinner: spnActionTypeAndroid on
				// android devices, spnActionType otherwise; on android only the mobile keyboard
				// spinner is read for the "keyboard" case.
				Spinner spnActionType = "android".equals(deviceType) ? spnActionTypeAndroid
						: CustomButtonKeyBoardMappingDialogFragment.this.spnActionType;
				// Each branch below reads the detail control for its action type, sends the result
				// to the listener and dismisses. The only exceptions are the validation failures,
				// which keep the dialog open.
				if ("keyboard".equals(spnActionType.getSelectedItem()
						.toString())) {
					if ("android".equals(deviceType)) {

						// On android the modifier flags passed on are the values read from the
						// arguments in onCreate, as the modifier checkboxes are hidden there.
						actionMessage = spnrMobileKeyboard.getSelectedItem()
								.toString();
						actionType = spnActionType.getSelectedItem().toString();

						((CustomButtonKeyBoardMappingDialogListener) getTargetFragment())
								.onDialogFinished(alt, control, shift, win,
										command, actionType, actionMessage);

						dismiss();

					} else {
						// Only this branch validates the key and reads the modifier checkboxes.
						if (isValidKeys()) {
							actionMessage = spnrKeyboard.getSelectedItem()
									.toString();
							alt = chkAlt.isChecked();
							control = chkCtrl.isChecked();
							shift = chkShift.isChecked();
							win = chkWin.isChecked();
							command = chkCommand.isChecked();
							actionType = spnActionType.getSelectedItem()
									.toString();

							((CustomButtonKeyBoardMappingDialogListener) getTargetFragment())
									.onDialogFinished(alt, control, shift, win,
											command, actionType, actionMessage);

							dismiss();
						} else {
							HelperUtil
									.showExceptionMessage(
											R.string.remote_dontSelectUndefind,
											getActivity());
						}
					}

				} else if ("mouse".equals(spnActionType.getSelectedItem()
						.toString())) {

					// Mouse actions take their message from the mouse spinner and pass on the
					// modifiers from the arguments.
					actionMessage = spnrMouse.getSelectedItem().toString();
					actionType = spnActionType.getSelectedItem().toString();

					((CustomButtonKeyBoardMappingDialogListener) getTargetFragment())
							.onDialogFinished(alt, control, shift, win,
									command, actionType, actionMessage);

					dismiss();

				} else if ("sendPredifinedText".equals(spnActionType
						.getSelectedItem().toString())) {

					// The message is the raw text as typed, and an empty field is sent as an empty
					// string.
					actionMessage = txtPredifinedText.getText().toString();
					actionType = spnActionType.getSelectedItem().toString();

					((CustomButtonKeyBoardMappingDialogListener) getTargetFragment())
							.onDialogFinished(alt, control, shift, win,
									command, actionType, actionMessage);

					dismiss();

				} else if ("openBuiltInScreen".equals(spnActionType
						.getSelectedItem().toString())) {

					actionMessage = spnrBuiltInScreen.getSelectedItem()
							.toString();
					actionType = spnActionType.getSelectedItem().toString();

					((CustomButtonKeyBoardMappingDialogListener) getTargetFragment())
							.onDialogFinished(alt, control, shift, win,
									command, actionType, actionMessage);

					dismiss();

				} else if ("openCustomRemote".equals(spnActionType
						.getSelectedItem().toString())) {

					// With no local remote there is nothing to open: the message is shown and the
					// dialog stays open, as for an undefined key.
					if (spnrCustomRemote.getSelectedItem() == null) {
						HelperUtil.showExceptionMessage(R.string.customremote_no_remotes, getActivity());
						return;
					}
					actionMessage = spnrCustomRemote.getSelectedItem()
							.toString();
					actionType = spnActionType.getSelectedItem().toString();

					((CustomButtonKeyBoardMappingDialogListener) getTargetFragment())
							.onDialogFinished(alt, control, shift, win,
									command, actionType, actionMessage);

					dismiss();

				} else {
					// Action types such as "showVirtualKeyboard" and "showTextInput" have no
					// detail control, so only the type changes and actionMessage keeps its prior
					// value.
					actionType = spnActionType.getSelectedItem().toString();

					((CustomButtonKeyBoardMappingDialogListener) getTargetFragment())
							.onDialogFinished(alt, control, shift, win,
									command, actionType, actionMessage);

					dismiss();
				}
			}
		});

		// Android hides the desktop keyboard panel and action spinner and shows the android action
		// spinner. It then restores the stored action through the adapter's getPosition lookup by
		// text.
		if ("android".equals(deviceType)) {
			ArrayAdapter<String> arrayAdapter = (ArrayAdapter<String>) spnActionTypeAndroid
					.getAdapter();
			int position = arrayAdapter.getPosition(actionType);

			spnActionTypeAndroid.setSelection(position);

			layKeyboard.setVisibility(View.GONE);
			spnActionTypeAndroid.setVisibility(View.VISIBLE);
			spnActionType.setVisibility(View.GONE);

			// For a stored keyboard action, the key is restored in the mobile keyboard spinner,
			// not in the desktop one.
			if ("keyboard".equals(actionType)) {
				layMobileKeyboard.setVisibility(View.VISIBLE);

				ArrayAdapter<String> spinnerArrayAdapter = (ArrayAdapter<String>) spnrMobileKeyboard
						.getAdapter();
				int keyboardPosition = spinnerArrayAdapter
						.getPosition(actionMessage);

				spnrMobileKeyboard.setSelection(keyboardPosition);
			} else if ("sendPredifinedText".equals(actionType)) {
				layMobileKeyboard.setVisibility(View.GONE);

				txtPredifinedText.setText(actionMessage);
			} else if ("openBuiltInScreen".equals(actionType)) {
				layMobileKeyboard.setVisibility(View.GONE);

				ArrayAdapter<String> spinnerArrayAdapter = (ArrayAdapter<String>) spnrBuiltInScreen
						.getAdapter();
				int screenPosition = spinnerArrayAdapter
						.getPosition(actionMessage);

				spnrBuiltInScreen.setSelection(screenPosition);
			}
		} else {

			// On non-android devices the desktop action spinner is used and the mobile keyboard
			// panel stays hidden.
			ArrayAdapter<String> arrayAdapter = (ArrayAdapter<String>) spnActionType
					.getAdapter();
			int position = arrayAdapter.getPosition(actionType);

			spnActionType.setSelection(position);

			layMobileKeyboard.setVisibility(View.GONE);
			spnActionTypeAndroid.setVisibility(View.GONE);
			spnActionType.setVisibility(View.VISIBLE);

			// For a stored keyboard action, the stored key text is selected in the desktop key
			// spinner.
			if ("keyboard".equals(actionType)) {

				ArrayAdapter<String> spinnerArrayAdapter = (ArrayAdapter<String>) spnrKeyboard
						.getAdapter();
				int keyboardPosition = spinnerArrayAdapter
						.getPosition(actionMessage);

				spnrKeyboard.setSelection(keyboardPosition);
			} else if ("mouse".equals(actionType)) {

				// The stored mouse action is selected in the mouse spinner.
				ArrayAdapter<String> mouseSpinnerArrayAdapter = (ArrayAdapter<String>) spnrMouse
						.getAdapter();
				int keyboardPosition = mouseSpinnerArrayAdapter
						.getPosition(actionMessage);

				spnrMouse.setSelection(keyboardPosition);

				// The key spinner is moved to "a", because the stored message names a mouse action
				// rather than a key.
				ArrayAdapter<String> keyboardSpinnerArrayAdapter = (ArrayAdapter<String>) spnrKeyboard
						.getAdapter();

				keyboardPosition = keyboardSpinnerArrayAdapter
						.getPosition("a");

				spnrKeyboard.setSelection(keyboardPosition);

			} else if ("sendPredifinedText".equals(actionType)) {
				txtPredifinedText.setText(actionMessage);
			}

		}

		// The remote to open is restored by its stored toString text.
		if ("openCustomRemote".equals(actionType)) {
			// The loop does not stop at the first match, so if two remotes share the same toString
			// text, the later one is selected.
			for (int i = 0; i < remotesArrayAdapter.getCount(); i++) {
				if (remotesArrayAdapter.getItem(i).toString().equals(actionMessage)) {
					spnrCustomRemote.setSelection(i);
				}
			}
		}

		// This runs for both device types, after the device-specific block above.
		if ("openBuiltInScreen".equals(actionType)) {
			ArrayAdapter<String> spinnerArrayAdapter = (ArrayAdapter<String>) spnrBuiltInScreen
					.getAdapter();
			int screenPosition = spinnerArrayAdapter
					.getPosition(actionMessage);

			spnrBuiltInScreen.setSelection(screenPosition);
		}
	}

	/**
	 * Reads the initial modifier keys, action and device type from the
	 * arguments.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// The arguments must be present, because getArguments() is dereferenced directly. Missing
		// flags default to false and missing strings become null. onCreate runs before
		// onActivityCreated, so these fields are ready when the UI is restored.
		super.onCreate(savedInstanceState);

		alt = getArguments().getBoolean("alt", false);
		command = getArguments().getBoolean("command", false);
		control = getArguments().getBoolean("control", false);
		shift = getArguments().getBoolean("shift", false);
		win = getArguments().getBoolean("win", false);
		actionType = getArguments().getString("actionType");
		actionMessage = getArguments().getString("actionMessage");
		deviceType = getArguments().getString("deviceType");
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Only binds views. Listeners and selections are set later in onActivityCreated.
		View v = inflater.inflate(
				R.layout.dialog_custom_remote_button_action, container, false);

		btnCancel = (Button) v.findViewById(R.id.btnCancel);
		btnApply = (Button) v.findViewById(R.id.btnApply);
		chkAlt = (CheckBox) v.findViewById(R.id.chkAlt);
		chkCtrl = (CheckBox) v.findViewById(R.id.chkCtrl);
		chkShift = (CheckBox) v.findViewById(R.id.chkShift);
		chkWin = (CheckBox) v.findViewById(R.id.chkWin);
		chkCommand = (CheckBox) v.findViewById(R.id.chkCommand);
		spnrKeyboard = (Spinner) v.findViewById(R.id.spnrKeyboard);
		spnActionType = (Spinner) v.findViewById(R.id.spnActionType);
		spnActionTypeAndroid = (Spinner) v
				.findViewById(R.id.spnActionTypeAndroid);
		spnrMouse = (Spinner) v.findViewById(R.id.spnrMouse);
		spnrMobileKeyboard = (Spinner) v.findViewById(R.id.spnrMobileKeyboard);
		spnrBuiltInScreen = (Spinner) v.findViewById(R.id.spnrBuiltInScreen);
		spnrCustomRemote = (Spinner) v.findViewById(R.id.spnrCustomRemote);

		layKeyboard = v.findViewById(R.id.layKeyboard);
		layMouse = v.findViewById(R.id.layMouse);
		txtPredifinedText = (EditText) v.findViewById(R.id.txtPredifinedText);

		layActionType = v.findViewById(R.id.layActionType);
		layPredifinedText = v.findViewById(R.id.layPredifinedText);
		layBuiltInScreen = v.findViewById(R.id.layBuiltInScreen);
		layCustomRemote = v.findViewById(R.id.layCustomRemote);

		layMobileKeyboard = v.findViewById(R.id.layMobileKeyboard);

		return v;
	}

	/**
	 * This handler receives events from both action spinners. Selections set in onActivityCreated
	 * also arrive here through the spinner listener, which is what makes the panel for the
	 * restored action visible. Each branch shows at most one detail panel.
	 */
	public void onItemSelected(AdapterView<?> parent, View view, int position,
			long id) {

		// "keyboard" is the only case that depends on the parent. The desktop spinner shows the
		// key-and-modifier panel, and the android spinner shows the mobile keyboard panel.
		if ("keyboard".equals(parent.getSelectedItem().toString())) {
			if (spnActionType == parent) {
				layKeyboard.setVisibility(View.VISIBLE);
				layMobileKeyboard.setVisibility(View.GONE);
			} else {
				layKeyboard.setVisibility(View.GONE);
				layMobileKeyboard.setVisibility(View.VISIBLE);
			}
			layMouse.setVisibility(View.GONE);
			layPredifinedText.setVisibility(View.GONE);
			layBuiltInScreen.setVisibility(View.GONE);
			layCustomRemote.setVisibility(View.GONE);
		} else if ("mouse".equals(parent.getSelectedItem().toString())) {
			layKeyboard.setVisibility(View.GONE);
			layMobileKeyboard.setVisibility(View.GONE);
			layMouse.setVisibility(View.VISIBLE);
			layPredifinedText.setVisibility(View.GONE);
			layBuiltInScreen.setVisibility(View.GONE);
			layCustomRemote.setVisibility(View.GONE);
		} else if ("showVirtualKeyboard".equals(parent.getSelectedItem()
				.toString())) {
			layKeyboard.setVisibility(View.GONE);
			layMobileKeyboard.setVisibility(View.GONE);
			layMouse.setVisibility(View.GONE);
			layPredifinedText.setVisibility(View.GONE);
			layBuiltInScreen.setVisibility(View.GONE);
			layCustomRemote.setVisibility(View.GONE);
		} else if ("showTextInput".equals(parent.getSelectedItem().toString())) {
			layKeyboard.setVisibility(View.GONE);
			layMobileKeyboard.setVisibility(View.GONE);
			layMouse.setVisibility(View.GONE);
			layPredifinedText.setVisibility(View.GONE);
			layBuiltInScreen.setVisibility(View.GONE);
			layCustomRemote.setVisibility(View.GONE);
		} else if ("sendPredifinedText".equals(parent.getSelectedItem()
				.toString())) {
			layKeyboard.setVisibility(View.GONE);
			layMobileKeyboard.setVisibility(View.GONE);
			layMouse.setVisibility(View.GONE);
			layPredifinedText.setVisibility(View.VISIBLE);
			layBuiltInScreen.setVisibility(View.GONE);
			layCustomRemote.setVisibility(View.GONE);
		} else if ("openBuiltInScreen".equals(parent.getSelectedItem()
				.toString())) {
			layKeyboard.setVisibility(View.GONE);
			layMobileKeyboard.setVisibility(View.GONE);
			layMouse.setVisibility(View.GONE);
			layPredifinedText.setVisibility(View.GONE);
			layBuiltInScreen.setVisibility(View.VISIBLE);
			layCustomRemote.setVisibility(View.GONE);
		} else if ("openCustomRemote".equals(parent.getSelectedItem().toString())) {
			layKeyboard.setVisibility(View.GONE);
			layMobileKeyboard.setVisibility(View.GONE);
			layMouse.setVisibility(View.GONE);
			layPredifinedText.setVisibility(View.GONE);
			layBuiltInScreen.setVisibility(View.GONE);
			layCustomRemote.setVisibility(View.VISIBLE);
		} else {
			layKeyboard.setVisibility(View.GONE);
			layMobileKeyboard.setVisibility(View.GONE);
			layMouse.setVisibility(View.GONE);
			layPredifinedText.setVisibility(View.GONE);
			layBuiltInScreen.setVisibility(View.GONE);
			layCustomRemote.setVisibility(View.GONE);
		}
	}

	/**
	 * When nothing is selected, the panels keep their current visibility.
	 */
	public void onNothingSelected(AdapterView<?> parent) {

	}
}
