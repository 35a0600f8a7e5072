/*
 * Lets the user configure one action for a host automation app: a keyboard key with modifier
 * flags, a mouse action, or predefined text, chosen by the action-type spinner. onCreate binds the
 * widgets and buttons, and onItemSelected shows only the section for the chosen type. When an
 * existing setting is edited, onPostCreateWithPreviousResult copies the saved bundle into the
 * fields and widgets. apply reads the widgets for the chosen type into the same fields and
 * finishes. The plug-in base class then builds the result from getResultBundle and getResultBlurb,
 * so these fields are the state every step shares.
 */
package com.calvetix.plugin;

import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;

import com.calvetix.common.util.HelperUtil;
import com.cytario.R;
import com.twofortyfouram.locale.sdk.client.ui.activity.AbstractAppCompatPluginActivity;
import com.twofortyfouram.log.Lumberjack;

import net.jcip.annotations.NotThreadSafe;

@NotThreadSafe
public final class EditActivity extends AbstractAppCompatPluginActivity implements AdapterView.OnItemSelectedListener {

	private Button btnCancel, btnApply;
	private CheckBox chkAlt, chkCtrl, chkShift, chkWin, chkCommand;
	private Spinner spnrKeyboard, spnActionType, spnrMouse;
	private View layKeyboard, layMouse, layActionType, layPredifinedText;
	private EditText txtPredifinedText;

	/**
	 * Current choice shared by restore, apply and getResultBundle. apply overwrites actionMessage
	 * only for the keyboard, mouse and text types, so any other type keeps the restored message.
	 */
	String actionMessage, actionType;
	/**
	 * apply reads the modifier flags from the checkboxes only on the keyboard path. The mouse and
	 * text paths pass on the values restored from the previous bundle, or false for a new setting.
	 */
	boolean alt = false;
	boolean control = false;
	boolean shift = false;
	boolean win = false;
	boolean command = false;

	@Override
	protected void onCreate(Bundle icicle) {
		super.onCreate(icicle);
		setContentView(R.layout.activity_plugin_edit);
		// Must follow setContentView, since findViewById searches the inflated layout, and must
		// precede every use of the widget fields below.
		linkViews();
		
		//Set host calling package as title of action bar
		CharSequence callingApplicationLabel = null;
		 // If the calling package cannot be found, the exception is logged and the default title
		 // is kept.
		 try {
			 callingApplicationLabel = getPackageManager().getApplicationLabel(
				 getPackageManager().getApplicationInfo(getCallingPackage(), 0));
		 } catch (final PackageManager.NameNotFoundException e) {
			 Lumberjack.e("Calling package couldn't be found%s", e); //$NON-NLS-1$
		 }

		if (null != callingApplicationLabel) {
			 setTitle(callingApplicationLabel);
		 }
		getSupportActionBar().setSubtitle(R.string.plugin_name);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);

		// Selection changes on this spinner drive onItemSelected, which shows the keyboard, mouse
		// or text section.
		spnActionType.setOnItemSelectedListener(this);

		btnCancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				cancel();
			}
		});

		btnApply.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				apply();
			}
		});
		spnActionType.setVisibility(View.VISIBLE);
	}

	private void linkViews() {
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
		layKeyboard = findViewById(R.id.layKeyboard);
		layMouse = findViewById(R.id.layMouse);
		txtPredifinedText = (EditText) findViewById(R.id.txtPredifinedText);
		layActionType = findViewById(R.id.layActionType);
		layPredifinedText = findViewById(R.id.layPredifinedText);
	}

	/**
	 * The base class calls this with an earlier saved bundle. Spinner items are matched by their
	 * string, so stored values must equal adapter entries. For example, type "mouse" with message
	 * "mouseLeft" selects those entries and also sets the keyboard spinner to "a".
	 */
	@Override
	public void onPostCreateWithPreviousResult(Bundle previousBundle,
			String previousBlurb) {
		// Restore the UI from the previously saved plug-in bundle

		actionType = PluginBundleValues.getActionType(previousBundle);
		actionMessage = PluginBundleValues.getActionMessage(previousBundle);
		alt = PluginBundleValues.getAlt(previousBundle);
		control = PluginBundleValues.getControl(previousBundle);
		shift = PluginBundleValues.getShift(previousBundle);
		win = PluginBundleValues.getWin(previousBundle);
		command = PluginBundleValues.getCommand(previousBundle);
		

		chkWin.setChecked(win);
		chkCommand.setChecked(command);
		chkAlt.setChecked(alt);
		chkCtrl.setChecked(control);
		chkShift.setChecked(shift);
		// The raw cast relies on the spinners being backed by ArrayAdapter. getPosition compares
		// by equals and yields -1 for a value not in the list.
		ArrayAdapter adapter = (ArrayAdapter) spnActionType.getAdapter();
		int spinnerPosition = adapter.getPosition(actionType);
		spnActionType.setSelection(spinnerPosition);
		
		// Only the widget that belongs to the saved type is restored; the others keep their layout
		// defaults.
		if ("keyboard".equals(actionType)) {
			adapter = (ArrayAdapter) spnrKeyboard.getAdapter();
			spinnerPosition = adapter.getPosition(actionMessage);
			spnrKeyboard.setSelection(spinnerPosition);
		} else if ("mouse".equals(actionType)) {
			adapter = (ArrayAdapter) spnrMouse.getAdapter();
			spinnerPosition = adapter.getPosition(actionMessage);
			spnrMouse.setSelection(spinnerPosition);
			adapter = (ArrayAdapter) spnrKeyboard.getAdapter();
			spinnerPosition = adapter.getPosition("a");
			spnrKeyboard.setSelection(spinnerPosition);
		} else if ("sendPredifinedText".equals(actionType)){
			txtPredifinedText.setText(actionMessage);
		}
	}

	@Override
	public boolean isBundleValid(Bundle bundle) {
		return PluginBundleValues.isBundleValid(bundle);
	}

	/**
	 * generateBundle asserts that the summary is non-empty, so at least one of actionType,
	 * actionMessage or a modifier must be set before this runs.
	 */
	@Override
	public Bundle getResultBundle() {
		return PluginBundleValues.generateBundle(getApplicationContext(),
				generateMessage(), alt, control, shift, win, command, actionType, actionMessage);
	}

	/**
	 * @return a human readable message based on the input. This message does
	 *         not have any line breaks or formatting.
	 */
	private String generateMessage() {
		// Example: type "keyboard", message "a", with alt and shift set, builds "keyboard, a, ALT,
		// shift, ", and the trailing separator is then removed.
		final StringBuilder builder = new StringBuilder();

		
		if (false == TextUtils.isEmpty(actionType)) {
			builder.append(actionType);
			builder.append(", "); //$NON-NLS-1$
		}

		if (false == TextUtils.isEmpty(actionMessage)) {
			builder.append(actionMessage);
			builder.append(", "); //$NON-NLS-1$
		}

		if (alt) {
			builder.append("ALT, "); //$NON-NLS-1$
		}

		if (control) {
			builder.append("CTRL, "); //$NON-NLS-1$
		}

		if (shift) {
			builder.append("shift, "); //$NON-NLS-1$
		}

		if (win) {
			builder.append("win, "); //$NON-NLS-1$
		}
		
		if (command) {
			builder.append("command, "); //$NON-NLS-1$
		}
		
		// Every appended part ends with ", ", so when anything was appended the last two
		// characters are always that separator. An empty builder is returned as an empty string.
		if (builder.indexOf(", ") != -1) {
			builder.delete(builder.length() - 2, builder.length());
		}
		return builder.toString();
	}

	/**
	 * The summary stored by getResultBundle is cut to the host's limit. With a limit of 60, a
	 * 75-character summary keeps its first 60 characters.
	 */
	@Override
	public String getResultBlurb(final Bundle bundle) {
		final String message = PluginBundleValues.getMessage(bundle);

		// Trim the blurb to the maximum length allowed by the host
		final int maxBlurbLength = getResources().getInteger(
				R.integer.com_twofortyfouram_locale_sdk_client_maximum_blurb_length);

		if (message.length() > maxBlurbLength) {
			return message.substring(0, maxBlurbLength);
		}

		return message;
	}

	@Override
	public boolean onCreateOptionsMenu(final Menu menu) {
		getMenuInflater().inflate(R.menu.menu_plugin_edit, menu);
		return true;
	}

	/**
	 * Up navigation saves through apply and then still reaches the superclass; discard cancels and
	 * consumes the event.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if(android.R.id.home == item.getItemId())
        {
			apply();
        } else if (R.id.menu_discard_changes == item.getItemId()) {
			cancel();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	/**
	 * The fields must be assigned before finish, because finishing is what makes the base class
	 * collect getResultBundle and getResultBlurb.
	 */
	private void onDialogFinished(boolean alt, boolean control, boolean shift,
			boolean win, boolean command,String actionType, String actionMessage) {
		this.alt = alt;
		this.control = control;
		this.shift = shift;
		this.win = win;
		this.command = command;
		this.actionType = actionType;
		this.actionMessage = actionMessage;
		finish();
	}

	private void cancel() {
		// Sets the inherited flag that is checked on finish, so no result bundle is returned to
		// the host.
		mIsCancelled = true;
		finish();
	}

	/**
	 * Branches on the selected spinner text. An invalid keyboard choice shows an error and leaves
	 * the activity open. Every other branch finishes; an unknown type saves only actionType and
	 * keeps the previous actionMessage.
	 */
	private void apply() {

		if ("keyboard".equals(spnActionType.getSelectedItem()
				.toString())) {
			
			if(isValidKeys()){
				actionMessage = spnrKeyboard.getSelectedItem().toString();
				this.alt = chkAlt.isChecked();
				this.control = chkCtrl.isChecked();
				this.shift = chkShift.isChecked();
				this.win = chkWin.isChecked();
				this.command = chkCommand.isChecked();
				actionType = spnActionType.getSelectedItem().toString();
				onDialogFinished(this.alt, this.control, this.shift, this.win,
						this.command, actionType, actionMessage);
			}else{
				HelperUtil.showExceptionMessage(R.string.remote_dontSelectUndefind, this);
			}
		} else if ("mouse".equals(spnActionType.getSelectedItem()
				.toString())) {
			actionMessage = spnrMouse.getSelectedItem().toString();
			actionType = spnActionType.getSelectedItem().toString();
			onDialogFinished(this.alt, this.control, this.shift, this.win,
					this.command, actionType, actionMessage);
		} else if ("sendPredifinedText".equals(spnActionType.getSelectedItem()
				.toString())){
			actionMessage = txtPredifinedText.getText().toString();
			actionType = spnActionType.getSelectedItem().toString();
			onDialogFinished(this.alt, this.control, this.shift, this.win,
					this.command, actionType, actionMessage);
		}else {
			actionType = spnActionType.getSelectedItem().toString();
			onDialogFinished(this.alt, this.control, this.shift, this.win,
					this.command, actionType, actionMessage);
		}
	}
	
	/**
	 * Fails only when no modifier box is checked and the key spinner shows "no_letter"; a single
	 * modifier with "no_letter" is accepted.
	 */
	private boolean isValidKeys(){
		
		return chkWin.isChecked() || chkAlt.isChecked() || chkCtrl.isChecked()
				|| chkShift.isChecked() || chkCommand.isChecked() || !"no_letter".equals(spnrKeyboard.getSelectedItem().toString());
		
	}

	/**
	 * Any item other than the three known labels hides all three sections.
	 */
	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int position,
			long id) {
		if ("keyboard".equals(parent.getSelectedItem().toString())) {
			layKeyboard.setVisibility(View.VISIBLE);
			layMouse.setVisibility(View.GONE);
			layPredifinedText.setVisibility(View.GONE);
		} else if ("mouse".equals(parent.getSelectedItem().toString())) {
			layKeyboard.setVisibility(View.GONE);
			layMouse.setVisibility(View.VISIBLE);
			layPredifinedText.setVisibility(View.GONE);
		} else if ("sendPredifinedText".equals(parent.getSelectedItem().toString())) {
			layKeyboard.setVisibility(View.GONE);
			layMouse.setVisibility(View.GONE);
			layPredifinedText.setVisibility(View.VISIBLE);
		} else {
			layKeyboard.setVisibility(View.GONE);
			layMouse.setVisibility(View.GONE);
			layPredifinedText.setVisibility(View.GONE);
		}

	}

	@Override
	public void onNothingSelected(AdapterView<?> parent) {
	}
}
