/*
 * Shows the locally stored custom remotes in a list and lets the user open, edit, delete, upload,
 * shortcut, create or import them. The host activity must implement the nested listener interface,
 * and its controller both supplies the remotes and performs deletions, while the fragment keeps
 * only an ArrayAdapter copy of the list it last loaded. refreshRemotesList reloads that copy once
 * the list view is set up, after a successful import, and on the next onStart after the create
 * wizard is launched, which is signalled through the isRefreshNeeded flag. Opening a remote, by
 * tap or by menu, fires an implicit intent that carries the remote name under "customRemoteName".
 */
package com.calvetix.ui.customremote.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Toast;

import androidx.fragment.app.ListFragment;

import com.calvetix.common.bean2.CustomRemote2;
import com.calvetix.common.exception.CalveTixBuisinessException;
import com.calvetix.common.util.AnalyticsUtil;
import com.calvetix.common.util.HelperUtil;
import com.calvetix.ui.activity.MainDashboardActivity;
import com.calvetix.ui.customremote.activity.CustomRemoteDesignerActivity2;
import com.calvetix.ui.customremote.activity.RemoteCreateWizardActivity;
import com.calvetix.ui.customremote.activity.RemoteUploadFormActivity;
import com.calvetix.ui.customremote.controller.CustomRemoteController;
import com.calvetix.ui.util.UiUtil;
import com.cytario.R;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import yuku.filechooser.FileChooserActivity;
import yuku.filechooser.FileChooserConfig;

public class CustomRemotesLocalFragement2 extends ListFragment implements AdapterView.OnItemClickListener {

	// interface with the host activity to get methods to communicate with the controller //
	public interface CustomRemotesLocalFragementListener {

		/**
		 * Supplies the controller used for listing and deleting; refreshRemotesList accepts a null
		 * result here, but the delete handler assumes it is non-null.
		 */
		public CustomRemoteController getController();
	}

	/**
	 * Passed to startActivityForResult when importing; onActivityResult matches the returned code
	 * against it.
	 */
	public static final int REQCODE_showFileChooser = 1;
	public static final int REQCODE_showFolderChooser = 2;
	/**
	 * Set when the create wizard is launched so that onStart reloads the list once the fragment is
	 * visible again, and cleared before that reload.
	 */
	private boolean isRefreshNeeded;
	public String selectedRemoteName;
	private ArrayAdapter<CustomRemote2> remotesArrayAdapter;
	/**
	 * Found in onCreateView and handed to the list view in onActivityCreated, so it relies on the
	 * framework calling onCreateView first.
	 */
	private View emptyView;
	/**
	 * Assigned in onAttach, which fails unless the activity implements the listener interface.
	 */
	private CustomRemotesLocalFragementListener activityListener;

	public CustomRemotesLocalFragement2() {
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {

		super.onActivityCreated(savedInstanceState);
		// The fragment itself handles both row taps and context-menu creation.
		getListView().setOnItemClickListener(this);
		getListView().setOnCreateContextMenuListener(this);
		getListView().setEmptyView(emptyView);
		// The simple_list_item_1 layout shows each row as the item's toString text.
		remotesArrayAdapter = new ArrayAdapter<CustomRemote2>(getActivity(), android.R.layout.simple_list_item_1);
		setListAdapter(remotesArrayAdapter);
		// First load of the list, now that the adapter exists for refreshRemotesList to fill.
		refreshRemotesList();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {

		super.onActivityResult(requestCode, resultCode, data);
		// Cancelled or failed chooser results are ignored.
		if (resultCode == Activity.RESULT_OK) {

			if (requestCode == REQCODE_showFileChooser) {

				String fileName = FileChooserActivity.obtainResult(data).firstFilename;
				// Reloads the whole list from the controller after a confirmed pick.
				refreshRemotesList();
				Toast.makeText(getActivity(), "Remote imported successfully.", Toast.LENGTH_SHORT).show();
			}
		}
	}

	@Override
	public void onAttach(Activity activity) {

		super.onAttach(activity);
		// Failing here at attach time lets every later getController call rely on the interface
		// without casting again.
		if (!(activity instanceof CustomRemotesLocalFragementListener)) {

			throw new ClassCastException("activity is not instanceof CustomRemotesLocalFragementListener");
		}
		activityListener = (CustomRemotesLocalFragementListener) activity;
	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {

		AdapterView.AdapterContextMenuInfo info;
		try {
			info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
		}
		catch (ClassCastException e) {

			// Returning false leaves menus without adapter position info to other handlers.
			return false;
		}
		int itemId = item.getItemId();
		// info.position indexes the same adapter that backs the list, so it picks the pressed row;
		// final so the dialog and Runnable below can capture it.
		final CustomRemote2 selectedRemote = remotesArrayAdapter.getItem(info.position);

		if (itemId == R.id.menuItemOpenRemote) {

			Intent intent = new Intent("com.egymasters.calvetix.remoteViewer");
			intent.putExtra("customRemoteName", selectedRemote.getName());
			startActivity(intent);
			return true;
		}
		if (itemId == R.id.menuItemEditRemote) {

			Intent intent = HelperUtil.getActivityIntent(getActivity(),CustomRemoteDesignerActivity2.class);
			intent.putExtra("customRemoteName", selectedRemote.getName());
			startActivity(intent);
			Toast.makeText(getActivity(), "Edit Mode", Toast.LENGTH_SHORT).show();
			return true;

		}

		if (itemId == R.id.menuItemDeleteRemote) {
			// setCancelable(false) stops the back key from dismissing the dialog, so the user must
			// answer Yes or No.
			AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
			builder.setMessage("Are you sure you want to Delete '" + selectedRemote.getName() + "'?").setCancelable(false).setPositiveButton("Yes", new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {

					try {
						// The controller removes the remote first; if it throws, the adapter keeps
						// the item, so the list stays in line with what the controller holds.
						activityListener.getController().removeCustomRemote(selectedRemote, getActivity());
						// Removing the one item updates the view without reloading the whole list.
						remotesArrayAdapter.remove(selectedRemote);
						remotesArrayAdapter.notifyDataSetChanged();
						Toast.makeText(getActivity(), "Deleted successfully", Toast.LENGTH_LONG).show();
					}
					catch (CalveTixBuisinessException e) {

						Toast.makeText(getActivity(), "Failed to delete remote", Toast.LENGTH_LONG).show();
					}
				}
			}).setNegativeButton("No", null);
			AlertDialog alert = builder.create();
			alert.show();

			return true;
		}

		if (itemId == R.id.menuItemExportRemote) {

			HelperUtil.showExceptionMessage("This feature is disabled temporarily to have huge improvments and will be enabled again in coming updates. ", getActivity());
			return true;
		}

		if (itemId == R.id.menuItemUploadRemote) {

			// The upload form starts only when handleLoginRequired runs the Runnable.
			UiUtil.handleLoginRequired(getActivity(),new Runnable() {
				
				@Override
				public void run() {
					Intent intent = HelperUtil.getActivityIntent(getActivity(), RemoteUploadFormActivity.class);
					intent.putExtra("customRemoteName", selectedRemote.getName());
					startActivity(intent);					
				}
			});
		

			return true;
		}

		if (itemId == R.id.menuItemShortcutRemote) {

			// The inner intent is what the launcher fires when the shortcut is tapped; the outer
			// one carries it with a name and icon and is broadcast with the launcher's
			// INSTALL_SHORTCUT action.
			Intent shortcutIntent = new Intent("com.egymasters.calvetix.remoteViewer");
			shortcutIntent.putExtra("customRemoteName", selectedRemote.getName());
			Intent intent = new Intent();
			intent.putExtra(Intent.EXTRA_SHORTCUT_INTENT, shortcutIntent);
			intent.putExtra(Intent.EXTRA_SHORTCUT_NAME, selectedRemote.getName());
			Parcelable iconResource = Intent.ShortcutIconResource.fromContext(getActivity(), R.drawable.calvetix);
			intent.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE, iconResource);
			intent.setAction("com.android.launcher.action.INSTALL_SHORTCUT");
			getActivity().sendBroadcast(intent);
			Toast.makeText(getActivity(), R.string.remote_shortcut_created_successfully, Toast.LENGTH_LONG).show();
			//FOR ANALYTICS
			Map<String, String> eventParameters = new HashMap<String, String>();
			// The analytics event records the remote name plus this fragment's class name as the
			// content type.
			eventParameters.put("contentName", selectedRemote.getName());
			eventParameters.put("contentType", "CustomRemotesLocalFragement2");
			AnalyticsUtil.getInstance().logEvent("createShortcut", eventParameters);
			return true;
		}

		// Unrecognised ids go to the default handling.
		return super.onContextItemSelected(item);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		// Without this, onCreateOptionsMenu and onOptionsItemSelected would not be called for this
		// fragment.
		setHasOptionsMenu(true);
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {

		super.onCreateContextMenu(menu, v, menuInfo);
		MenuInflater inflater = getActivity().getMenuInflater();
		// The item ids in this menu are the ones handled in onContextItemSelected.
		inflater.inflate(R.menu.custom_remotes_context_menu, menu);
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {

		super.onCreateOptionsMenu(menu, inflater);
		// Inflate the menu; this adds items to the action bar if it is present.
		inflater.inflate(R.menu.remotes_menu, menu);

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		View view = inflater.inflate(R.layout.custom_remotes, null);
		emptyView = view.findViewById(R.id.layListEmpty);
		return view;

	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {

		Intent intent = new Intent("com.egymasters.calvetix.remoteViewer");
		// Takes the name from the item's toString, the same text the row displays.
		intent.putExtra("customRemoteName", getListAdapter().getItem(pos).toString());
		startActivity(intent);

	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		int itemId = item.getItemId();
		if (itemId == android.R.id.home) {

			Intent intent = new Intent(getActivity(), MainDashboardActivity.class);
			// CLEAR_TOP returns to an existing dashboard instance by finishing the activities
			// above it.
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
			return true;
		}
		if (itemId == R.id.remoteAdd) {

			// With remotes present, their names go to the wizard as "remotesStringArray"; for
			// example, remotes "TV" and "AC" give ["TV", "AC"]. With none, the wizard starts
			// without that extra, and both branches set the refresh flag.
			if (remotesArrayAdapter.getCount() > 0) {
				Intent intent = HelperUtil.getActivityIntent(getActivity(), RemoteCreateWizardActivity.class);
				if (remotesArrayAdapter != null && !remotesArrayAdapter.isEmpty()) {

					String[] remotesStringArray = new String[remotesArrayAdapter.getCount()];
					for (int index = 0; index < remotesArrayAdapter.getCount(); index++) {
						remotesStringArray[index] = remotesArrayAdapter.getItem(index).getName();
					}
					intent.putExtra("remotesStringArray", remotesStringArray);
				}
				startActivity(intent);
				isRefreshNeeded = true;
			}
			else {
				isRefreshNeeded = true;
				startActivity(HelperUtil.getActivityIntent(getActivity(), RemoteCreateWizardActivity.class));
			}
			return true;
		}
		if (itemId == R.id.remoteImport) {

			FileChooserConfig config = new FileChooserConfig();
			config.mode = FileChooserConfig.Mode.Open;
			config.initialDir = "/sdcard";
			config.title = "Choose Remote file";
			// Regular expression for names ending in ".aio2" in any letter case, through the
			// (?i:...) group, so "living.AIO2" qualifies.
			config.pattern = ".*\\.(?i:aio2)";
			// The chooser's result comes back to onActivityResult under REQCODE_showFileChooser.
			startActivityForResult(FileChooserActivity.createIntent(getActivity().getApplicationContext(), config), REQCODE_showFileChooser);
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onStart() {

		super.onStart();
		if (isRefreshNeeded) {

			// Clearing the flag before the reload gives one refresh per wizard launch.
			isRefreshNeeded = false;
			refreshRemotesList();
		}
	}

	public void refreshRemotesList() {

		// Does nothing while no listener or controller is available, and a null list from the
		// controller also leaves the current items in place.
		if (activityListener != null && activityListener.getController() != null) {

			List<CustomRemote2> remotesList = activityListener.getController().getAllCustomRemotes();
			if (remotesList != null) {

				// Clearing and then re-adding in a loop keeps the controller's order and drops any
				// items it no longer returns.
				remotesArrayAdapter.clear();
				for (int i = 0; i < remotesList.size(); i++) {

					remotesArrayAdapter.add(remotesList.get(i));
				}
				remotesArrayAdapter.notifyDataSetChanged();
			}
		}

	}
}
