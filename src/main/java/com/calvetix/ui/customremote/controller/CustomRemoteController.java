/*
 * Retained fragment with no view that sits between the custom-remote screens and the rest of the
 * app. It holds the remote being edited or viewed and the selected online-gallery entry, and
 * passes storage, template and rendering work to CustomRemoteManager and the render delegate. It
 * turns button, joystick, key and mouse input into messages sent through the AIO facade, reusing a
 * few bean objects that are overwritten before each send. Loading, uploading and downloading run
 * in AsyncTasks, and results come back on the main thread through the listener interfaces or as
 * system notifications. Callers get the instance with attach and must set the remote or Parse
 * object before calling methods that read them.
 */
package com.calvetix.ui.customremote.controller;

import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import androidx.collection.LruCache;
import androidx.core.app.NotificationCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.calvetix.business.facade.impl.AioFacadeImple;
import com.calvetix.business.impl.CustomRemoteManager;
import com.calvetix.common.Global;
import com.calvetix.common.bean2.CustomRemote2;
import com.calvetix.common.bean2.CustomRemoteButtonMessage;
import com.calvetix.common.bean2.CustomRemoteNormalButton2;
import com.calvetix.common.exception.CalveTixBuisinessException;
import com.calvetix.common.util.AIOPreferencesManager;
import com.calvetix.common.util.HelperUtil;
import com.calvetix.common.util.LogUtil;
import com.calvetix.common.util.ParseRemoteDownloadService;
import com.calvetix.ui.activity.FileManagerActivity;
import com.calvetix.ui.activity.GamePadActivity;
import com.calvetix.ui.activity.MediaAppActivity;
import com.calvetix.ui.activity.PowePointActivity;
import com.calvetix.ui.customremote.CustomRemoteRenderDelegate;
import com.calvetix.ui.customremote.activity.CustomRemotesNewActivity2;
import com.cytario.R;
import com.networkutilities.bean.AioCommand;
import com.networkutilities.bean.KeyboardIntegerBean;
import com.networkutilities.bean.KeyboardStringBean;
import com.networkutilities.bean.MouseMoveBean;
import com.networkutilities.exceptions.AioIntegrationException;
import com.parse.FindCallback;
import com.parse.ParseObject;
import com.parse.ParseQuery;

import java.util.ArrayList;
import java.util.List;

public class CustomRemoteController extends Fragment {

	/**
	 * The retained controller of a host activity, added under tag "controller" at once when the
	 * activity has none yet, so the fragments find it when they are created.
	 */
	public static CustomRemoteController attach(FragmentManager fm) {
		CustomRemoteController controller = (CustomRemoteController) fm.findFragmentByTag("controller");
		if (controller == null) {
			controller = new CustomRemoteController();
			// commitNow adds the fragment at once rather than queueing it, so a second attach call
			// right after still finds it under the tag and does not add a duplicate.
			fm.beginTransaction().add(controller, "controller").commitNow();
		}
		return controller;
	}

	private CustomRemoteRenderDelegate customRemoteRenderDelegate = new CustomRemoteRenderDelegate();

	public interface UploadListener {
		void onSuccessUpload();

		void onFailUpload(CalveTixBuisinessException e);

	}

	public interface RemoteLoadingCallBack {
		void onRemoteLoaded(CustomRemote2 remote);
	}

	/**
	 * Working remote shared by the editor and viewer. It is set by setRemote or
	 * getCustomRemoteAsync, and cleared to null by createRemote and updateRemote once they have
	 * been saved.
	 */
	private CustomRemote2 remote;
	/**
	 * Gallery entry chosen by the user. isRemoteExist and the no-argument downloadRemote read it,
	 * so setParseRemote must be called first.
	 */
	private ParseObject parseRemote;

	/**
	 * These request beans are created once and mutated in place before every send, so each send
	 * method overwrites whatever the previous call left in them.
	 */
	private AioCommand aioCommand = new AioCommand();
	private AioFacadeImple aioFacade = AioFacadeImple.getInstanse();
	private KeyboardStringBean keyboardStringBean = new KeyboardStringBean();
	private KeyboardIntegerBean keyboardIntegerBean = new KeyboardIntegerBean();
	private MouseMoveBean mouseMoveBean = new MouseMoveBean();

	/**
	 * Zero means the setting has not been read yet. getMouseSpeed fills it on first use and keeps
	 * it for the life of this instance.
	 */
	private int mouseSpeed;

	public void createRemote(Bitmap bitmap) throws CalveTixBuisinessException {
		CustomRemoteManager.addCustomRemote(remote, bitmap);
		// Clearing the held remote after saving means getRemote returns null until a new remote is
		// set.
		remote = null;
	}

	public boolean isRemoteExist() throws CalveTixBuisinessException {
		// Checks by the gallery entry's "name" field, so this throws a NullPointerException if
		// setParseRemote was never called.
		return CustomRemoteManager.exists(parseRemote.getString("name"));
	}

	public CustomRemote2[] getAllCustomRemoteArray() {
		return CustomRemoteManager.getAllCustomRemoteArray();
	}

	public List<CustomRemote2> getAllCustomRemotes() {
		return CustomRemoteManager.getAllCustomRemotes();
	}

	public CustomRemote2 getCustomRemote(String customRemoteName) throws CalveTixBuisinessException {
		return CustomRemoteManager.getCustomRemote(customRemoteName);
	}

	public void getCustomRemoteAsync(final String customRemoteName, final RemoteLoadingCallBack callBack) {
		new AsyncTask<Void, Void, CustomRemote2>() {

			@Override
			protected CustomRemote2 doInBackground(Void... params) {
				CustomRemote2 loadedRemote = null;
				try {
					// A business failure is only logged; the null result is then replaced in
					// onPostExecute.
					loadedRemote = getCustomRemote(customRemoteName);
				} catch (CalveTixBuisinessException e) {
					e.printStackTrace();
				}
				return loadedRemote;
			}

			@Override
			protected void onPostExecute(CustomRemote2 result) {
				super.onPostExecute(result);
				// The callback never receives null: a missing or failed load gives an empty
				// CustomRemote2 instead.
				if (result == null) {
					result = new CustomRemote2();
				}
				// The remote is stored before the callback runs, so the callback can already use
				// getRemote.
				setRemote(result);
				callBack.onRemoteLoaded(result);
			}

		}.execute();
	}

	private int getMouseSpeed(Context context) {
		if (mouseSpeed == 0) {
			// The default is 3 when the setting is missing or has any value other than the four
			// names below. For example, "Fast" gives 4 and "Slowest" gives 1.
			mouseSpeed = 3;

			String mouseSpeedOnSettings = AIOPreferencesManager.getSettingString(context, "mouseSpeed");

			if ("Slowest".equals(mouseSpeedOnSettings)) {
				mouseSpeed = 1;
			}

			else if ("Slow".equals(mouseSpeedOnSettings)) {
				mouseSpeed = 2;
			}

			else if ("Fast".equals(mouseSpeedOnSettings)) {
				mouseSpeed = 4;
			}

			else if ("Fastest".equals(mouseSpeedOnSettings)) {
				mouseSpeed = 5;
			}

		}
		return mouseSpeed;
	}

	public CustomRemote2 getRemote() {
		return remote;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Being retained keeps the held remote, Parse object and cached mouse speed across
		// activity recreation such as rotation.
		setRetainInstance(true);
	}

	public boolean removeCustomRemote(CustomRemote2 remoteToRemove, Context context) throws CalveTixBuisinessException {
		return CustomRemoteManager.removeCustomRemote(remoteToRemove, context);
	}

	public void sendAioCommand(int messageId) {
		aioCommand.setId(messageId);
		try {
			// Send failures are only logged, so callers get no signal that a command was lost.
			aioFacade.send(aioCommand);
		} catch (AioIntegrationException e) {
			e.printStackTrace();
		}
	}

	public void sendJoystickAction(CustomRemoteNormalButton2 button, byte direction, byte eventType) {

		LogUtil.logDebug("joystick", "eventType: " + eventType + " ___ " + direction);
		// Directions are 0 to 8 with 4 not listed, so 4 and any other value fall to default and
		// send nothing. Diagonals send two messages, horizontal first, both with the same
		// eventType.
		if (button != null && button.getJoystickMessagesMap() != null) {
			switch (direction) {
				case 0: // left up
					sendRemoteMessage(button.getJoystickMessagesMap().get("left"), eventType);
					sendRemoteMessage(button.getJoystickMessagesMap().get("up"), eventType);
					break;
				case 1: // up
					sendRemoteMessage(button.getJoystickMessagesMap().get("up"), eventType);
					break;
				case 2: // right up
					sendRemoteMessage(button.getJoystickMessagesMap().get("right"), eventType);
					sendRemoteMessage(button.getJoystickMessagesMap().get("up"), eventType);
					break;
				case 3: // left
					sendRemoteMessage(button.getJoystickMessagesMap().get("left"), eventType);
					break;
				case 5: // right
					sendRemoteMessage(button.getJoystickMessagesMap().get("right"), eventType);
					break;
				case 6: // left down
					sendRemoteMessage(button.getJoystickMessagesMap().get("left"), eventType);
					sendRemoteMessage(button.getJoystickMessagesMap().get("down"), eventType);
					break;
				case 7: // down
					sendRemoteMessage(button.getJoystickMessagesMap().get("down"), eventType);
					break;
				case 8: // right down
					sendRemoteMessage(button.getJoystickMessagesMap().get("right"), eventType);
					sendRemoteMessage(button.getJoystickMessagesMap().get("down"), eventType);
					break;
				default:
					break;
			}
		}

	}

	private void sendMouseAction(CustomRemoteButtonMessage buttonMessage, int eventType) {
		// Each named button sends one command id for eventType 1 and a different one for eventType
		// 2. The scroll entries send only on 1, and any other eventType or name sends nothing.
		if ("mouseLeft".equals(buttonMessage.getActionMessage())) {
			if (1 == eventType) {
				sendAioCommand(56);
			} else if (2 == eventType) {
				sendAioCommand(57);
			}
		} else if ("mouseRight".equals(buttonMessage.getActionMessage())) {
			if (1 == eventType) {
				sendAioCommand(58);
			} else if (2 == eventType) {
				sendAioCommand(59);
			}
		} else if ("mouseMiddle".equals(buttonMessage.getActionMessage())) {
			if (1 == eventType) {
				sendAioCommand(64);
			} else if (2 == eventType) {
				sendAioCommand(65);
			}
		} else if ("mouseScrollUp".equals(buttonMessage.getActionMessage())) {
			if (1 == eventType) {
				sendAioCommand(61);
			}
		} else if ("mouseScrollDown".equals(buttonMessage.getActionMessage())) {
			if (1 == eventType) {
				sendAioCommand(60);
			}
		}
	}

	public void sendMouseMove(float mouseXMovement, float mouseYMovement) {
		int mouseSpeed = getMouseSpeed(Global.context);
		// Movement is scaled by the speed and then truncated toward zero by the short cast. For
		// example, 2.7 at speed 4 gives 10.8 and sends 10, and 0.2 at speed 3 gives 0.6 and sends
		// 0.
		mouseMoveBean.x = (short) (mouseXMovement * mouseSpeed);
		mouseMoveBean.y = (short) (mouseYMovement * mouseSpeed);
		try {
			aioFacade.send(mouseMoveBean);
		} catch (AioIntegrationException e) {
			e.printStackTrace();
		}
	}

	public void sendRemoteMessage(CustomRemoteButtonMessage buttonMessage, byte eventType) {
		// A null message is ignored. The "mouse" and "keyboard" types pass the eventType through.
		// Every other type acts only when eventType is 1, so it fires once per press and not again
		// on release.
		if (buttonMessage != null) {

			if ("mouse".equals(buttonMessage.getActionType())) {
				sendMouseAction(buttonMessage, eventType);
			} else if ("keyboard".equals(buttonMessage.getActionType())) {
				keyboardStringBean.letter = buttonMessage.getRuntimeKeyboardMessage();
				// The keyboard state is the caller's eventType, so a press and its release reach
				// the receiver as two separate sends of the same letter.
				keyboardStringBean.state = eventType;
				try {
					aioFacade.send(keyboardStringBean);
				} catch (AioIntegrationException e) {
					e.printStackTrace();
				}
			} else if ("showVirtualKeyboard".equals(buttonMessage.getActionType())
					&& 1 == eventType) {
				// getActivity() is dereferenced here and in the branches below, so these action
				// types need the fragment to be attached to an activity.
				InputMethodManager inputMethodManager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
				inputMethodManager.toggleSoftInput(0, 0);
			} else if ("showTextInput".equals(buttonMessage.getActionType())
					&& 1 == eventType) {
				showPromptDialog();
			}

			else if ("sendPredifinedText".equals(buttonMessage.getActionType())
					&& 1 == eventType) {
				sendMessageLetters(buttonMessage.getActionMessage());
			}

			else if ("openBuiltInScreen".equals(buttonMessage.getActionType())
					&& 1 == eventType) {
				if ("MousePad".equals(buttonMessage.getActionMessage())) {
					// MousePad is opened through an implicit action string, while the other
					// screens use explicit activity classes.
					startActivity(new Intent("com.egymasters.calvetix.mousepad"));
				} else if ("GamePad".equals(buttonMessage.getActionMessage())) {
					startActivity(HelperUtil.getActivityIntent(getActivity(), GamePadActivity.class));
				} else if ("PowerPoint".equals(buttonMessage.getActionMessage())) {
					startActivity(HelperUtil.getActivityIntent(getActivity(), PowePointActivity.class));
				} else if ("FileManager".equals(buttonMessage.getActionMessage())) {
					startActivity(new Intent(getActivity(), FileManagerActivity.class));
				} else if ("MediaPlayers".equals(buttonMessage.getActionMessage())) {
					startActivity(HelperUtil.getActivityIntent(getActivity(), MediaAppActivity.class));
				}
			}

			else if ("openCustomRemote".equals(buttonMessage.getActionType())
					&& 1 == eventType) {
				// The remote name travels in the "customRemoteName" extra of an implicit intent,
				// so the receiving screen must read that key.
				Intent intent = new Intent("com.egymasters.calvetix.remoteViewer");
				intent.putExtra("customRemoteName", buttonMessage.getActionMessage());
				startActivity(intent);
			}

		}
	}

	public void sendLetter(String letter, byte eventType) {
		keyboardStringBean.state = eventType;
		keyboardStringBean.letter = letter;
		try {
			aioFacade.send(keyboardStringBean);
		} catch (AioIntegrationException e1) {
			e1.printStackTrace();
		}
	}

	private void sendMessageLetters(String message) {
		// Null or empty text is sent as the single token "enter". For example, pressing OK in the
		// prompt with an empty field sends "enter".
		String lettersString = TextUtils.isEmpty(message) ? "enter" : message;
		keyboardStringBean.letter = lettersString;
		// The state is always 1 here: a whole text is sent as one press, with no separate release.
		keyboardStringBean.state = 1;
		try {
			aioFacade.send(keyboardStringBean);
		} catch (AioIntegrationException e1) {
			e1.printStackTrace();
		}
	}

	private void showPromptDialog() {
		AlertDialog.Builder alert = new AlertDialog.Builder(getActivity());

		alert.setTitle(R.string.remote_text_input_title);
		alert.setMessage(getText(R.string.remote_text_input_message) + "\n" + getText(R.string.remote_text_input_message_send_enter));
		// Set an EditText view to get user input
		final EditText input = new EditText(getActivity());
		alert.setView(input);
		alert.setPositiveButton(R.string.global_ok, new DialogInterface.OnClickListener() {

			public void onClick(DialogInterface dialog, int whichButton) {
				String lettersString = input.getText().toString();
				LogUtil.logDebug("devtag", lettersString);
				sendMessageLetters(lettersString);
			}
		});

		alert.setNegativeButton(R.string.global_cancel, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				// Canceled.
			}
		});

		AlertDialog inputTextDialog = alert.create();

		// The input mode is set on the created dialog before show, so the soft keyboard opens
		// together with the dialog.
		inputTextDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
		inputTextDialog.show();
	}

	public void setRemote(CustomRemote2 remote) {
		this.remote = remote;

	}

	public void updateRemote(String oldName, Bitmap thumbnail) throws CalveTixBuisinessException {
		// oldName lets the manager find the stored copy even if the remote was renamed in the
		// editor. The held remote is cleared afterwards, as in createRemote.
		CustomRemoteManager.updateCustomRemote(remote, oldName, thumbnail);
		remote = null;
	}

	public CustomRemote2 createRemoteFromTemplate(String template) {
		return CustomRemoteManager.createRemoteFromTemplate(template);
	}

	public void renderRemote(CustomRemote2 remoteToRender, Canvas canvas, CustomRemoteNormalButton2 selectedButton, int width, int height,
			LruCache<String, Bitmap> thumbnailsCache) {
		customRemoteRenderDelegate.renderRemote(remoteToRender, canvas, selectedButton, width, height, thumbnailsCache);
	}

	public void uploadRemoteToOnlineRemotesGallery(final UploadListener uploadListener) {
		new AsyncTask<Void, Void, CalveTixBuisinessException>() {

			@Override
			protected CalveTixBuisinessException doInBackground(Void... params) {
				// The exception is returned instead of thrown so that onPostExecute can report it
				// to the listener on the main thread.
				try {
					// Reads the field remote when the task runs, so it must already be set and
					// must not be cleared by createRemote or updateRemote in the meantime.
					CustomRemoteManager.uploadRemoteToOnlineRemotesGallery(remote, getActivity());
				} catch (CalveTixBuisinessException e) {
					e.printStackTrace();
					return e;
				}
				return null;
			}

			@Override
			protected void onPostExecute(CalveTixBuisinessException exception) {
				super.onPostExecute(exception);
				if (exception == null) {
					uploadListener.onSuccessUpload();
				} else {
					uploadListener.onFailUpload(exception);
				}
			}

		}.execute();

	}

	public void setParseRemote(ParseObject parseRemote) {
		this.parseRemote = parseRemote;

	}

	public ParseObject getParseRemote() {
		return parseRemote;
	}

	public void downloadRemote() {
		new AsyncTask<Void, Void, Void>() {

			@Override
			protected Void doInBackground(Void... params) {
				// Reads parseRemote in the background thread, so it must be set before this call
				// and not replaced while the task is starting.
				String remoteName = parseRemote.getString("name");
				// The global holds the name of the remote being downloaded. It is reset to null
				// after both the success path and a business failure.
				Global.remoteDownloadInProgress = remoteName;

				try {
					handleNotification(remoteName, "Download started.");
					CustomRemoteManager.downloadRemote(parseRemote);
					handleNotification(remoteName, "Download finished. Press to open remote");
					// The download counter is increased only after a successful download, and
					// saveEventually lets Parse store it later if the network is unavailable now.
					parseRemote.increment("downloads");
					parseRemote.saveEventually();

					// "downloadedOnce" becomes true only on success, since a failure jumps
					// straight to the catch.
					AIOPreferencesManager.saveBoolean(Global.context, "downloadedOnce", true);
				} catch (CalveTixBuisinessException e) {
					handleNotification(remoteName, "Download stopped. Download failed");
				}

				Global.remoteDownloadInProgress = null;

				return null;
			}

		}.execute();
	}

	private void handleNotification(String remoteName, String message) {
		String title = remoteName + " remote";
		
		Intent goToRemoteIntent = HelperUtil.getActivityIntent(Global.context, CustomRemotesNewActivity2.class);
		NotificationCompat.Builder builder = new NotificationCompat.Builder(Global.context);
		// Every notification opens the custom remotes list, whatever stage of the download it
		// reports.
		PendingIntent pending = PendingIntent.getActivity(Global.context, 0, goToRemoteIntent, 0);
		builder.setContentTitle(title)
				.setContentText(message)
				.setSmallIcon(R.drawable.calvetix)
				.setContentIntent(pending)
				.setAutoCancel(true)
				.setDefaults(Notification.DEFAULT_ALL);
		
		// A fresh id from the clock means each stage posts its own notification instead of
		// replacing the previous one. The int cast keeps only the low 32 bits of the time.
		int notificationId = (int) System.currentTimeMillis();
		// Gets an instance of the NotificationManager service
		NotificationManager notificationManager = (NotificationManager) Global.context.getSystemService(Context.NOTIFICATION_SERVICE);
		notificationManager.notify(notificationId, builder.build());

	}

	public boolean sendKeyboardIntegerBean(int keyCode) {
		// Every key is sent with state 1 only, and no release is sent for it.
		keyboardIntegerBean.state = 1;
		switch (keyCode) {
			// Back and Menu return false without sending, so the caller can still handle them;
			// every other key returns true.
			case KeyEvent.KEYCODE_BACK:
				return false;
			case KeyEvent.KEYCODE_MENU:
				return false;
			case KeyEvent.KEYCODE_APOSTROPHE:
				keyboardIntegerBean.letter = KeyEvent.KEYCODE_APOSTROPHE;
				try {
					aioFacade.send(keyboardIntegerBean);
				} catch (AioIntegrationException e1) {
					e1.printStackTrace();
				}
				break;
			// Symbols without their own key are sent as two presses, left shift and then the
			// digit, in that order.
			case KeyEvent.KEYCODE_AT: // sent as shift + 2
				keyboardIntegerBean.letter = KeyEvent.KEYCODE_SHIFT_LEFT;
				try {
					aioFacade.send(keyboardIntegerBean);
				} catch (AioIntegrationException e1) {
					e1.printStackTrace();
				}
				keyboardIntegerBean.letter = KeyEvent.KEYCODE_2;
				try {
					aioFacade.send(keyboardIntegerBean);
				} catch (AioIntegrationException e1) {
					e1.printStackTrace();
				}
				break;
			case KeyEvent.KEYCODE_STAR: // sent as shift + 8
				keyboardIntegerBean.letter = KeyEvent.KEYCODE_SHIFT_LEFT;
				try {
					aioFacade.send(keyboardIntegerBean);
				} catch (AioIntegrationException e1) {
					e1.printStackTrace();
				}
				keyboardIntegerBean.letter = KeyEvent.KEYCODE_8;
				try {
					aioFacade.send(keyboardIntegerBean);
				} catch (AioIntegrationException e1) {
					e1.printStackTrace();
				}
				break;
			case KeyEvent.KEYCODE_POUND: // sent as shift + 3
				keyboardIntegerBean.letter = KeyEvent.KEYCODE_SHIFT_LEFT;
				try {
					aioFacade.send(keyboardIntegerBean);
				} catch (AioIntegrationException e1) {
					e1.printStackTrace();
				}
				keyboardIntegerBean.letter = KeyEvent.KEYCODE_3;
				try {
					aioFacade.send(keyboardIntegerBean);
				} catch (AioIntegrationException e1) {
					e1.printStackTrace();
				}
				break;
			default:
			// The cast keeps only the low 8 bits of the key code. For example, key code 200
			// becomes -56.
			keyboardIntegerBean.letter = (byte) keyCode;
				try {
					aioFacade.send(keyboardIntegerBean);
				} catch (AioIntegrationException e1) {
					e1.printStackTrace();
				}
		}
		return true;
	}

	public void downloadRemote(String remoteObjectId) {
		// Unlike the no-argument downloadRemote, this hands the work to ParseRemoteDownloadService
		// by object id, passed in the "remoteId" extra, and needs an attached activity.
		Intent intent = new Intent(getActivity(), ParseRemoteDownloadService.class);
		intent.putExtra("remoteId", remoteObjectId);
		getActivity().startService(intent);
	}

	public void getRemotesFromParse(String deviceRemoteToLoad, String orderkey, FindCallback<ParseObject> callback, boolean downloadableOnly) {
		ParseQuery<ParseObject> query;

		// "android" matches remotes whose targetOs contains "android". "computer" ORs three
		// queries for windows, linux and mac, and any other value applies no target filter.
		if ("android".equals(deviceRemoteToLoad)) {
			query = ParseQuery.getQuery("Remote");
			query.whereContains("targetOs", "android");
		} else if ("computer".equals(deviceRemoteToLoad)) {

			ParseQuery<ParseObject> windowsQuery = ParseQuery.getQuery("Remote");
			windowsQuery.whereContains("targetOs", "windows");

			ParseQuery<ParseObject> linuxQuery = ParseQuery.getQuery("Remote");
			linuxQuery.whereContains("targetOs", "linux");

			ParseQuery<ParseObject> macQuery = ParseQuery.getQuery("Remote");
			macQuery.whereContains("targetOs", "mac");

			List<ParseQuery<ParseObject>> queries = new ArrayList<ParseQuery<ParseObject>>();
			queries.add(windowsQuery);
			queries.add(linuxQuery);
			queries.add(macQuery);

			query = ParseQuery.or(queries);
		} else {
			query = ParseQuery.getQuery("Remote");
		}
		// Only "name" sorts ascending. Any other key sorts descending, so counts such as
		// "downloads" list highest first.
		if ("name".equals(orderkey)) {
			query.orderByAscending(orderkey);
		} else {
			query.orderByDescending(orderkey);
		}

		if (downloadableOnly) {
			query.whereEqualTo("downloadable", true);
		}

		// Entries without a preview image file are always excluded, whatever the other filters
		// are.
		query.whereExists("previewImageFile");
		// With CACHE_ELSE_NETWORK a cached result no older than the resource's max age is used,
		// and the network is queried only when there is none.
		query.setCachePolicy(ParseQuery.CachePolicy.CACHE_ELSE_NETWORK);
		int parseMaxCacheAge = getResources().getInteger(R.integer.parseMaxCacheAge);
		query.setMaxCacheAge(parseMaxCacheAge);

		// The query runs off the main thread, and the caller's callback receives the matching
		// objects or the error.
		query.findInBackground(callback);
	}

}
