/*
 * Shows a stored remote for use: on each start it asks the host's controller to load the remote
 * named in the arguments, and onRemoteLoaded then sets the title and orientation and initialises
 * the view. The view's touch input comes back through the listener methods, each of which passes
 * straight through to the controller's matching send method. The options menu opens the designer
 * or the upload form for this remote, creates a launcher shortcut, or shows the remote's
 * description.
 */
package com.calvetix.ui.customremote.fragment;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.calvetix.common.Global;
import com.calvetix.common.bean2.CustomRemote2;
import com.calvetix.common.bean2.CustomRemoteButtonMessage;
import com.calvetix.common.bean2.CustomRemoteNormalButton2;
import com.calvetix.common.util.AnalyticsUtil;
import com.calvetix.common.util.HelperUtil;
import com.calvetix.ui.base.BaseFragment;
import com.calvetix.ui.customremote.activity.CustomRemoteDesignerActivity2;
import com.calvetix.ui.customremote.activity.RemoteUploadFormActivity;
import com.calvetix.ui.customremote.controller.CustomRemoteController;
import com.calvetix.ui.customremote.view.CustomRemoteView2;
import com.calvetix.ui.util.UiUtil;
import com.cytario.R;
import com.devspark.appmsg.AppMsg;

import java.util.HashMap;
import java.util.Map;

public class CustomRemoteViewerFragement extends BaseFragment implements
	CustomRemoteView2.CustomRemoteViewListener{

	/**
	 * Set in onCreateView and disposed in onDestroy.
	 */
	private CustomRemoteView2 view;
	
	/**
	 * The host activity must implement this, as onAttach enforces; all controller access goes
	 * through it.
	 */
	public static interface CustomRemoteViewerFragementListener{
		public CustomRemoteController getController();
	}
	
	private CustomRemoteViewerFragementListener activityListener;

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// Failing at attach time stops later getController calls from failing with a null pointer.
		if (activity instanceof CustomRemoteViewerFragementListener) {
			activityListener = (CustomRemoteViewerFragementListener) activity;
		} else {
			throw new ClassCastException(
					"activity is not instanceof CustomRemoteViewerFragementListener");
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setHasOptionsMenu(true);
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		super.onCreateOptionsMenu(menu, inflater);
		inflater.inflate(R.menu.remote_viewer_fragement_menu, menu);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Inflated without a parent; the view is found by the id customRemoteDesign.
		View v=inflater.inflate(R.layout.remote_view_fragement, null);
		view=(CustomRemoteView2) v.findViewById(R.id.customRemoteDesign);
		return v;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		view.dispose();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == R.id.menuItemEditRemote) {
			// The designer receives the name as "customRemoteName", which its fragment takes as a
			// request to load that remote by name.
			Intent intent=HelperUtil.getActivityIntent(getActivity(), CustomRemoteDesignerActivity2.class);
			intent.putExtra("customRemoteName", activityListener.getController().getRemote().getName());
			startActivity(intent);
			Toast.makeText(getActivity(),"Edit Mode",Toast.LENGTH_SHORT).show();
			return true;
		}else if (item.getItemId() == R.id.menuItemExportRemote) {
			// Export only shows a message and starts nothing.
			String errorMessage="This feature is disabled temporarily to have huge improvments and will be enabled again in coming updates. ";
			HelperUtil.showExceptionMessage(errorMessage,getActivity());
			return true;
		}else if (item.getItemId() == R.id.menuItemUploadRemote) {
			// The upload form is started from the Runnable given to handleLoginRequired, which
			// decides when it runs.
			UiUtil.handleLoginRequired(getActivity(), new Runnable() {
				
				@Override
				public void run() {
					Intent intent=HelperUtil.getActivityIntent(getActivity(), RemoteUploadFormActivity.class);
					intent.putExtra("customRemoteName", activityListener.getController().getRemote().getName());
					startActivity(intent);
				}
			});
			return true;
		}else if (item.getItemId() == R.id.menuItemShortcutRemote) {
	    	// The shortcut's target intent carries the remote name under the same
	    	// "customRemoteName" key that onStart reads.
	    	Intent shortcutIntent = new Intent("com.egymasters.calvetix.remoteViewer");
	    	shortcutIntent.putExtra("customRemoteName", activityListener.getController().getRemote().getName());
	        Intent intent = new Intent();
	        intent.putExtra(Intent.EXTRA_SHORTCUT_INTENT, shortcutIntent);
	        intent.putExtra(Intent.EXTRA_SHORTCUT_NAME, activityListener.getController().getRemote().getName());
	        intent.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE,Intent.ShortcutIconResource.fromContext(getActivity(), R.drawable.calvetix));
	        // Sent as a broadcast to the launcher's install-shortcut action, followed by an
	        // analytics event and a toast.
	        intent.setAction("com.android.launcher.action.INSTALL_SHORTCUT");
	        getActivity().sendBroadcast(intent);
	        Map<String,String> analyticsParameters=new HashMap<String,String>();
	        analyticsParameters.put("contentName", activityListener.getController().getRemote().getName());
	        analyticsParameters.put("contentType", "CustomRemoteViewerFragement");
	        AnalyticsUtil.getInstance().logEvent("createShortcut",analyticsParameters);
	        Toast.makeText(getActivity(), R.string.remote_shortcut_created_successfully, Toast.LENGTH_LONG).show();
			return true;
		}else if (item.getItemId() == R.id.menuItemDiscRemote) {
			// A remote with no description gets a stock message instead.
			if (TextUtils.isEmpty(activityListener.getController().getRemote().getDescription())){
				HelperUtil.showExceptionMessage(R.string.remote_no_description,getActivity());
			}else{
				HelperUtil.showExceptionMessage(activityListener.getController().getRemote().getDescription(),getActivity());
			}
	    	return true;
		}
		return super.onOptionsItemSelected(item);
	}

	public void onRemoteLoaded(CustomRemote2 remote) {
		// A loaded remote with an empty name closes the activity instead of showing a blank
		// remote.
		if (TextUtils.isEmpty(remote.getName())){
			getActivity().finish();
		}else{
			// The compatibility notice with the target OS appears only while a device is
			// connected.
			if (getActivity()!=null && Global.currentRemoteDevice!=null && Global.currentRemoteDevice.isConnected){
				AppMsg.makeText(getActivity(),getText(R.string.remote_this_remote_is_compatible_with)+remote.getTargetOs(),AppMsg.STYLE_INFO).show();
			}
			if (getActivity()!=null){
				// Turns off the progress indicator that onStart turned on.
				getActivity().setProgressBarIndeterminateVisibility(false);
				getActivity().setTitle(remote.getName());
				String orientation=remote.getOrientation();
				if ("landscape".equals(orientation)){
					getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
				}else{
					getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
				}
			}
			view.init(remote, this);
		}
	}

	@Override
	public void onStart() {
		super.onStart();
		// Runs on every start, so returning to this screen, for example from the designer, loads
		// the remote again by name.
		if(getArguments()!=null){
			String remoteName=getArguments().getString("customRemoteName");
			if(!TextUtils.isEmpty(remoteName)){
				getActivity().setProgressBarIndeterminateVisibility(true);
				// The host activity must implement RemoteLoadingCallBack or this cast throws; the
				// result arrives later in onRemoteLoaded.
				activityListener.getController().getCustomRemoteAsync(remoteName, (CustomRemoteController.RemoteLoadingCallBack) getActivity());
			}
		}
	}

	@Override
	public void sendAioCommand(int inputCommandCode) {
		activityListener.getController().sendAioCommand(inputCommandCode);
	}

	@Override
	public void sendRemoteMessage(CustomRemoteButtonMessage buttonMessage, byte eventType) {
		activityListener.getController().sendRemoteMessage(buttonMessage, eventType);
	}

	@Override
	public void sendJoystickAction(CustomRemoteNormalButton2 button,byte direction, byte eventType) {
		activityListener.getController().sendJoystickAction(button, direction, eventType);
	}

	@Override
	public void sendMouseMove(float axisX, float axisY) {
		activityListener.getController().sendMouseMove(axisX, axisY);
	}

}
