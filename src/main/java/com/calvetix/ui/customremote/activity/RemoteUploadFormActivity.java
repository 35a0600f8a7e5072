/*
 * Form for publishing a custom remote, driven through a CustomRemoteController fragment that loads
 * the remote and performs the upload, reporting back through callbacks. When the intent names a
 * remote, the controller loads it asynchronously and onRemoteLoaded fills the name field. Upload
 * checks the description, then the name, swaps the form for a progress panel, writes the fields
 * into the controller's remote and starts the upload. onSuccessUpload logs an analytics event and
 * closes the screen once the user confirms, while onFailUpload restores the form and explains the
 * failure.
 */
package com.calvetix.ui.customremote.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;

import androidx.fragment.app.FragmentManager;

import com.calvetix.common.bean2.CustomRemote2;
import com.calvetix.common.exception.CalveTixBuisinessException;
import com.calvetix.common.util.AnalyticsUtil;
import com.calvetix.common.util.HelperUtil;
import com.calvetix.ui.base.BaseActivity;
import com.calvetix.ui.customremote.controller.CustomRemoteController;
import com.cytario.R;
import com.andreabaccega.widget.FormEditText;

import java.util.HashMap;
import java.util.Map;

public class RemoteUploadFormActivity extends BaseActivity implements
		CustomRemoteController.RemoteLoadingCallBack, CustomRemoteController.UploadListener {

	private CustomRemoteController controller;
	private Spinner spnrRemoteCategory;
	private FormEditText txtRemoteName;
	private EditText txtDescription;
	private Button btnUpload;

	private View layProgress, layUpload;
	
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.remote_upload_form_free);

		layProgress = findViewById(R.id.layProgress);
		layUpload = findViewById(R.id.layUpload);
		
		// Looks up the fragment by tag first, so that a recreated activity reuses the existing
		// controller instead of adding a second one.
		controller = (CustomRemoteController) getSupportFragmentManager().findFragmentByTag("controller");
		if (controller == null) {
			controller = new CustomRemoteController();
			FragmentManager fm = getSupportFragmentManager();
			fm.beginTransaction().add(controller, "controller").commit();
		}

		spnrRemoteCategory = (Spinner) findViewById(R.id.spnrRemoteCategory);
		txtDescription = (EditText) findViewById(R.id.txtDescription);
		btnUpload = (Button) findViewById(R.id.btnUpload);
		txtRemoteName =  (FormEditText) findViewById(R.id.txtRemoteName);
		
		Bundle extras = getIntent().getExtras();
		// extras can be null
		if(extras != null){
			String customRemoteName = extras.getString("customRemoteName");
			if (!TextUtils.isEmpty(customRemoteName)) {
				// The indeterminate progress state set here is turned off again in onRemoteLoaded.
				setSupportProgressBarIndeterminate(true);
				controller.getCustomRemoteAsync(customRemoteName, this);
			}
		}

	
		
		btnUpload.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The description is checked before the name, so only one error message shows per
				// click.
				boolean hasInvalidDescription = TextUtils.isEmpty(txtDescription
						.getText().toString());
				if (hasInvalidDescription) {
					HelperUtil
							.showExceptionMessage(
									R.string.remote_upload_description_empty,
									RemoteUploadFormActivity.this);
				} else {// description present
					// testValidity applies the validators configured on the FormEditText.
					boolean validName = txtRemoteName.testValidity();
					if(validName){
						layUpload.setVisibility(View.GONE);
						layProgress.setVisibility(View.VISIBLE);
						
						// The form values are written into the controller's own remote object,
						// which is what the upload sends.
						CustomRemote2 remote = controller.getRemote();
						remote.setName(txtRemoteName.getText().toString().trim());
						remote.setCategory(spnrRemoteCategory.getSelectedItem().toString());
						remote.setDescription(txtDescription.getText().toString().trim());
						controller.uploadRemoteToOnlineRemotesGallery(RemoteUploadFormActivity.this);
					}else{
						HelperUtil.showExceptionMessage(
								R.string.remote_upload_please_enter_remote_name,
								RemoteUploadFormActivity.this);
					}
					
				}
			}
		});
	}

	@Override
	protected void onStart(){
		super.onStart();
		// onStart runs on every return to the foreground, so this hint is shown each time, not
		// only on first launch.
		HelperUtil.showExceptionMessage(
				"Share your great remote with all users around the world!\n" +
				"\n" +
				"If you use images, make sure that images are small as much as you can to minimize upload time.", this);
		
	}
	
	/**
	 * Builds a cancelable dialog with a single positive button whose title and click listener come
	 * from the caller.
	 */
	private void showExceptionDialog(String errorMsg, String okBtnTitle,
			DialogInterface.OnClickListener listener) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(errorMsg).setCancelable(true)
				.setPositiveButton(okBtnTitle, listener);
		AlertDialog alert = builder.create();
		alert.show();
	}

	@Override
	public void onRemoteLoaded(CustomRemote2 customRemote) {
		txtRemoteName.setText(customRemote.getName());
		btnUpload.setEnabled(true);
		setSupportProgressBarIndeterminate(false);
	}


	@Override
	public void onSuccessUpload() {
		Map<String, String> params = new HashMap<String, String>();
		// The name is read from the field again at success time for the analytics parameters.
		params.put("contentName", txtRemoteName.getText().toString().trim());
		AnalyticsUtil.getInstance().logEvent("uploadSuccess", params);
		
		// The activity finishes only after the user taps the dialog button.
		HelperUtil.showExceptionMessage("Remote uploaded successfully.", RemoteUploadFormActivity.this,new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				finish();
			}
		});

	}

	@Override
	public void onFailUpload(CalveTixBuisinessException e) {
		// Restores the form hidden at upload time so the user can edit and retry.
		layUpload.setVisibility(View.VISIBLE);
		layProgress.setVisibility(View.GONE);
		// error code 14: a remote with this name already exists
		if(14 == e.getErrorCode()){
			HelperUtil.showExceptionMessage("Failed to upload remote. There is a remote with the same name. Please choose another name.", RemoteUploadFormActivity.this);
		}else {
			HelperUtil.showExceptionMessage("Failed to upload remote. Please check network connection", RemoteUploadFormActivity.this);
		}
	}
}
