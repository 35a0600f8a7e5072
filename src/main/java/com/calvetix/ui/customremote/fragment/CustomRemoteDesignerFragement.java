/*
 * Hosts the remote design view and connects it to dialog fragments and a joystick activity,
 * feeding each dialog's result back to the view for the selected element or for the whole remote.
 * The remote being edited is held by the controller that the host activity supplies, and the view
 * is given the same object. onActivityCreated picks the remote's source from the arguments: a new
 * empty remote, a remote prepared in a global, or an asynchronous load by name that ends in
 * onRemoteLoaded. An Android target hides the mouse-pad menu item, and a flag carries that choice
 * when the menu is built later. Saving snapshots the view as a bitmap, then creates or updates the
 * remote through the controller.
 */
package com.calvetix.ui.customremote.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.Toast;

import androidx.collection.LruCache;

import com.calvetix.common.Global;
import com.calvetix.common.bean2.CustomRemote2;
import com.calvetix.common.bean2.CustomRemoteButtonMessage;
import com.calvetix.common.bean2.CustomRemoteNormalButton2;
import com.calvetix.common.exception.CalveTixBuisinessException;
import com.calvetix.common.util.AnalyticsUtil;
import com.calvetix.common.util.HelperUtil;
import com.calvetix.ui.base.BaseFragment;
import com.calvetix.ui.customremote.activity.JoystickActionDialogActivity;
import com.calvetix.ui.customremote.controller.CustomRemoteController;
import com.calvetix.ui.customremote.dialog.CustomButtonKeyBoardMappingDialogFragment;
import com.calvetix.ui.customremote.dialog.CustomButtonLayoutDialogFragment;
import com.calvetix.ui.customremote.dialog.CustomButtonPropertiesColorDialogFragment;
import com.calvetix.ui.customremote.dialog.CustomRemotePropertiesDialogFragment;
import com.calvetix.ui.customremote.dialog.MousePadPropertiesDialogFragment;
import com.calvetix.ui.customremote.view.CustomRemoteDesignView2;
import com.cytario.R;

import java.util.HashMap;
import java.util.Map;

/**
 * Implements each dialog's listener so that every dialog reports back here, and each result is
 * passed on to the design view.
 */
public class CustomRemoteDesignerFragement extends BaseFragment implements
		CustomRemoteDesignView2.CustomRemoteDesignViewListener,
		CustomButtonKeyBoardMappingDialogFragment.CustomButtonKeyBoardMappingDialogListener,
		CustomButtonPropertiesColorDialogFragment.CustomButtonPropertiesColorDialogListener,
		CustomRemotePropertiesDialogFragment.CustomRemotePropertiesDialogListener,
		MousePadPropertiesDialogFragment.MousePadPropertiesDialogListener,
		CustomButtonLayoutDialogFragment.CustomButtonLayoutDialogListener{

	/**
	 * The host activity must implement this, as onAttach enforces; every access to the controller
	 * and its current remote goes through it.
	 */
	public static interface CustomRemoteDesignerFragementListener {
		public CustomRemoteController getController();
	}

	/**
	 * Set in onAttach and null before the fragment is attached.
	 */
	private CustomRemoteDesignerFragementListener activityListener;

	/**
	 * Set in onCreateView, used by the later callbacks, and disposed in onDestroy.
	 */
	private CustomRemoteDesignView2 customRemoteDesign;

	/**
	 * Matched in onActivityResult to recognise the joystick action activity's result.
	 */
	private static final int REQUEST_CODE_JOYSTICK_ACTION_DIALOG_ACTIVITY = 11;
	/**
	 * Captured in onCreateOptionsMenu and null until the menu is built.
	 */
	private MenuItem mousePadOptionItem;
	/**
	 * Set when the target OS turns out to be Android before the menu exists; onCreateOptionsMenu
	 * reads it and hides the mouse-pad item.
	 */
	private boolean isAndroid;

	/**
	 * Arguments with a non-empty name trigger a load by name. An empty name with no creationType
	 * builds a new remote, and creationType "existing" uses Global.tempRemote; any other
	 * creationType leaves the view uninitialised.
	 */
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		if (getArguments()!=null){
			String remoteName=getArguments().getString("customRemoteName");
			// An empty name means the remote is not loaded from storage.
			if (TextUtils.isEmpty(remoteName)){//new remote
				String creationType = getArguments().getString("creationType");
				if (TextUtils.isEmpty(creationType)){
					// Lowercasing makes the match case-insensitive: "Landscape" selects landscape,
					// while any other value, such as "Portrait", selects portrait.
					String orientation= "landscape";
					if (getArguments().containsKey("orientation")){
						orientation=getArguments().getString("orientation").toLowerCase();
					}
					if ("landscape".equals(orientation)){
						getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
					}else{
						getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
					}
					// The device type also defaults to "android", so the mouse-pad item is hidden
					// unless another type is given.
					String deviceType= "android";
					if (getArguments().containsKey("deviceType")){
						deviceType=getArguments().getString("deviceType").toLowerCase();
					}
					if ("android".equals(deviceType)){
						// The menu may be built before or after this point: hide the item now if
						// it exists, or else set the flag for onCreateOptionsMenu.
						if(mousePadOptionItem!=null){
							mousePadOptionItem.setVisible(false);
						}else{
							isAndroid=true;
						}
					}
					CustomRemote2 tempRemote=new CustomRemote2();
					tempRemote.setTargetOs(deviceType);
					tempRemote.setOrientation(orientation);
					// The controller and the view share this object, so edits made in the view are
					// what handleSave later reads from the controller.
					activityListener.getController().setRemote(tempRemote);
					customRemoteDesign.init(tempRemote, this);
				} else if ("existing".equals(creationType)){
					// Global.tempRemote must already hold the remote; it is used as is, without a
					// copy.
					CustomRemote2 tempRemote=Global.tempRemote;
					activityListener.getController().setRemote(tempRemote);
					String orientation=tempRemote.getOrientation();
					if ("android".equals(tempRemote.getTargetOs())){
						if(mousePadOptionItem!=null){
							mousePadOptionItem.setVisible(false);
						}else{
							isAndroid=true;
						}
					}
					if ("landscape".equals(orientation)){
						getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
					}else{
						getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
					}
					customRemoteDesign.init(tempRemote, this);
				}
			}else{
				// The host activity must implement RemoteLoadingCallBack or this cast throws; the
				// view stays uninitialised until the remote arrives.
				activityListener.getController().getCustomRemoteAsync(remoteName, (CustomRemoteController.RemoteLoadingCallBack) getActivity());
			}
		}else{
				// With no arguments neither containsKey check can pass, so this builds a new
				// landscape remote targeting Android.
				String orientation= "landscape";
				if (getArguments()!=null && getArguments().containsKey("orientation")){
					orientation=getArguments().getString("orientation").toLowerCase();
				}
				if ("landscape".equals(orientation)){
					getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
				}else{
					getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
				}
				String deviceType= "android";
				if (getArguments()!=null && getArguments().containsKey("deviceType")){
					deviceType=getArguments().getString("deviceType").toLowerCase();
				}
				if ("android".equals(deviceType)){
					if(mousePadOptionItem!=null){
						mousePadOptionItem.setVisible(false);
					}else{
						isAndroid=true;
					}
				}
				CustomRemote2 tempRemote=new CustomRemote2();
				tempRemote.setTargetOs(deviceType);
				tempRemote.setOrientation(orientation);
				activityListener.getController().setRemote(tempRemote);
				customRemoteDesign.init(tempRemote, this);
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only a RESULT_OK from the joystick activity updates the mapping; a cancelled activity
		// leaves the selected joystick as it was.
		if (Activity.RESULT_OK==resultCode){
			switch (requestCode) {
				case REQUEST_CODE_JOYSTICK_ACTION_DIALOG_ACTIVITY:
						customRemoteDesign.updateSelectedJoystickActionMapping();
					break;
				default:
					break;
			}
		}
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// Failing at attach time stops a wrongly typed host from causing null-pointer errors
		// later, at each getController call.
		if (activity instanceof CustomRemoteDesignerFragementListener) {
			activityListener = (CustomRemoteDesignerFragementListener) activity;
		} else {
			throw new ClassCastException(
					"activity is not instanceof CustomRemoteDesignerFragementListener");
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Without this call onCreateOptionsMenu is never invoked and the designer menu does not
		// appear.
		setHasOptionsMenu(true);
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		super.onCreateOptionsMenu(menu, inflater);
		inflater.inflate(R.menu.remote_designer_fragement_menu, menu);
		mousePadOptionItem=menu.findItem(R.id.remoteDesignerAddMousePadButton);
		// Covers the case where the remote's target OS was already known before the menu existed.
		if (isAndroid){
			mousePadOptionItem.setVisible(false);
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// The three add actions differ only in the kind string passed to addNewButton.
		if (item.getItemId() == R.id.remoteDesignerAddNormalButton) {
			customRemoteDesign.addNewButton("normalButton");
			Toast.makeText(getActivity(),R.string.remote_new_button_added, Toast.LENGTH_SHORT).show();
			return true;
		}else if (item.getItemId() == R.id.remoteDesignerAddMousePadButton) {
			customRemoteDesign.addNewButton("mousePad");
			Toast.makeText(getActivity(),R.string.remote_new_button_added, Toast.LENGTH_SHORT).show();
			return true;
		}else if (item.getItemId() == R.id.remoteDesignerAddJoystickButton) {
			customRemoteDesign.addNewButton("joystick");
			Toast.makeText(getActivity(),R.string.remote_new_button_added, Toast.LENGTH_SHORT).show();
			return true;
		}else if(item.getItemId() == R.id.remoteDesignerSettings) {
			showCustomRemotePropertiesDialog();
			return true;
		}else if(item.getItemId() == R.id.remoteDesignerResizeModeHeight) {
			// The check mark flips on each tap, while the resize mode is set to height on every
			// tap, whether the item ends up checked or not.
			if (item.isChecked()){
				item.setChecked(false);
			}else{
				item.setChecked(true);
			}
			customRemoteDesign.setResizeMode(CustomRemoteDesignView2.RESIZE_MODE_HEIGHT);
			return true;
		}else if(item.getItemId() == R.id.remoteDesignerResizeModeWidth) {
			if (item.isChecked()){
				item.setChecked(false);
			}else{
				item.setChecked(true);
			}
			customRemoteDesign.setResizeMode(CustomRemoteDesignView2.RESIZE_MODE_WIDTH);
			return true;
		}else if(item.getItemId() == R.id.remoteDesignerResizeModeWidthHeight) {
			if (item.isChecked()){
				item.setChecked(false);
			}else{
				item.setChecked(true);
			}
			customRemoteDesign.setResizeMode(CustomRemoteDesignView2.RESIZE_MODE_BOTH);
			return true;
		}else if(item.getItemId() == R.id.remoteDesignerSave) {
			handleSave();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
					 Bundle savedInstanceState) {
		// Inflated without a parent; the cast requires the layout's root element to be a
		// FrameLayout.
		FrameLayout view = (FrameLayout) inflater.inflate(R.layout.remote_design_fragement, null);
		customRemoteDesign = (CustomRemoteDesignView2) view.findViewById(R.id.customRemoteDesign);
		return view;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// The view is disposed after super.onDestroy.
		customRemoteDesign.dispose();
	}

	@Override
	public void onDialogFinished(boolean alt, boolean control, boolean shift, boolean win, boolean command, String actionType,String actionMessage) {
		// Result of the keyboard mapping dialog, applied to the currently selected button.
		customRemoteDesign.updateSelectedButtonKeyboardMapping(alt, control, shift, win, command, actionType,actionMessage);
	}

	@Override
	public void onDialogFinished(String backgroundImagePath, int backgroundColor) {
		// Result of the remote properties dialog, applied to the whole remote rather than to a
		// button.
		customRemoteDesign.updateRemoteProperties(backgroundImagePath, backgroundColor);
	}

	@Override
	public void onDialogFinished(String title, int backgroundColor,int foregroundColor, String backgroundImagePath) {
		customRemoteDesign.updateSelectedButtonColorProperties(title, backgroundColor, foregroundColor,backgroundImagePath);
	}

	@Override
	public void onMousePadPropertiesDialogDialogFinished(
			String backgroundImage, int backgroundColor) {
		customRemoteDesign.updateSelectedMousePadProperties(backgroundImage, backgroundColor);
	}

	/**
	 * The fragment may be detached when the asynchronous load returns, so the orientation is set
	 * only if an activity exists; the view is still initialised.
	 */
	public void onRemoteLoaded(CustomRemote2 remote) {
		if (getActivity()!=null){
			String orientation=remote.getOrientation();
			if ("landscape".equals(orientation)){
				getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
			}else{
				getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
			}
		}
		if ("android".equals(remote.getTargetOs())){
			if(mousePadOptionItem!=null){
				mousePadOptionItem.setVisible(false);
			}else{
				isAndroid=true;
			}
		}
		customRemoteDesign.init(remote, this);
	}

	@Override
	public void showCustomButtonPropertiesImageDialog(String imagePath) {
	}

	@Override
	public void showCustomButtonKeyBoardMappingDialog(
			CustomRemoteButtonMessage buttonMessage) {
		// All dialogs share the tag "dialog"; this one answers through the seven-argument
		// onDialogFinished.
		CustomButtonKeyBoardMappingDialogFragment.newInstance(activityListener.getController().getRemote().getTargetOs(),buttonMessage, this).show(getFragmentManager(), "dialog");
	}

	@Override
	public void showCustomButtonPropertiesColorDialog(String title,int backgroundColor, int foregroundColor,String imagePath) {
		// Answers through the onDialogFinished overload that takes a title, two colours and an
		// image path.
		CustomButtonPropertiesColorDialogFragment.newInstance(title, backgroundColor,foregroundColor,imagePath ,this).show(getFragmentManager(), "dialog");
	}

	private void showCustomRemotePropertiesDialog() {
		// Pre-filled from the controller's current remote; it answers through
		// onDialogFinished(String, int).
		CustomRemotePropertiesDialogFragment.newInstance(activityListener.getController().getRemote().getBackgroundImagePath(),activityListener.getController().getRemote().getBackgroundColor(), this).show(getFragmentManager(), "dialog");
	}

	@Override
	public void showJoystickActionDialog() {
		// The result returns through onActivityResult under
		// REQUEST_CODE_JOYSTICK_ACTION_DIALOG_ACTIVITY, and the device type is passed as the
		// "deviceType" extra.
		Intent intent=HelperUtil.getActivityIntent(getActivity(), JoystickActionDialogActivity.class);
		intent.putExtra("deviceType", activityListener.getController().getRemote().getTargetOs());
		startActivityForResult(intent,REQUEST_CODE_JOYSTICK_ACTION_DIALOG_ACTIVITY);
	}

	@Override
	public void showMousePadPropertiesDialog(String backgroundImage,int backgroundColor) {
		// Answers through onMousePadPropertiesDialogDialogFinished.
		MousePadPropertiesDialogFragment.newInstance(backgroundImage,backgroundColor, this).show(getFragmentManager(), "dialog");
	}
	@Override
	public void renderRemote(CustomRemote2 remote, Canvas canvas,CustomRemoteNormalButton2 button, int width, int height,LruCache<String, Bitmap> bitmapMemoryCache) {
		// Drawing is delegated to the controller, with the view supplying its own bitmap cache.
		activityListener.getController().renderRemote(remote, canvas, button, width, height, bitmapMemoryCache);
	}
	@Override
	public void showCustomButtonLayoutDialog(float x,float y,float width,float height) {
		// Answers through the four-float onDialogFinished, which moves or resizes the selected
		// button.
		CustomButtonLayoutDialogFragment.newInstance(x,y,width,height, this).show(getFragmentManager(), "dialog");
	}
	@Override
	public void onDialogFinished(float x, float y, float width,float height) {
		customRemoteDesign.updateSelectedButtonLayout(x, y, width, height);
	}

	/**
	 * An empty name means the remote has not been saved yet, so the user is asked for a name and
	 * the remote is created; a named remote is confirmed and updated under that name. On success
	 * both paths log an analytics event and leave through a back press.
	 */
	private void handleSave(){
		final CustomRemote2 remote=activityListener.getController().getRemote();
		if(TextUtils.isEmpty(remote.getName())){
			AlertDialog.Builder alert = new AlertDialog.Builder(getActivity());
			alert.setTitle(R.string.remote_dialog_title);
			alert.setMessage(R.string.remote_dialog_title_missing);
			final EditText editText = new EditText(getActivity());
			alert.setView(editText);
			alert.setPositiveButton(R.string.global_ok, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichButton) {
					String remoteName = editText.getText().toString();
					// The trimmed name is checked, so a name of only spaces counts as empty.
					if (!TextUtils.isEmpty(remoteName.trim())){
						try {
							// The name is set on the shared remote before createRemote, which
							// takes only the bitmap.
							remote.setName(remoteName.trim());
							// getDrawingCache returns null unless the drawing cache is enabled, so
							// the flag is set first to get the preview bitmap.
							customRemoteDesign.setDrawingCacheEnabled(true);
							Bitmap createPng = customRemoteDesign.getDrawingCache();
							activityListener.getController().createRemote(createPng);
							Toast.makeText(getActivity(),R.string.remote_saved_successfully, Toast.LENGTH_SHORT).show();
							Map<String,String> analyticsParameters=new HashMap<String,String>();
							analyticsParameters.put("contentName", remote.getName());
							AnalyticsUtil.getInstance().logEvent("saveRemoteDesign",analyticsParameters);
							// On success the designer is left as if Back had been pressed.
							getActivity().onBackPressed();
						} catch (CalveTixBuisinessException e) {
							// Error code 1 is a duplicate name. The generic failure toast is shown
							// in every case.
							if (e.getErrorCode()==1){
								Toast.makeText(getActivity(),"Remote name already exists", Toast.LENGTH_LONG).show();
							}
							Toast.makeText(getActivity(),R.string.remote_save_failed, Toast.LENGTH_LONG).show();
							// The remote is still unsaved: the next save asks for a name again instead
							// of updating the remote that has this name.
							remote.setName(null);
						}
					}else{
						HelperUtil.showExceptionMessage(R.string.remote_dialog_title_empty, getActivity());
					}
				}
			});
			// Cancel does nothing beyond dismissing the dialog.
			alert.setNegativeButton(R.string.remote_cancel, new DialogInterface.OnClickListener() {public void onClick(DialogInterface dialog, int whichButton) {}});
			alert.show();
		}else{
			AlertDialog.Builder alertDialog=new AlertDialog.Builder(getActivity());
			// Not cancelable, so only Yes or No can close the confirmation.
			alertDialog.setMessage(R.string.remote_save_confirm)
			.setCancelable(false)
			.setPositiveButton(R.string.global_yes, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					try {
						customRemoteDesign.setDrawingCacheEnabled(true);
						Bitmap createPng = customRemoteDesign.getDrawingCache();
						// The update is keyed by the remote's current name and passes the new
						// preview bitmap.
						activityListener.getController().updateRemote(remote.getName(),createPng);
						Toast.makeText(getActivity(),"Saved successfully", Toast.LENGTH_SHORT).show();
						Map<String,String> analyticsParameters=new HashMap<String,String>();
						analyticsParameters.put("contentName", remote.getName());
						AnalyticsUtil.getInstance().logEvent("saveUpdateRemoteDesign",analyticsParameters);
						getActivity().onBackPressed();
					} catch (Exception e) {
						Toast.makeText(getActivity(),"Failed to save remote", Toast.LENGTH_LONG).show();
					}
				}
			})
			.setNegativeButton(R.string.global_no,null);
			AlertDialog alertRemoteSave = alertDialog.create();
			alertRemoteSave.show();
		}
	}
}
