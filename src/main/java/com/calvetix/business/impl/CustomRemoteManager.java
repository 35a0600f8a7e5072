/*
 * Stores user-designed on-screen remotes in a local ORMLite database and on external storage, and
 * moves them to and from a Parse backend. A remote owns buttons, each button owns named events,
 * and each event owns messages. Save paths create rows parent first (remote, button, event,
 * message) so each child can point at a stored parent, and delete paths remove rows child first.
 * Locally a button's click message or joystick direction map lives in transient fields, which
 * addCustomRemote expands into event and message rows and getCustomRemote rebuilds when reading
 * back. Images sit in a folder named after the remote, so renaming a remote also renames that
 * folder, while uploads and downloads walk the same remote, button, event, message chain through
 * Parse pointers.
 */
package com.calvetix.business.impl;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Environment;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import com.calvetix.AioApplication;
import com.calvetix.common.Global;
import com.calvetix.common.bean2.CustomRemote2;
import com.calvetix.common.bean2.CustomRemoteButton2;
import com.calvetix.common.bean2.CustomRemoteButtonEvent;
import com.calvetix.common.bean2.CustomRemoteButtonMessage;
import com.calvetix.common.bean2.CustomRemoteNormalButton2;
import com.calvetix.common.exception.CalveTixBuisinessException;
import com.calvetix.common.util.AIOPreferencesManager;
import com.calvetix.common.util.LogUtil;
import com.calvetix.common.util.ParseRemoteDownloadService;
import com.cytario.R;
import com.j256.ormlite.dao.CloseableIterator;
import com.parse.ParseException;
import com.parse.ParseFile;
import com.parse.ParseObject;
import com.parse.ParseQuery;
import com.parse.ParseUser;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.sql.SQLException;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.apache.commons.io.FileUtils;

/**
 * Every member is static and the class has no fields of its own; state lives in the ORMLite tables
 * reached through Global.getDataBaseHelper(), in files under Global.context's external files
 * directory, and on the Parse server.
 */
public class CustomRemoteManager {

  /**
   * Saves a new remote and its whole tree in one pass and returns true, or throws. The remote's
   * name is its database id and also names its image folder, so a taken name throws code 1 before
   * any file or row is written. After the remote row, each button in the in-memory button list is
   * created, followed by one event and one message per click message or joystick direction. A
   * failure midway throws code 2 and leaves the rows already created in place.
   */
  public static boolean addCustomRemote(CustomRemote2 remote, Bitmap previewImage) throws CalveTixBuisinessException {

    // exists looks the name up as a primary key; if that query fails it throws code 3 instead of
    // returning, and that exception leaves this method too.
    if (exists(remote.getName())) {
      throw new CalveTixBuisinessException(1);
    } else {
      // save the images out
      if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {

        // insert preview image bitmap
        File previewImageFilePath =
            new File(Global.context.getExternalFilesDir(null), "custom_remotes_res/" + remote.getName());
        // The preview is written only while external storage is mounted; otherwise the remote is
        // saved with no new preview path. mkdirs also creates the custom_remotes_res parent on the
        // first save, and its result is not checked, so a failure only shows up when the stream
        // below cannot be opened.
        if (!previewImageFilePath.exists()) {
          previewImageFilePath.mkdirs();
        }
        // try-with-resources closes the stream even when compress throws. If the folder could not
        // be made, opening fails with FileNotFoundException, an IOException, which is only printed
        // before the database work goes on.
        try (OutputStream fOut =
              new FileOutputStream(previewImageFilePath + "/preview.jpg")) {
          // JPEG at quality 95, unlike the PNG written by saveBitmapToFile. A null previewImage is
          // not caught here, because only IOException is handled, so the NullPointerException
          // leaves the method before any row is created.
          previewImage.compress(Bitmap.CompressFormat.JPEG, 95, fOut);
          // The path is recorded only after compress returns, so when the stream cannot be opened
          // the remote keeps whatever preview path it had. The fixed name preview.jpg means a
          // later save of the same remote overwrites the file in place.
          remote.setPreviewImagePath(previewImageFilePath + "/preview.jpg");
        } catch (IOException e) {
          e.printStackTrace();
        }

      }

      try {
        // The remote row goes first because each button row stores a foreign reference to it.
        // create inserts a new row, so a name that already has a row makes it throw SQLException,
        // reported as code 2.
        Global.getDataBaseHelper().getCustomRemoteDao().create(remote);

        // save the remote components
        if (remote.getCustomButtonsList() != null && remote.getCustomButtonsList().size() > 0) {
          // Buttons come from the in-memory list that the editor, a template or getCustomRemote
          // filled, not from the database collection; a null or empty list stores a remote with no
          // buttons.
          for (CustomRemoteNormalButton2 button : remote.getCustomButtonsList()) {

            // The back-reference is set before create so the button row's foreign column holds
            // this remote's id, which is its name.
            button.setRemote(remote);
            Global.getDataBaseHelper().getCustomRemoteNormalButtonDao().create(button);

            // A click message wins over a joystick map: a button that has both is stored with only
            // its onClick event. A button with neither, such as the template mouse pad, is stored
            // with no events at all.
            if (button.getOnClickMessage() != null) {
              // create a new default event that has the name "onClick"
              CustomRemoteButtonEvent event = new CustomRemoteButtonEvent();
              // Event first, then message, so that when the message row is created its event
              // reference points at an event that is already stored.
              event.setButton(button);
              event.setName("onClick");
              Global.getDataBaseHelper().getCustomRemoteButtonEventDao().create(event);

              // create the on click event message
              CustomRemoteButtonMessage clickMessage = button.getOnClickMessage();
              // The button's own message object is linked and stored, so after this call that same
              // instance carries the event link.
              clickMessage.setEvent(event);
              Global.getDataBaseHelper().getCustomRemoteButtonMessageDao().create(clickMessage);
            } else if (button.getJoystickMessagesMap() != null && button.getJoystickMessagesMap().size() > 0) { // if
                                                                                                                 // it's
                                                                                                                 // a
                                                                                                                 // joystick
                                                                                                                 // type
              for (String key : button.getJoystickMessagesMap().keySet()) {
                // Each direction key becomes one event named after the key and holding that key's
                // message. For the GamePad template the map has up, down, left and right, so four
                // events with one message each are created, in HashMap iteration order rather than
                // insertion order.
                CustomRemoteButtonMessage arrowMessage = button.getJoystickMessagesMap().get(key);

                // create a new default event that has the name of the commented key (...for example: "up")
                CustomRemoteButtonEvent event = new CustomRemoteButtonEvent();
                event.setButton(button);
                event.setName(key);
                Global.getDataBaseHelper().getCustomRemoteButtonEventDao().create(event);

                // create the event message
                arrowMessage.setEvent(event);
                Global.getDataBaseHelper().getCustomRemoteButtonMessageDao().create(arrowMessage);
              }
            }
          }
        }

        return true;
      } catch (SQLException e) {
        // Code 2 reports any database failure while saving. The rows created before the failure
        // are not rolled back, and the preview file stays on disk.
        throw new CalveTixBuisinessException(2);
      }
    }
  }

  /**
   * Removes every stored button of a remote together with its events and messages, deepest first:
   * messages, then their event, then the button. The remote row and the image folder are left
   * alone; removeCustomRemote deletes the remote next, and updateCustomRemote re-creates the
   * buttons. Any database failure is printed and rethrown as code 6, after whatever deletions
   * already ran.
   */
  private static void deleteRemoteComponents(CustomRemote2 remote) throws CalveTixBuisinessException {

    try {
      // delete the remote components if existed (normal buttons and their
      // events and their messages)
      if (remote.getCustomButtons() != null && remote.getCustomButtons().size() > 0) {
        // Each closeable iterator holds an open database cursor, so every loop here closes its
        // iterator in a finally block, even when a delete throws.
        CloseableIterator<CustomRemoteNormalButton2> remoteButtonsclosableIterator =
            remote.getCustomButtons().closeableIterator();
        try {
          while (remoteButtonsclosableIterator.hasNext()) {
            CustomRemoteNormalButton2 remoteButton = remoteButtonsclosableIterator.next();
            if (remoteButton.getEvents() != null && remoteButton.getEvents().size() > 0) {
              CloseableIterator<CustomRemoteButtonEvent> eventsclosableIterator =
                  remoteButton.getEvents().closeableIterator();
              try {
                while (eventsclosableIterator.hasNext()) {
                  CustomRemoteButtonEvent remoteButtonEvent = eventsclosableIterator.next();
                  if (remoteButtonEvent.getEventMessages() != null && remoteButtonEvent.getEventMessages().size() > 0) {
                    CloseableIterator<CustomRemoteButtonMessage> eventMessagesIterator =
                        remoteButtonEvent.getEventMessages().closeableIterator();
                    try {
                      while (eventMessagesIterator.hasNext()) {
                        CustomRemoteButtonMessage remoteButtonMessage = eventMessagesIterator.next();
                        // Messages are deleted before their event so no message row is left
                        // pointing at an event that is gone.
                        Global.getDataBaseHelper().getCustomRemoteButtonMessageDao().delete(remoteButtonMessage);
                      }
                    } finally {
                      eventMessagesIterator.close();
                    }
                  }
                  // The event is deleted after its messages, and also when it had none, so empty
                  // events are removed as well.
                  Global.getDataBaseHelper().getCustomRemoteButtonEventDao().delete(remoteButtonEvent);
                }
              } finally {
                eventsclosableIterator.close();
              }
            }
            // The button row is deleted last in its branch, after all its events; a button without
            // events is deleted straight away.
            Global.getDataBaseHelper().getCustomRemoteNormalButtonDao().delete(remoteButton);
          }
        } finally {
          remoteButtonsclosableIterator.close();
        }
      }
    } catch (SQLException e) {
      e.printStackTrace();
      throw new CalveTixBuisinessException(6);
    }
  }

  /**
   * The remote's name is its primary key, so idExists answers whether any stored remote already
   * uses that name. A failed query is printed and turned into code 3.
   */
  public static boolean exists(String customName) throws CalveTixBuisinessException {
    try {
      return Global.getDataBaseHelper().getCustomRemoteDao().idExists(customName);
    } catch (SQLException e) {
      e.printStackTrace();
      throw new CalveTixBuisinessException(3);
    }
  }

  /**
   * Copies the list from getAllCustomRemotes into an array in the same reversed order. Callers get
   * null, not an empty array, both when there are no remotes and when the query failed, so a null
   * check is needed before use.
   */
  public static CustomRemote2[] getAllCustomRemoteArray() {
    List<CustomRemote2> allCustomRemotesList = getAllCustomRemotes();
    CustomRemote2[] allCustomRemotesArray;
    if (allCustomRemotesList != null && allCustomRemotesList.size() > 0) {
      allCustomRemotesArray = new CustomRemote2[allCustomRemotesList.size()];
      for (int i = 0; i < allCustomRemotesList.size(); i++) {
        allCustomRemotesArray[i] = allCustomRemotesList.get(i);
      }
    } else {
      allCustomRemotesArray = null;
    }
    return allCustomRemotesArray;
  }

  /**
   * Reads every remote row and reverses the list in place, so the row the database returned last
   * comes first: rows A, B, C come back as C, B, A. Only the remote rows are loaded, not the
   * transient button fields that getCustomRemote fills. A database error is printed and null is
   * returned, the same result as when the query itself yields null.
   */
  public static List<CustomRemote2> getAllCustomRemotes() {

    List<CustomRemote2> allRemotes = null;
    try {
      allRemotes = Global.getDataBaseHelper().getCustomRemoteDao().queryForAll();
      if (allRemotes != null && allRemotes.size() > 0) {
        Collections.reverse(allRemotes);
      }
    } catch (SQLException e) {
      e.printStackTrace();
    }

    return allRemotes;
  }

  /**
   * Loads one remote by name and fills the fields the editor works with: the in-memory button
   * list, each normal button's click message and each joystick's direction map. An unknown name
   * gives null from queryForId, which loadInternalUseProperties skips, so null is returned. A
   * database error is printed and thrown as code 7.
   */
  public static CustomRemote2 getCustomRemote(String customRemoteName) throws CalveTixBuisinessException {
    try {
      CustomRemote2 customRemote =
          Global.getDataBaseHelper().getCustomRemoteDao().queryForId(customRemoteName);
      loadInternalUseProperties(customRemote);
      return customRemote;
    } catch (SQLException e) {
      e.printStackTrace();
      throw new CalveTixBuisinessException(7);
    }
  }

  /**
   * Rebuilds a joystick's direction map from its stored events, keyed by event name with that
   * event's message as the value, so a saved GamePad joystick comes back with up, down, left and
   * right. An event with several messages keeps the last one iterated, and events with no message
   * add no key. When the button has no events the map is not touched.
   */
  private static void loadArrowsOnClickMessages(CustomRemoteNormalButton2 remoteButton) throws SQLException {
    if (remoteButton.getEvents() != null && remoteButton.getEvents().size() > 0) {
      Map<String, CustomRemoteButtonMessage> arrowsMap = new HashMap<String, CustomRemoteButtonMessage>();
      // Both iterators are closed in finally blocks so their cursors are released even when a read
      // throws; the SQLException itself is passed on to the caller.
      CloseableIterator<CustomRemoteButtonEvent> eventsclosableIterator = remoteButton.getEvents().closeableIterator();
      try {
        while (eventsclosableIterator.hasNext()) {
          CustomRemoteButtonEvent event = eventsclosableIterator.next();
          if (event.getEventMessages() != null && event.getEventMessages().size() > 0) {
            CloseableIterator<CustomRemoteButtonMessage> eventMessagesIterator =
                event.getEventMessages().closeableIterator();
            try {
              while (eventMessagesIterator.hasNext()) {
                CustomRemoteButtonMessage eventMessage = eventMessagesIterator.next();
                // add it to the map with the event name as the key
                arrowsMap.put(event.getName(), eventMessage);
              }
            } finally {
              eventMessagesIterator.close();
            }
          }
        }
      } finally {
        eventsclosableIterator.close();
      }

      remoteButton.setJoystickMessagesMap(arrowsMap);
    }
  }

  /**
   * Copies stored buttons from the database collection into the in-memory button list and rebuilds
   * each one's transient message fields according to its type. The list is appended to without
   * being cleared first. Buttons of any other type, such as mousePad, are listed without loading
   * messages.
   */
  private static void loadInternalUseProperties(CustomRemote2 customRemote) throws SQLException {

    if (customRemote != null && customRemote.getCustomButtons() != null && customRemote.getCustomButtons().size() > 0) {
      CloseableIterator<CustomRemoteNormalButton2> remoteButtonsclosableIterator =
          customRemote.getCustomButtons().closeableIterator();
      try {
        while (remoteButtonsclosableIterator.hasNext()) {
          CustomRemoteNormalButton2 remoteButton = remoteButtonsclosableIterator.next();
          customRemote.getCustomButtonsList().add(remoteButton);
          // The type strings must match the ones set by createRemoteFromTemplate and stored with
          // each button; normalButton gets one click message, joystick gets the direction map.
          if ("normalButton".equals(remoteButton.getType())) {
            loadOnClickMessage(remoteButton);
          } else if ("joystick".equals(remoteButton.getType())) {
            loadArrowsOnClickMessages(remoteButton);
          }
        }
      } finally {
        remoteButtonsclosableIterator.close();
      }
    }
  }

  /**
   * Sets the button's click message from its stored events without looking at event names. Every
   * message found replaces the one before, so with one onClick event holding one message, as
   * addCustomRemote stores it, that message is the result; with more, the last one iterated
   * remains. A button with no events keeps whatever click message it had.
   */
  private static void loadOnClickMessage(CustomRemoteNormalButton2 remoteButton) throws SQLException {
    if (remoteButton.getEvents() != null && remoteButton.getEvents().size() > 0) {
      CloseableIterator<CustomRemoteButtonEvent> eventsclosableIterator = remoteButton.getEvents().closeableIterator();
      try {
        while (eventsclosableIterator.hasNext()) {
          CustomRemoteButtonEvent event = eventsclosableIterator.next();
          if (event.getEventMessages() != null && event.getEventMessages().size() > 0) {
            CloseableIterator<CustomRemoteButtonMessage> eventMessagesclosableIterator =
                event.getEventMessages().closeableIterator();
            try {
              while (eventMessagesclosableIterator.hasNext()) {
                CustomRemoteButtonMessage eventMessage = eventMessagesclosableIterator.next();
                remoteButton.setOnClickMessage(eventMessage);
              }
            } finally {
              eventMessagesclosableIterator.close();
            }
          }
        }
      } finally {
        eventsclosableIterator.close();
      }
    }
  }

  /**
   * Deletes a stored remote in three steps: its buttons, events and messages, then the remote row,
   * then its image folder. A failure in the first step throws code 6 before the remote row is
   * touched, while a failure deleting the row returns false instead of throwing. The folder is
   * removed only while external storage is mounted and is found by the remote's current name.
   */
  public static boolean removeCustomRemote(CustomRemote2 remote, Context context) throws CalveTixBuisinessException {
    boolean isRemoveSucceeded;

    deleteRemoteComponents(remote);

    try {

      // delete matches by the object's id, its name, so the object only needs the right name to
      // remove the stored row.
      Global.getDataBaseHelper().getCustomRemoteDao().delete(remote);

      // also remove the remote images folder from SD card from the folder that
      // has the name of the remote
      if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
        File file = new File(context.getExternalFilesDir(null), "custom_remotes_res/" + remote.getName());
        if (file.exists()) {
          // list() returns null when the path is not a directory or cannot be read, which skips
          // straight to deleting the path itself. Only entries directly inside are deleted, and no
          // File.delete result is checked, so the method still returns true if a file or the
          // folder stays behind.
          if (file.list() != null && file.list().length > 0) {
            File[] children = file.listFiles();
            for (File child : children) {
              child.delete();
            }
          }
          file.delete();
        }
      }

      isRemoveSucceeded = true;
    } catch (SQLException e) {
      e.printStackTrace();
      isRemoveSucceeded = false;
    }

    return isRemoveSucceeded;
  }

  /**
   * PNG is lossless, so the quality value of 100 has no effect on the output. Any failure,
   * including a null bitmap, is only printed, so callers cannot tell whether the file was written.
   * The stream is closed in either case.
   */
  private static void saveBitmapToFile(Bitmap bitmap, File outFile) {
    try (OutputStream fOut = new FileOutputStream(outFile)) {
      // FileOutputStream truncates an existing file, so writing a template or downloaded image
      // again overwrites it in place.
      bitmap.compress(Bitmap.CompressFormat.PNG, 100, fOut);
      fOut.flush();
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  /**
   * Builds baseDir/childPath and checks, on canonical paths with dot segments and symbolic links
   * resolved, that the result is baseDir itself or lies under it; anything else, or a path that
   * cannot be made canonical, throws code 15. The separator is appended before startsWith so a
   * sibling such as custom_remotes_res2 does not count as inside custom_remotes_res. A child of
   * ../x resolves outside and is rejected, while an empty child equals the base and passes. The
   * returned File is the one before canonicalisation.
   */
  private static File resolveInside(File baseDir, String childPath) throws CalveTixBuisinessException {
    File file = new File(baseDir, childPath);
    try {
      String basePath = baseDir.getCanonicalPath();
      String filePath = file.getCanonicalPath();
      if (!filePath.equals(basePath) && !filePath.startsWith(basePath + File.separator)) {
        throw new CalveTixBuisinessException(15);
      }
    } catch (IOException e) {
      throw new CalveTixBuisinessException(15);
    }
    return file;
  }

  /**
   * Copies position and size from a map whose values must be Float objects; a Double or Integer
   * under one of these keys fails the cast with ClassCastException. The keys x, y, width and
   * height are the same names the uploads use for buttons.
   */
  private static void setButtonGeneralPropertiesFromMap(CustomRemoteButton2 remoteButton, Map tempMap) {
    remoteButton.setX((Float) tempMap.get("x"));
    remoteButton.setY((Float) tempMap.get("y"));
    remoteButton.setWidth((Float) tempMap.get("width"));
    remoteButton.setHeight((Float) tempMap.get("height"));
  }

  /**
   * Stores an onClick event for an already stored button and then a message built from the map.
   * The four modifier flags are cast straight to Boolean, while isCommandPressed is optional and
   * stays at the message's default when absent. The action type is chosen by substring: mouseLeft
   * contains mouse and becomes a mouse action, space becomes keyboard, and the test is
   * case-sensitive. An SQLException ends the method with no sign to the caller, possibly after the
   * event row was created.
   */
  private static void setButtonRemoteMessagesFromMap(CustomRemoteNormalButton2 remoteButton, Map tempMap) {
    CustomRemoteButtonMessage buttonMessage = null;

    // create a new default event that has the name "onClick"
    CustomRemoteButtonEvent event = new CustomRemoteButtonEvent();
    event.setName("onClick");
    event.setButton(remoteButton);
    try {
      Global.getDataBaseHelper().getCustomRemoteButtonEventDao().create(event);

      // create the event message
      buttonMessage = new CustomRemoteButtonMessage();
      buttonMessage.setAltPressed((Boolean) tempMap.get("isAltPressed"));
      buttonMessage.setControlPressed((Boolean) tempMap.get("isControlPressed"));
      buttonMessage.setShiftPressed((Boolean) tempMap.get("isShiftPressed"));
      buttonMessage.setWinPressed((Boolean) tempMap.get("isWinPressed"));
      if (tempMap.get("isCommandPressed") != null) {
        buttonMessage.setCommandPressed((Boolean) tempMap.get("isCommandPressed"));
      }
      String remoteMessage = (String) tempMap.get("remoteMessage");
      buttonMessage.setActionMessage(remoteMessage);
      if (remoteMessage.contains("mouse")) {
        buttonMessage.setActionType("mouse");
      } else {
        buttonMessage.setActionType("keyboard");
      }
      buttonMessage.setEvent(event);
      Global.getDataBaseHelper().getCustomRemoteButtonMessageDao().create(buttonMessage);

    } catch (SQLException e) {

    }
  }

  /**
   * Rewrites a remote whose name has not changed: deletes its stored buttons, events and messages,
   * overwrites preview.jpg, updates the remote row, then creates the buttons again from the
   * in-memory list exactly as addCustomRemote does. Since components are deleted and recreated
   * rather than compared, the in-memory list must hold every button that should remain. A database
   * failure in the update or recreation throws code 5, after the deletion has already happened.
   */
  private static boolean updateCustomRemote(CustomRemote2 remote, Bitmap previewImage) throws CalveTixBuisinessException {

    // Runs before the preview write and the row update, so a failure here (code 6) leaves the
    // preview file and the remote row unchanged, though some components may already be gone.
    deleteRemoteComponents(remote);

    // save the images out
    if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {

      // insert preview image bitmap
      File previewImageFilePath =
          new File(Global.context.getExternalFilesDir(null), "custom_remotes_res/" + remote.getName());
      if (!previewImageFilePath.exists()) {
        previewImageFilePath.mkdirs();
      }
      try (OutputStream fOut =
            new FileOutputStream(previewImageFilePath + "/preview.jpg")) {
        // Same JPEG quality 95 and fixed preview.jpg name as addCustomRemote, so the previous
        // preview file is overwritten.
        previewImage.compress(Bitmap.CompressFormat.JPEG, 95, fOut);
        remote.setPreviewImagePath(previewImageFilePath + "/preview.jpg");
      } catch (IOException e) {
        e.printStackTrace();
      }

    }

    try {
      // update writes the remote's columns to the row with the same id, which matches only because
      // the name is unchanged or was already moved by updateId in the public overload.
      Global.getDataBaseHelper().getCustomRemoteDao().update(remote);

      // save the remote components
      if (remote.getCustomButtonsList() != null && remote.getCustomButtonsList().size() > 0) {
        for (CustomRemoteNormalButton2 button : remote.getCustomButtonsList()) {

          button.setRemote(remote);
          // Buttons are inserted again as new rows, which is why deleteRemoteComponents had to
          // clear the stored ones first.
          Global.getDataBaseHelper().getCustomRemoteNormalButtonDao().create(button);

          if (button.getOnClickMessage() != null) {
            // create a new default event that has the name "onClick"
            CustomRemoteButtonEvent event = new CustomRemoteButtonEvent();
            event.setButton(button);
            event.setName("onClick");
            Global.getDataBaseHelper().getCustomRemoteButtonEventDao().create(event);

            // create the on click event message
            CustomRemoteButtonMessage clickMessage = button.getOnClickMessage();
            clickMessage.setEvent(event);
            Global.getDataBaseHelper().getCustomRemoteButtonMessageDao().create(clickMessage);
          } else if (button.getJoystickMessagesMap() != null && button.getJoystickMessagesMap().size() > 0) { // if
                                                                                                               // it's
                                                                                                               // a
                                                                                                               // joystick
                                                                                                               // type
            for (String key : button.getJoystickMessagesMap().keySet()) {
              CustomRemoteButtonMessage arrowMessage = button.getJoystickMessagesMap().get(key);

              // create a new default event that has the name of the commented key (...for example: "up")
              CustomRemoteButtonEvent event = new CustomRemoteButtonEvent();
              event.setButton(button);
              event.setName(key);
              Global.getDataBaseHelper().getCustomRemoteButtonEventDao().create(event);

              // create the event message
              arrowMessage.setEvent(event);
              Global.getDataBaseHelper().getCustomRemoteButtonMessageDao().create(arrowMessage);
            }
          }
        }
      }

      return true;
    } catch (SQLException e) {
      e.printStackTrace();
      throw new CalveTixBuisinessException(5);
    }
  }

  /**
   * Saves edits to a remote and renames it first when the name changed. With an unchanged name it
   * goes straight to the private update. Otherwise a taken new name throws code 1; if it is free,
   * the row's id is changed, the image folder is renamed to match, and the private update then
   * writes the preview and components into the renamed folder. Renaming Desk to Living moves
   * custom_remotes_res/Desk to custom_remotes_res/Living before preview.jpg is written there.
   */
  public static boolean updateCustomRemote(CustomRemote2 remote, String newRemoteName, Bitmap previewImage)
      throws CalveTixBuisinessException {

    // equals is case-sensitive, so a change only in letter case takes the rename path with its
    // exists check.
    if (remote.getName().equals(newRemoteName)) {
      // use the update method because the name of the remote hasn't changed
      // so no need to change images folder name as well
      return updateCustomRemote(remote, previewImage);
    } else {
      // give the remote the new name (make sure the new name isn't
      // already exists).
      if (exists(newRemoteName)) {
        throw new CalveTixBuisinessException(1);
      } else {

        try {
          String oldName = remote.getName();

          // updateId changes the stored primary key and also sets the new id on the object, so
          // remote.getName() returns the new name from here on; the folder paths below rely on
          // that.
          Global.getDataBaseHelper().getCustomRemoteDao().updateId(remote, newRemoteName);

          // update the old images folder name with the new given one on the SD
          // card
          if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            File oldImagesDirectory =
                new File(Global.context.getExternalFilesDir(null), "custom_remotes_res/" + oldName);
            File newImagesDirectory =
                new File(Global.context.getExternalFilesDir(null), "custom_remotes_res/" + remote.getName());
            // The folder is renamed only if it exists, and renameTo's result is not checked; if
            // the rename fails, the old folder stays and the private update creates a new one
            // under the new name.
            if (oldImagesDirectory.exists()) {
              oldImagesDirectory.renameTo(newImagesDirectory);
            }
          }

        } catch (SQLException e) {
          e.printStackTrace();
          // Code 4 covers a failed id change; the folder rename comes after updateId, so it is
          // skipped in that case.
          throw new CalveTixBuisinessException(4);
        }
      }

      return updateCustomRemote(remote, previewImage);
    }
  }

  /**
   * Builds an unsaved remote from a named template and returns null for any id other than
   * MousePad, GamePad, androidGamePad and MediaPlayer, null included. Nothing is written to the
   * database: buttons go into the in-memory list with click messages or a joystick map, which
   * addCustomRemote later turns into events and messages. Template images are copied from drawable
   * resources into a folder under custom_remotes_templates_res only when that folder is missing.
   */
  public static CustomRemote2 createRemoteFromTemplate(String templateId) {

    CustomRemote2 templateRemote = null;
    if ("MousePad".equals(templateId)) {

      // mouse pad
      templateRemote = new CustomRemote2();

      File imagesDir =
          new File(Global.context.getExternalFilesDir(null), "custom_remotes_templates_res/mouse_pad");
      File backgroundImage = new File(imagesDir, "bg_pad_area_1.png");
      File leftClickImage = new File(imagesDir, "mouse_left.png");
      File rightClickImage = new File(imagesDir, "mouse_right.png");
      // Images are written only when the folder does not exist yet, so a folder that exists but
      // lost a file is not refilled, and the buttons still get that file's path. saveBitmapToFile
      // only prints failures, so a failed copy goes unnoticed here.
      if (!imagesDir.exists()) {
        // create the dir
        imagesDir.mkdirs();

        // create the files
        saveBitmapToFile(BitmapFactory.decodeResource(Global.context.getResources(), R.drawable.bg_pad_area_1), backgroundImage);
        saveBitmapToFile(BitmapFactory.decodeResource(Global.context.getResources(), R.drawable.mouse_left), leftClickImage);
        saveBitmapToFile(BitmapFactory.decodeResource(Global.context.getResources(), R.drawable.mouse_right), rightClickImage);
      }

      // mouse pad
      CustomRemoteNormalButton2 mousePadButton = new CustomRemoteNormalButton2();
      mousePadButton.setBackgroundImagePath(backgroundImage.getAbsolutePath());
      // mousePad is neither normalButton nor joystick, so no message is attached now and
      // loadInternalUseProperties loads none for it later.
      mousePadButton.setType("mousePad");
      // All positions and sizes here are below 1: the pad runs from x 0.0104 to 0.0104 + 0.9792 =
      // 0.9896 and from y 0.0072 to 0.8043, and the two click buttons below it span the same x
      // range with a gap of about 0.0208 between them.
      mousePadButton.setX(0.010416667F);
      mousePadButton.setY(0.007246377F);
      mousePadButton.setWidth(0.9791667F);
      mousePadButton.setHeight(0.79710144F);
      templateRemote.getCustomButtonsList().add(mousePadButton);

      // left
      CustomRemoteNormalButton2 leftClickButton = new CustomRemoteNormalButton2();
      leftClickButton.setBackgroundImagePath(leftClickImage.getAbsolutePath());
      leftClickButton.setType("normalButton");
      leftClickButton.setX(0.010416667F);
      leftClickButton.setY(0.8115942F);
      leftClickButton.setWidth(0.47916666F);
      leftClickButton.setHeight(0.17391305F);
      CustomRemoteButtonMessage mouseLeftMessage = new CustomRemoteButtonMessage();
      // The action type and name are set on the message directly; addCustomRemote stores this
      // message under an event named onClick.
      mouseLeftMessage.setActionType("mouse");
      mouseLeftMessage.setActionMessage("mouseLeft");
      leftClickButton.setOnClickMessage(mouseLeftMessage);
      templateRemote.getCustomButtonsList().add(leftClickButton);

      // right
      CustomRemoteNormalButton2 rightClickButton = new CustomRemoteNormalButton2();
      rightClickButton.setBackgroundImagePath(rightClickImage.getAbsolutePath());
      rightClickButton.setType("normalButton");
      rightClickButton.setX(0.5104167F);
      rightClickButton.setY(0.8115942F);
      rightClickButton.setWidth(0.47916666F);
      rightClickButton.setHeight(0.17391305F);
      CustomRemoteButtonMessage mouseRightMessage = new CustomRemoteButtonMessage();
      mouseRightMessage.setActionType("mouse");
      mouseRightMessage.setActionMessage("mouseRight");
      rightClickButton.setOnClickMessage(mouseRightMessage);
      templateRemote.getCustomButtonsList().add(rightClickButton);

      // Orientation and target OS are set here, so the upload defaults for empty values do not
      // apply to this template.
      templateRemote.setOrientation("portrait");
      templateRemote.setTargetOs("windows");

    } else if ("GamePad".equals(templateId)) {

      templateRemote = new CustomRemote2();

      File imagesDir =
          new File(Global.context.getExternalFilesDir(null), "custom_remotes_templates_res/game_pad");
      // GamePad and androidGamePad share the game_pad folder and its two files, so whichever
      // template runs first writes them for both.
      File dPadImage = new File(imagesDir, "gamepad54.png");
      File buttonImage = new File(imagesDir, "button999.png");
      if (!imagesDir.exists()) {
        // create the dir
        imagesDir.mkdirs();

        // create the files
        saveBitmapToFile(BitmapFactory.decodeResource(Global.context.getResources(), R.drawable.gamepad54), dPadImage);

        saveBitmapToFile(BitmapFactory.decodeResource(Global.context.getResources(), R.drawable.button999), buttonImage);
      }

      // A
      CustomRemoteNormalButton2 buttonA = new CustomRemoteNormalButton2();
      // One image file is the background for all four round buttons of this template.
      buttonA.setBackgroundImagePath(buttonImage.getAbsolutePath());
      buttonA.setType("normalButton");
      // A and B share y, width and height; A sits at x 0.818 and ends at 0.974, B sits at 0.645
      // and ends at 0.802, so B is to the left of A.
      buttonA.setX(0.8179687F);
      buttonA.setY(0.35632184F);
      buttonA.setWidth(0.15625F);
      buttonA.setHeight(0.28735632F);
      CustomRemoteButtonMessage aButtonMessage = new CustomRemoteButtonMessage();
      aButtonMessage.setActionType("keyboard");
      aButtonMessage.setActionMessage("space");
      buttonA.setOnClickMessage(aButtonMessage);
      templateRemote.getCustomButtonsList().add(buttonA);

      // B or Jump
      CustomRemoteNormalButton2 buttonBOrJumpBtn = new CustomRemoteNormalButton2();
      buttonBOrJumpBtn.setBackgroundImagePath(buttonImage.getAbsolutePath());
      buttonBOrJumpBtn.setType("normalButton");
      buttonBOrJumpBtn.setX(0.6453125F);
      buttonBOrJumpBtn.setY(0.35632184F);
      buttonBOrJumpBtn.setWidth(0.15625F);
      buttonBOrJumpBtn.setHeight(0.28735632F);
      CustomRemoteButtonMessage bButtonMessage = new CustomRemoteButtonMessage();
      bButtonMessage.setActionType("keyboard");
      bButtonMessage.setActionMessage("a");
      buttonBOrJumpBtn.setOnClickMessage(bButtonMessage);
      templateRemote.getCustomButtonsList().add(buttonBOrJumpBtn);

      // Back
      CustomRemoteNormalButton2 buttonBack = new CustomRemoteNormalButton2();
      buttonBack.setBackgroundImagePath(buttonImage.getAbsolutePath());
      buttonBack.setType("normalButton");
      buttonBack.setX(0.4365549F);
      buttonBack.setY(0.13074712F);
      buttonBack.setWidth(0.13001516F);
      buttonBack.setHeight(0.14367816F);
      CustomRemoteButtonMessage backButtonMessage = new CustomRemoteButtonMessage();
      backButtonMessage.setActionType("keyboard");
      backButtonMessage.setActionMessage("esc");
      buttonBack.setOnClickMessage(backButtonMessage);
      // Only these two buttons get a title; uploads send a title only when it is non-empty.
      buttonBack.setTitle("Esc");
      templateRemote.getCustomButtonsList().add(buttonBack);

      // Start
      CustomRemoteNormalButton2 buttonStart = new CustomRemoteNormalButton2();
      buttonStart.setBackgroundImagePath(buttonImage.getAbsolutePath());
      buttonStart.setType("normalButton");
      buttonStart.setX(0.57014865F);
      buttonStart.setY(0.12068965F);
      buttonStart.setWidth(0.13001516F);
      buttonStart.setHeight(0.14367816F);
      CustomRemoteButtonMessage startButtonMessage = new CustomRemoteButtonMessage();
      startButtonMessage.setActionType("keyboard");
      startButtonMessage.setActionMessage("enter");
      buttonStart.setOnClickMessage(startButtonMessage);
      buttonStart.setTitle("Enter");
      templateRemote.getCustomButtonsList().add(buttonStart);

      // D-pad Arrows
      CustomRemoteNormalButton2 buttonArrows = new CustomRemoteNormalButton2();
      // The joystick has no background image and no click message; its four direction messages go
      // in the map, and saving creates one event per map key.
      buttonArrows.setType("joystick");
      buttonArrows.setX(0.01171875F);
      buttonArrows.setY(0.15229885F);
      buttonArrows.setWidth(0.4F);
      buttonArrows.setHeight(0.7356322F);
      Map<String, CustomRemoteButtonMessage> arrowMessages = new HashMap<String, CustomRemoteButtonMessage>();
      arrowMessages.put("up", new CustomRemoteButtonMessage("up"));
      arrowMessages.put("down", new CustomRemoteButtonMessage("down"));
      arrowMessages.put("left", new CustomRemoteButtonMessage("left"));
      arrowMessages.put("right", new CustomRemoteButtonMessage("right"));
      buttonArrows.setJoystickMessagesMap(arrowMessages);
      templateRemote.getCustomButtonsList().add(buttonArrows);

      templateRemote.setOrientation("landscape");
      templateRemote.setTargetOs("windows");
      // The d-pad image is the remote's own background here, while the buttons use button999.
      templateRemote.setBackgroundImagePath(dPadImage.getAbsolutePath());

    } else if ("androidGamePad".equals(templateId)) {

      // Same layout and images as GamePad with target OS android; the right-hand slot at x 0.818
      // holds B and the left one A, and the action messages are KEYCODE_ names while the action
      // type stays keyboard.
      templateRemote = new CustomRemote2();

      File imagesDir =
          new File(Global.context.getExternalFilesDir(null), "custom_remotes_templates_res/game_pad");
      File dPadImage = new File(imagesDir, "gamepad54.png");
      File buttonImage = new File(imagesDir, "button999.png");
      if (!imagesDir.exists()) {
        // create the dir
        imagesDir.mkdirs();

        // create the files
        saveBitmapToFile(BitmapFactory.decodeResource(Global.context.getResources(), R.drawable.gamepad54), dPadImage);

        saveBitmapToFile(BitmapFactory.decodeResource(Global.context.getResources(), R.drawable.button999), buttonImage);
      }

      // B
      CustomRemoteNormalButton2 buttonB = new CustomRemoteNormalButton2();
      buttonB.setBackgroundImagePath(buttonImage.getAbsolutePath());
      buttonB.setType("normalButton");
      buttonB.setX(0.8179687F);
      buttonB.setY(0.35632184F);
      buttonB.setWidth(0.15625F);
      buttonB.setHeight(0.28735632F);
      CustomRemoteButtonMessage bButtonMessage = new CustomRemoteButtonMessage();
      bButtonMessage.setActionType("keyboard");
      bButtonMessage.setActionMessage("KEYCODE_BUTTON_B");
      buttonB.setOnClickMessage(bButtonMessage);
      templateRemote.getCustomButtonsList().add(buttonB);

      // A
      CustomRemoteNormalButton2 buttonA = new CustomRemoteNormalButton2();
      buttonA.setBackgroundImagePath(buttonImage.getAbsolutePath());
      buttonA.setType("normalButton");
      buttonA.setX(0.6453125F);
      buttonA.setY(0.35632184F);
      buttonA.setWidth(0.15625F);
      buttonA.setHeight(0.28735632F);
      CustomRemoteButtonMessage aButtonMessage = new CustomRemoteButtonMessage();
      aButtonMessage.setActionType("keyboard");
      aButtonMessage.setActionMessage("KEYCODE_BUTTON_A");
      buttonA.setOnClickMessage(aButtonMessage);
      templateRemote.getCustomButtonsList().add(buttonA);

      // Back
      CustomRemoteNormalButton2 buttonBack = new CustomRemoteNormalButton2();
      buttonBack.setBackgroundImagePath(buttonImage.getAbsolutePath());
      buttonBack.setType("normalButton");
      buttonBack.setX(0.4365549F);
      buttonBack.setY(0.13074712F);
      buttonBack.setWidth(0.13001516F);
      buttonBack.setHeight(0.14367816F);
      CustomRemoteButtonMessage backButtonMessage = new CustomRemoteButtonMessage();
      backButtonMessage.setActionType("keyboard");
      backButtonMessage.setActionMessage("KEYCODE_BACK");
      buttonBack.setOnClickMessage(backButtonMessage);
      buttonBack.setTitle("Back");
      templateRemote.getCustomButtonsList().add(buttonBack);

      // Start
      CustomRemoteNormalButton2 buttonStart = new CustomRemoteNormalButton2();
      buttonStart.setBackgroundImagePath(buttonImage.getAbsolutePath());
      buttonStart.setType("normalButton");
      buttonStart.setX(0.57014865F);
      buttonStart.setY(0.12068965F);
      buttonStart.setWidth(0.13001516F);
      buttonStart.setHeight(0.14367816F);
      CustomRemoteButtonMessage startButtonMessage = new CustomRemoteButtonMessage();
      startButtonMessage.setActionType("keyboard");
      startButtonMessage.setActionMessage("KEYCODE_DPAD_CENTER");
      buttonStart.setOnClickMessage(startButtonMessage);
      buttonStart.setTitle("Enter");
      templateRemote.getCustomButtonsList().add(buttonStart);

      // D-pad Arrows
      CustomRemoteNormalButton2 buttonArrows = new CustomRemoteNormalButton2();
      buttonArrows.setType("joystick");
      buttonArrows.setX(0.01171875F);
      buttonArrows.setY(0.15229885F);
      buttonArrows.setWidth(0.4F);
      buttonArrows.setHeight(0.7356322F);
      Map<String, CustomRemoteButtonMessage> arrowMessages = new HashMap<String, CustomRemoteButtonMessage>();
      // The map keys stay up, down, left and right in both gamepad templates and only the messages
      // differ, so the stored event names are the same for either target.
      arrowMessages.put("up", new CustomRemoteButtonMessage("KEYCODE_DPAD_UP"));
      arrowMessages.put("down", new CustomRemoteButtonMessage("KEYCODE_DPAD_DOWN"));
      arrowMessages.put("left", new CustomRemoteButtonMessage("KEYCODE_DPAD_LEFT"));
      arrowMessages.put("right", new CustomRemoteButtonMessage("KEYCODE_DPAD_RIGHT"));
      buttonArrows.setJoystickMessagesMap(arrowMessages);
      templateRemote.getCustomButtonsList().add(buttonArrows);

      templateRemote.setOrientation("landscape");
      templateRemote.setTargetOs("android");
      templateRemote.setBackgroundImagePath(dPadImage.getAbsolutePath());

    } else if ("MediaPlayer".equals(templateId)) {

      // media player
      templateRemote = new CustomRemote2();

      // Eight image files for eight buttons, all copied together the first time this template is
      // built.
      File imagesDir =
          new File(Global.context.getExternalFilesDir(null), "custom_remotes_templates_res/media_player");
      File volumeMuteImage = new File(imagesDir, "volume_mute.png");
      File volumeUpImage = new File(imagesDir, "volume_up.png");
      File previousImage = new File(imagesDir, "previous_n.png");
      File fullscreenImage = new File(imagesDir, "fullscreen.png");
      File nextImage = new File(imagesDir, "next_n.png");
      File stopImage = new File(imagesDir, "stop_n.png");
      File playImage = new File(imagesDir, "play_n.png");
      File pauseImage = new File(imagesDir, "pause_n.png");
      if (!imagesDir.exists()) {
        // create the dir
        imagesDir.mkdirs();

        // create the files
        saveBitmapToFile(BitmapFactory.decodeResource(Global.context.getResources(), R.drawable.volume_mute), volumeMuteImage);

        saveBitmapToFile(BitmapFactory.decodeResource(Global.context.getResources(), R.drawable.volume_up), volumeUpImage);

        saveBitmapToFile(BitmapFactory.decodeResource(Global.context.getResources(), R.drawable.previous_n), previousImage);

        saveBitmapToFile(BitmapFactory.decodeResource(Global.context.getResources(), R.drawable.fullscreen), fullscreenImage);

        saveBitmapToFile(BitmapFactory.decodeResource(Global.context.getResources(), R.drawable.next_n), nextImage);

        saveBitmapToFile(BitmapFactory.decodeResource(Global.context.getResources(), R.drawable.stop_n), stopImage);

        saveBitmapToFile(BitmapFactory.decodeResource(Global.context.getResources(), R.drawable.play_n), playImage);

        saveBitmapToFile(BitmapFactory.decodeResource(Global.context.getResources(), R.drawable.pause_n), pauseImage);
      }

      // Mute Button
      CustomRemoteNormalButton2 muteBtn = new CustomRemoteNormalButton2();
      muteBtn.setBackgroundImagePath(volumeMuteImage.getAbsolutePath());
      muteBtn.setType("normalButton");
      // Every media button is 0.3 wide and 0.1739 high and sends the keyboard message a; they
      // differ in image and position, with x taken from 0.01875, 0.05875 and 0.08875 and y from
      // 0.0425, 0.0625 and 0.0825.
      muteBtn.setX(0.01875F);
      muteBtn.setY(0.042517006F);
      muteBtn.setWidth(0.3F);
      muteBtn.setHeight(0.1739F);
      CustomRemoteButtonMessage muteButtonMessage = new CustomRemoteButtonMessage();
      muteButtonMessage.setActionType("keyboard");
      muteButtonMessage.setActionMessage("a");
      muteBtn.setOnClickMessage(muteButtonMessage);
      templateRemote.getCustomButtonsList().add(muteBtn);

      // Volume Up Button
      CustomRemoteNormalButton2 volumeUpBtn = new CustomRemoteNormalButton2();
      volumeUpBtn.setBackgroundImagePath(volumeUpImage.getAbsolutePath());
      volumeUpBtn.setType("normalButton");
      volumeUpBtn.setX(0.05875F);
      volumeUpBtn.setY(0.042517006F);
      volumeUpBtn.setWidth(0.3F);
      volumeUpBtn.setHeight(0.1739F);
      CustomRemoteButtonMessage volumeUpButtonMessage = new CustomRemoteButtonMessage();
      volumeUpButtonMessage.setActionType("keyboard");
      volumeUpButtonMessage.setActionMessage("a");
      volumeUpBtn.setOnClickMessage(volumeUpButtonMessage);
      templateRemote.getCustomButtonsList().add(volumeUpBtn);

      // Volume Down Button
      CustomRemoteNormalButton2 volumeDownBtn = new CustomRemoteNormalButton2();
      volumeDownBtn.setBackgroundImagePath(volumeUpImage.getAbsolutePath());
      volumeDownBtn.setType("normalButton");
      volumeDownBtn.setX(0.08875F);
      volumeDownBtn.setY(0.042517006F);
      volumeDownBtn.setWidth(0.3F);
      volumeDownBtn.setHeight(0.1739F);
      CustomRemoteButtonMessage volumeDownButtonMessage = new CustomRemoteButtonMessage();
      volumeDownButtonMessage.setActionType("keyboard");
      volumeDownButtonMessage.setActionMessage("a");
      volumeDownBtn.setOnClickMessage(volumeDownButtonMessage);
      templateRemote.getCustomButtonsList().add(volumeDownBtn);

      // Previous Button
      CustomRemoteNormalButton2 previousBtn = new CustomRemoteNormalButton2();
      previousBtn.setBackgroundImagePath(previousImage.getAbsolutePath());
      previousBtn.setType("normalButton");
      previousBtn.setX(0.01875F);
      previousBtn.setY(0.06251701F);
      previousBtn.setWidth(0.3F);
      previousBtn.setHeight(0.1739F);
      CustomRemoteButtonMessage previousButtonMessage = new CustomRemoteButtonMessage();
      previousButtonMessage.setActionType("keyboard");
      previousButtonMessage.setActionMessage("a");
      previousBtn.setOnClickMessage(previousButtonMessage);
      templateRemote.getCustomButtonsList().add(previousBtn);

      // Fullscreen Button
      CustomRemoteNormalButton2 fullscreenBtn = new CustomRemoteNormalButton2();
      fullscreenBtn.setBackgroundImagePath(fullscreenImage.getAbsolutePath());
      fullscreenBtn.setType("normalButton");
      fullscreenBtn.setX(0.05875F);
      fullscreenBtn.setY(0.06251701F);
      fullscreenBtn.setWidth(0.3F);
      fullscreenBtn.setHeight(0.1739F);
      CustomRemoteButtonMessage fullscreenButtonMessage = new CustomRemoteButtonMessage();
      fullscreenButtonMessage.setActionType("keyboard");
      fullscreenButtonMessage.setActionMessage("a");
      fullscreenBtn.setOnClickMessage(fullscreenButtonMessage);
      templateRemote.getCustomButtonsList().add(fullscreenBtn);

      // Next Button
      CustomRemoteNormalButton2 nextBtn = new CustomRemoteNormalButton2();
      nextBtn.setBackgroundImagePath(nextImage.getAbsolutePath());
      nextBtn.setType("normalButton");
      nextBtn.setX(0.08875F);
      nextBtn.setY(0.06251701F);
      nextBtn.setWidth(0.3F);
      nextBtn.setHeight(0.1739F);
      CustomRemoteButtonMessage nextButtonMessage = new CustomRemoteButtonMessage();
      nextButtonMessage.setActionType("keyboard");
      nextButtonMessage.setActionMessage("a");
      nextBtn.setOnClickMessage(nextButtonMessage);
      templateRemote.getCustomButtonsList().add(nextBtn);

      // Stop Button
      CustomRemoteNormalButton2 stopBtn = new CustomRemoteNormalButton2();
      stopBtn.setBackgroundImagePath(stopImage.getAbsolutePath());
      stopBtn.setType("normalButton");
      stopBtn.setX(0.01875F);
      stopBtn.setY(0.042517006F);
      stopBtn.setWidth(0.3F);
      stopBtn.setHeight(0.1739F);
      CustomRemoteButtonMessage stopButtonMessage = new CustomRemoteButtonMessage();
      stopButtonMessage.setActionType("keyboard");
      stopButtonMessage.setActionMessage("a");
      stopBtn.setOnClickMessage(stopButtonMessage);
      templateRemote.getCustomButtonsList().add(stopBtn);

      // Play Button
      CustomRemoteNormalButton2 playBtn = new CustomRemoteNormalButton2();
      playBtn.setBackgroundImagePath(playImage.getAbsolutePath());
      playBtn.setType("normalButton");
      playBtn.setX(0.05875F);
      playBtn.setY(0.082517006F);
      playBtn.setWidth(0.3F);
      playBtn.setHeight(0.1739F);
      CustomRemoteButtonMessage playButtonMessage = new CustomRemoteButtonMessage();
      playButtonMessage.setActionType("keyboard");
      playButtonMessage.setActionMessage("a");
      playBtn.setOnClickMessage(playButtonMessage);
      templateRemote.getCustomButtonsList().add(playBtn);

      // Pause Button
      CustomRemoteNormalButton2 pauseBtn = new CustomRemoteNormalButton2();
      pauseBtn.setBackgroundImagePath(pauseImage.getAbsolutePath());
      pauseBtn.setType("normalButton");
      pauseBtn.setX(0.08875F);
      pauseBtn.setY(0.082517006F);
      pauseBtn.setWidth(0.3F);
      pauseBtn.setHeight(0.1739F);
      CustomRemoteButtonMessage pauseButtonMessage = new CustomRemoteButtonMessage();
      pauseButtonMessage.setActionType("keyboard");
      pauseButtonMessage.setActionMessage("a");
      pauseBtn.setOnClickMessage(pauseButtonMessage);
      templateRemote.getCustomButtonsList().add(pauseBtn);

      // Unlike the gamepad templates, this one sets no background image on the remote.
      templateRemote.setOrientation("portrait");
      templateRemote.setTargetOs("windows");

    }

    return templateRemote;
  }

  /**
   * Publishes a stored remote to the Parse gallery as a Remote object, with NormalButton,
   * ButtonEvent and ButtonMessage objects each pointing one level up. It needs a logged-in Parse
   * user, else code 13, and a name no Remote in the gallery has, else code 14. Files are uploaded
   * first, then the fields and device details are set, then each message save stores its event,
   * button and remote along with it. Any ParseException becomes code 12, and objects saved before
   * it stay on the server.
   */
  public static void uploadRemoteToOnlineRemotesGallery(CustomRemote2 remote, Activity activity)
      throws CalveTixBuisinessException {

    ParseUser currentUser = ParseUser.getCurrentUser();
    if (currentUser != null) {
      // check if a remote with the same name already exists

      try {
        ParseQuery remoteExistsQuery = ParseQuery.getQuery("Remote");
        // whereEqualTo compares the exact name string, so names that differ only in letter case
        // count as different remotes.
        remoteExistsQuery.whereEqualTo("name", remote.getName());
        // The name check asks the server every time: a cached answer would miss a remote uploaded
        // since, even this user's own upload a moment before.
        remoteExistsQuery.setCachePolicy(ParseQuery.CachePolicy.NETWORK_ONLY);
        remoteExistsQuery.setMaxCacheAge(DateUtils.MINUTE_IN_MILLIS);

        List<ParseObject>
            list = remoteExistsQuery.find();
        // The business exception thrown here is not a ParseException, so it passes the catch below
        // and reaches the caller as code 14 with nothing uploaded.
        if (list != null && list.size() > 0) {
          throw new CalveTixBuisinessException(14);
        }

        // create the new remote object at parse
        // (it is stored through the objects that point to it, or by itself when it has no buttons)
        ParseObject parseRemote = new ParseObject("Remote");

        // A missing preview path or file simply leaves previewImageFile off the remote; a read
        // error is printed and the upload continues without it.
        if (!TextUtils.isEmpty(remote.getPreviewImagePath())) {
          File previewImageFile = new File(remote.getPreviewImagePath());
          if (previewImageFile.exists()) {
            try {
              // Read file into byte array
              byte[] data = FileUtils.readFileToByteArray(previewImageFile);
              ParseFile parsePreviewImageFile = new ParseFile(previewImageFile.getName(), data);
              // Images are saved before the objects: Parse's deep save uploads unsaved files
              // alongside its object batches and then at times fails with "a relation to a cycle".
              parsePreviewImageFile.save();
              parseRemote.put("previewImageFile", parsePreviewImageFile);
            } catch (IOException e) {
              e.printStackTrace();
            }
          }
        }

        if (!TextUtils.isEmpty(remote.getBackgroundImagePath())) {
          File backgroundImageFile = new File(remote.getBackgroundImagePath());
          if (backgroundImageFile.exists()) {
            try {
              // Read file into byte array
              byte[] data = FileUtils.readFileToByteArray(backgroundImageFile);
              ParseFile parseBackgroundImageFile = new ParseFile(backgroundImageFile.getName(), data);
              // Saved at once like the preview file above; every save in this method is a blocking
              // network call, so the method cannot run on Android's main thread.
              parseBackgroundImageFile.save();
              parseRemote.put("backgroundImageFile", parseBackgroundImageFile);
            } catch (IOException e) {
              e.printStackTrace();
            }
          }
        }

        // Fields are copied one to one from the local remote; description is sent only when
        // non-empty, so a remote without one has no description key on the server.
        parseRemote.put("name", remote.getName());
        parseRemote.put("backgroundColor", remote.getBackgroundColor());
        parseRemote.put("builtIn", remote.isBuiltIn());
        parseRemote.put("category", remote.getCategory());
        if (!TextUtils.isEmpty(remote.getDescription())) {
          parseRemote.put("description", remote.getDescription());
        }
        parseRemote.put("designerVersion", remote.getDesignerVersion());
        parseRemote.put("downloadable", remote.isDownloadable());
        parseRemote.put("downloads", remote.getDownloads());
        // Empty values get defaults: no orientation becomes portrait and no target OS becomes the
        // list windows,linux,mac.
        parseRemote
            .put("orientation",
                TextUtils.isEmpty(remote.getOrientation()) ? "portrait" : remote.getOrientation());
        parseRemote
            .put("targetOs", TextUtils.isEmpty(remote.getTargetOs()) ? "windows,linux,mac" : remote.getTargetOs());
        // version is fixed at 1 for every upload made by this method.
        parseRemote.put("version", 1);
        parseRemote.put("deviceModel", Build.MODEL);
        String appVersion = "unknown";
        try {
          // The app version comes from the package manager; if the package lookup fails the value
          // sent stays the text unknown.
          appVersion =
              Global
                  .context
                  .getPackageManager()
                  .getPackageInfo(Global.context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
          e.printStackTrace();
        }
        parseRemote.put("deviceAppVersion", appVersion);
        // The activity's application must be an AioApplication, or this cast throws
        // ClassCastException.
        parseRemote.put("deviceAppName", ((AioApplication) activity.getApplication()).getAppName());
        // Sends the text pro or free, each with a trailing space, chosen by the isPro preference.
        parseRemote.put("deviceAppPrice", (AIOPreferencesManager.getBoolean(Global.context, "isPro")
            .booleanValue() ? "pro " : "free "));
        parseRemote.put("deviceOsVersion", Build.VERSION.SDK_INT);
        parseRemote.put("deviceManufacturer", Build.MANUFACTURER);
        // Language and country joined by an underscore: en and US give en_US, and a locale without
        // a country gives en_.
        parseRemote.put("deviceLanguage", Locale.getDefault().getLanguage()
            + "_" + Locale.getDefault().getCountry());

        // get the device screen resolution
        DisplayMetrics dm = new DisplayMetrics();
        WindowManager wm = (WindowManager) Global.context.getSystemService(Context.WINDOW_SERVICE);
        // getMetrics fills dm with the default display's pixel size and density, sent as
        // deviceWidth, deviceHeight and deviceDpi.
        wm.getDefaultDisplay().getMetrics(dm);
        parseRemote.put("deviceWidth", dm.widthPixels);
        parseRemote.put("deviceHeight", dm.heightPixels);
        parseRemote.put("deviceDpi", dm.densityDpi);

        parseRemote.put("author", currentUser);

        // save the remotes components
        if (remote.getCustomButtonsList() != null && remote.getCustomButtonsList().size() > 0) {

          // Each button becomes one NormalButton object pointing at the shared parseRemote, so the
          // remote is stored once and referenced by all of them.
          for (CustomRemoteNormalButton2 button : remote.getCustomButtonsList()) {

            // create the button object at parse
            ParseObject buttonParseObject = new ParseObject("NormalButton");

            // background image?
            if (!TextUtils.isEmpty(button.getBackgroundImagePath())) {
              // The file's existence is not tested first; readFileToByteArray then throws
              // FileNotFoundException, an IOException, which is printed, and the button goes up
              // without an image.
              File buttonBackgroundImageFile = new File(button.getBackgroundImagePath());
              try {
                // Read file into byte array
                byte[] data = FileUtils.readFileToByteArray(buttonBackgroundImageFile);
                ParseFile parseButtonBackgroundImageFile =
                    new ParseFile(buttonBackgroundImageFile.getName(), data);
                parseButtonBackgroundImageFile.save();
                buttonParseObject.put("backgroundImageFile", parseButtonBackgroundImageFile);
              } catch (IOException e) {
                e.printStackTrace();
              }
            }

            buttonParseObject.put("backgroundColor", button.getBackgroundColor());
            // The key forgroundColor is spelled as in the local model, and downloadRemote reads
            // the same key, so both sides must keep this spelling.
            buttonParseObject.put("forgroundColor", button.getForgroundColor());
            buttonParseObject.put("height", button.getHeight());
            buttonParseObject.put("width", button.getWidth());
            buttonParseObject.put("x", button.getX());
            buttonParseObject.put("y", button.getY());
            if (!TextUtils.isEmpty(button.getTitle())) {
              buttonParseObject.put("title", button.getTitle());
            }
            buttonParseObject.put("type", button.getType());
            buttonParseObject.put("remote", parseRemote);

            // Events without messages are skipped, so a button whose events all lack messages is
            // never saved, since nothing pointing to it is saved; the else branch covers only
            // buttons with no events at all.
            if (button.getEvents() != null && button.getEvents().size() > 0) {
              // the button is stored through the messages of its events
              CloseableIterator<CustomRemoteButtonEvent> eventsCloseableIterator =
                  button.getEvents().closeableIterator();
              try {
                while (eventsCloseableIterator.hasNext()) {
                  CustomRemoteButtonEvent remoteEvent = eventsCloseableIterator.next();
                  if (remoteEvent.getEventMessages() != null && remoteEvent.getEventMessages().size() > 0) {
                    // create event at parse
                    ParseObject parseEvent = new ParseObject("ButtonEvent");
                    parseEvent.put("button", buttonParseObject);
                    // An event with an empty name is published as onClick.
                    parseEvent.put("name", TextUtils.isEmpty(remoteEvent.getName()) ? "onClick" : remoteEvent
                        .getName());

                    CloseableIterator<CustomRemoteButtonMessage> eventsMessageCloseableIterator =
                        remoteEvent.getEventMessages().closeableIterator();
                    try {
                      while (eventsMessageCloseableIterator.hasNext()) {
                        CustomRemoteButtonMessage remoteMessage = eventsMessageCloseableIterator.next();
                        // create message at parse
                        ParseObject parseMessage = new ParseObject("ButtonMessage");
                        // Empty action fields are left off the message rather than sent as empty
                        // strings, and downloadRemote then reads them back as null.
                        if (!TextUtils.isEmpty(remoteMessage.getActionType())) {
                          parseMessage.put("actionType", remoteMessage.getActionType());
                        }
                        if (!TextUtils.isEmpty(remoteMessage.getActionMessage())) {
                          parseMessage.put("actionMessage", remoteMessage.getActionMessage());
                        }
                        // The five modifier flags are sent on every message, so a download reads
                        // the stored values for them rather than getBoolean's default.
                        parseMessage.put("alt", remoteMessage.isAltPressed());
                        parseMessage.put("command", remoteMessage.isCommandPressed());
                        parseMessage.put("control", remoteMessage.isControlPressed());
                        parseMessage.put("shift", remoteMessage.isShiftPressed());
                        parseMessage.put("win", remoteMessage.isWinPressed());

                        parseMessage.put("event", parseEvent);
                        // One blocking save per message; Parse also saves the unsaved event,
                        // button and remote it points to, so the first message save stores the
                        // remote too.
                        parseMessage.save();
                      }
                    } finally {
                      // The method does not declare SQLException, so a failing close is caught and
                      // printed here instead of leaving the finally block.
                      try {
                        eventsMessageCloseableIterator.close();
                      } catch (SQLException e) {
                        e.printStackTrace();
                      }
                    }
                  }
                }
              } finally {
                try {
                  eventsCloseableIterator.close();
                } catch (SQLException e) {
                  e.printStackTrace();
                }
              }
            } else {
              // save the button object to parse
              buttonParseObject.save();
            }
          }
        } else {
          // no button points to the remote, so it is saved by itself
          parseRemote.save();
        }
      } catch (ParseException e) {
        e.printStackTrace();
        // Code 12 stands for any Parse failure here, including the blocking file and message
        // saves; objects saved before it remain on the server.
        throw new CalveTixBuisinessException(12);
      }
    } else {
      // throw exception only if the user isn't logged in
      throw new CalveTixBuisinessException(13);
    }
  }

  /**
   * Publishes to the Remote2 class with the same flow, the same NormalButton, ButtonEvent and
   * ButtonMessage classes, and the same codes 12, 13 and 14 as uploadRemoteToOnlineRemotesGallery.
   * Two steps differ: the name check may be answered from the query cache when a cached result
   * under a minute old exists, and image files are only put on their objects, so Parse uploads
   * them with the first save that reaches them.
   */
  public static void uploadRemote2ToOnlineRemotesGallery(CustomRemote2 remote, Activity activity)
      throws CalveTixBuisinessException {

    ParseUser currentUser = ParseUser.getCurrentUser();
    if (currentUser != null) {
      // check if a remote with the same name already exists

      try {
        ParseQuery remoteExistsQuery = ParseQuery.getQuery("Remote2");
        remoteExistsQuery.whereEqualTo("name", remote.getName());
        remoteExistsQuery.setCachePolicy(ParseQuery.CachePolicy.CACHE_ELSE_NETWORK);
        remoteExistsQuery.setMaxCacheAge(DateUtils.MINUTE_IN_MILLIS);

        List<ParseObject>
            list = remoteExistsQuery.find();
        if (list != null && list.size() > 0) {
          throw new CalveTixBuisinessException(14);
        }

        // create the new remote object at parse
        // (it is stored through the objects that point to it, or by itself when it has no buttons)
        ParseObject parseRemote = new ParseObject("Remote2");

        if (!TextUtils.isEmpty(remote.getPreviewImagePath())) {
          File previewImageFile = new File(remote.getPreviewImagePath());
          if (previewImageFile.exists()) {
            try {
              // Read file into byte array
              byte[] data = FileUtils.readFileToByteArray(previewImageFile);
              ParseFile parsePreviewImageFile = new ParseFile(previewImageFile.getName(), data);
              // Unlike the Remote upload, the file is not saved on its own here; it goes up
              // together with the object that holds it.
              parseRemote.put("previewImageFile", parsePreviewImageFile);
            } catch (IOException e) {
              e.printStackTrace();
            }
          }
        }

        if (!TextUtils.isEmpty(remote.getBackgroundImagePath())) {
          File backgroundImageFile = new File(remote.getBackgroundImagePath());
          if (backgroundImageFile.exists()) {
            try {
              // Read file into byte array
              byte[] data = FileUtils.readFileToByteArray(backgroundImageFile);
              ParseFile parseBackgroundImageFile = new ParseFile(backgroundImageFile.getName(), data);
              parseRemote.put("backgroundImageFile", parseBackgroundImageFile);
            } catch (IOException e) {
              e.printStackTrace();
            }
          }
        }

        parseRemote.put("name", remote.getName());
        parseRemote.put("backgroundColor", remote.getBackgroundColor());
        parseRemote.put("builtIn", remote.isBuiltIn());
        parseRemote.put("category", remote.getCategory());
        if (!TextUtils.isEmpty(remote.getDescription())) {
          parseRemote.put("description", remote.getDescription());
        }
        parseRemote.put("designerVersion", remote.getDesignerVersion());
        parseRemote.put("downloadable", remote.isDownloadable());
        parseRemote.put("downloads", remote.getDownloads());
        parseRemote
            .put("orientation",
                TextUtils.isEmpty(remote.getOrientation()) ? "portrait" : remote.getOrientation());
        parseRemote
            .put("targetOs", TextUtils.isEmpty(remote.getTargetOs()) ? "windows,linux,mac" : remote.getTargetOs());
        parseRemote.put("version", 1);
        parseRemote.put("deviceModel", Build.MODEL);
        String appVersion = "unknown";
        try {
          appVersion =
              Global
                  .context
                  .getPackageManager()
                  .getPackageInfo(Global.context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
          e.printStackTrace();
        }
        parseRemote.put("deviceAppVersion", appVersion);
        // The same AioApplication cast as in the Remote upload, so a different application class
        // throws ClassCastException.
        parseRemote.put("deviceAppName", ((AioApplication) activity.getApplication()).getAppName());
        parseRemote.put("deviceAppPrice", (AIOPreferencesManager.getBoolean(Global.context, "isPro")
            .booleanValue() ? "pro " : "free "));
        parseRemote.put("deviceOsVersion", Build.VERSION.SDK_INT);
        parseRemote.put("deviceManufacturer", Build.MANUFACTURER);
        parseRemote.put("deviceLanguage", Locale.getDefault().getLanguage()
            + "_" + Locale.getDefault().getCountry());

        // get the device screen resolution
        DisplayMetrics dm = new DisplayMetrics();
        WindowManager wm = (WindowManager) Global.context.getSystemService(Context.WINDOW_SERVICE);
        wm.getDefaultDisplay().getMetrics(dm);
        parseRemote.put("deviceWidth", dm.widthPixels);
        parseRemote.put("deviceHeight", dm.heightPixels);
        parseRemote.put("deviceDpi", dm.densityDpi);

        parseRemote.put("author", currentUser);

        // save the remotes components
        if (remote.getCustomButtonsList() != null && remote.getCustomButtonsList().size() > 0) {

          for (CustomRemoteNormalButton2 button : remote.getCustomButtonsList()) {

            // create the button object at parse
            ParseObject buttonParseObject = new ParseObject("NormalButton");

            // background image?
            if (!TextUtils.isEmpty(button.getBackgroundImagePath())) {
              File buttonBackgroundImageFile = new File(button.getBackgroundImagePath());
              try {
                // Read file into byte array
                byte[] data = FileUtils.readFileToByteArray(buttonBackgroundImageFile);
                ParseFile parseButtonBackgroundImageFile =
                    new ParseFile(buttonBackgroundImageFile.getName(), data);
                // The button image is attached unsaved and uploaded with the first message or
                // button save that reaches this button.
                buttonParseObject.put("backgroundImageFile", parseButtonBackgroundImageFile);
              } catch (IOException e) {
                e.printStackTrace();
              }
            }

            buttonParseObject.put("backgroundColor", button.getBackgroundColor());
            buttonParseObject.put("forgroundColor", button.getForgroundColor());
            buttonParseObject.put("height", button.getHeight());
            buttonParseObject.put("width", button.getWidth());
            buttonParseObject.put("x", button.getX());
            buttonParseObject.put("y", button.getY());
            if (!TextUtils.isEmpty(button.getTitle())) {
              buttonParseObject.put("title", button.getTitle());
            }
            buttonParseObject.put("type", button.getType());
            buttonParseObject.put("remote", parseRemote);

            // As in the Remote upload, events without messages are skipped, and a button whose
            // events all lack messages is not saved.
            if (button.getEvents() != null && button.getEvents().size() > 0) {
              // the button is stored through the messages of its events
              CloseableIterator<CustomRemoteButtonEvent> eventsCloseableIterator =
                  button.getEvents().closeableIterator();
              try {
                while (eventsCloseableIterator.hasNext()) {
                  CustomRemoteButtonEvent remoteEvent = eventsCloseableIterator.next();
                  if (remoteEvent.getEventMessages() != null && remoteEvent.getEventMessages().size() > 0) {
                    // create event at parse
                    ParseObject parseEvent = new ParseObject("ButtonEvent");
                    parseEvent.put("button", buttonParseObject);
                    parseEvent.put("name", TextUtils.isEmpty(remoteEvent.getName()) ? "onClick" : remoteEvent
                        .getName());

                    CloseableIterator<CustomRemoteButtonMessage> eventsMessageCloseableIterator =
                        remoteEvent.getEventMessages().closeableIterator();
                    try {
                      while (eventsMessageCloseableIterator.hasNext()) {
                        CustomRemoteButtonMessage remoteMessage = eventsMessageCloseableIterator.next();
                        // create message at parse
                        ParseObject parseMessage = new ParseObject("ButtonMessage");
                        if (!TextUtils.isEmpty(remoteMessage.getActionType())) {
                          parseMessage.put("actionType", remoteMessage.getActionType());
                        }
                        if (!TextUtils.isEmpty(remoteMessage.getActionMessage())) {
                          parseMessage.put("actionMessage", remoteMessage.getActionMessage());
                        }
                        parseMessage.put("alt", remoteMessage.isAltPressed());
                        parseMessage.put("command", remoteMessage.isCommandPressed());
                        parseMessage.put("control", remoteMessage.isControlPressed());
                        parseMessage.put("shift", remoteMessage.isShiftPressed());
                        parseMessage.put("win", remoteMessage.isWinPressed());

                        parseMessage.put("event", parseEvent);
                        // Each message save also stores the unsaved event, button, remote and
                        // attached files it reaches, so the first such save carries the largest
                        // upload.
                        parseMessage.save();
                      }
                    } finally {
                      try {
                        eventsMessageCloseableIterator.close();
                      } catch (SQLException e) {
                        e.printStackTrace();
                      }
                    }
                  }
                }
              } finally {
                try {
                  eventsCloseableIterator.close();
                } catch (SQLException e) {
                  e.printStackTrace();
                }
              }
            } else {
              // save the button object to parse
              buttonParseObject.save();
            }
          }
        } else {
          // no button points to the remote, so it is saved by itself
          parseRemote.save();
        }
      } catch (ParseException e) {
        e.printStackTrace();
        throw new CalveTixBuisinessException(12);
      }
    } else {
      // throw exception only if the user isn't logged in
      throw new CalveTixBuisinessException(13);
    }
  }

  /**
   * Copies a gallery remote into the local database. Images are fetched and written under
   * custom_remotes_res/<name>, then buttons, their events and their messages are queried one level
   * at a time and built in memory, and finally the whole tree is inserted. No row is stored until
   * every query has succeeded, but image files are already on disk by then. Parse failures throw
   * code 15 and database failures 16; a name already stored locally makes the remote insert fail
   * with code 16.
   */
  public static void downloadRemote(ParseObject remoteParseObject) throws CalveTixBuisinessException {

    try {
      CustomRemote2 remote = new CustomRemote2(remoteParseObject);

      // download the background image
      if (remoteParseObject.containsKey("backgroundImageFile")) {
        ParseFile backgroundImageParseFile = (ParseFile) remoteParseObject.get("backgroundImageFile");
        // getData fetches the file's bytes over the network and blocks; a null or empty result
        // skips the image entirely.
        byte[] backgroundImageData = backgroundImageParseFile.getData();
        if (backgroundImageData != null && backgroundImageData.length > 0) {
          Bitmap backgroundImageBitmap = BitmapFactory.decodeByteArray(backgroundImageData, 0, backgroundImageData.length);
          // The remote name and the file name both come from the downloaded object, so
          // resolveInside checks that each stays within custom_remotes_res. The second call only
          // checks and its result is not used; either check failing throws code 15.
          File backgroundImageParentDirectory =
              resolveInside(new File(Global.context.getExternalFilesDir(null), "custom_remotes_res"),
                  remote.getName());
          resolveInside(backgroundImageParentDirectory, backgroundImageParseFile.getName());
          if (!backgroundImageParentDirectory.exists()) {
            backgroundImageParentDirectory.mkdirs();
          }

          // The path joins the checked folder and the server's file name with a slash, matching
          // the path resolveInside validated; the decoded bitmap is then written back as PNG
          // whatever the original format was.
          remote.setBackgroundImagePath(backgroundImageParentDirectory + "/"
              + backgroundImageParseFile.getName());
          File backgroundImageFile = new File(remote.getBackgroundImagePath());

          saveBitmapToFile(backgroundImageBitmap, backgroundImageFile);

          // recycle the bitmap object
          backgroundImageBitmap.recycle();
        }
      }

      // download preview image (if exists)
      if (remoteParseObject.containsKey("previewImageFile")) {
        ParseFile previewImageParseFile = (ParseFile) remoteParseObject.get("previewImageFile");
        byte[] previewImageData = previewImageParseFile.getData();
        if (previewImageData != null && previewImageData.length > 0) {
          Bitmap previewImageBitmap = BitmapFactory.decodeByteArray(previewImageData, 0, previewImageData.length);
          // The preview goes into the same remote folder as the background, under the file name
          // the server gave it.
          File previewImageParentDirectory =
              resolveInside(new File(Global.context.getExternalFilesDir(null), "custom_remotes_res"),
                  remote.getName());
          resolveInside(previewImageParentDirectory, previewImageParseFile.getName());
          if (!previewImageParentDirectory.exists()) {
            previewImageParentDirectory.mkdirs();
          }

          remote.setPreviewImagePath(previewImageParentDirectory + "/"
              + previewImageParseFile.getName());
          File previewImageFile = new File(remote.getPreviewImagePath());

          saveBitmapToFile(previewImageBitmap, previewImageFile);

          // recycle the bitmap object
          previewImageBitmap.recycle();
        }
      }

      // load the buttons
      ParseQuery query = ParseQuery.getQuery("NormalButton");
      // Each query here may be answered from the local cache when a result under a minute old
      // exists, and only otherwise goes to the server.
      query.setCachePolicy(ParseQuery.CachePolicy.CACHE_ELSE_NETWORK);
      query.setMaxCacheAge(DateUtils.MINUTE_IN_MILLIS);
      // Parse returns at most 100 results by default; 1000 raises that, and buttons beyond the
      // thousandth are not fetched.
      query.setLimit(1000);
      query.whereEqualTo("remote", remoteParseObject);
      // This query and the event and message queries inside the loop each block on the network,
      // one event query per button and one message query per event.
      List<ParseObject> buttonsObjectsList = query.find();
      if (buttonsObjectsList != null && buttonsObjectsList.size() > 0) {
        for (int i = 0; i < buttonsObjectsList.size(); i++) {
          ParseObject buttonParseObject = buttonsObjectsList.get(i);
          CustomRemoteNormalButton2 button = new CustomRemoteNormalButton2();
          button.setType(buttonParseObject.getString("type"));
          // getInt gives 0 when a colour key is absent.
          button.setBackgroundColor(buttonParseObject.getInt("backgroundColor"));
          button.setForgroundColor(buttonParseObject.getInt("forgroundColor"));
          // getNumber returns null for an absent key, so x, y, width and height must be present on
          // every button object; both upload methods write all four.
          button.setX(buttonParseObject.getNumber("x").floatValue());
          button.setY(buttonParseObject.getNumber("y").floatValue());
          button.setWidth(buttonParseObject.getNumber("width").floatValue());
          button.setHeight(buttonParseObject.getNumber("height").floatValue());
          // getString returns null when the title key is absent, which happens for buttons
          // uploaded with an empty title.
          button.setTitle(buttonParseObject.getString("title"));
          // The remote is linked now, before its row exists; the inserts at the end store the
          // remote first so this reference is valid when the button row is created.
          button.setRemote(remote);

          // download the background image
          if (buttonParseObject.containsKey("backgroundImageFile")) {
            ParseFile buttonBackgroundImageParseFile = (ParseFile) buttonParseObject.get("backgroundImageFile");
            byte[] buttonBackgroundImageData = buttonBackgroundImageParseFile.getData();
            if (buttonBackgroundImageData != null && buttonBackgroundImageData.length > 0) {
              Bitmap buttonBackgroundImageBitmap =
                  BitmapFactory.decodeByteArray(buttonBackgroundImageData, 0, buttonBackgroundImageData.length);
              File buttonBackgroundImageParentDirectory =
                  resolveInside(new File(Global.context.getExternalFilesDir(null), "custom_remotes_res"),
                      remote.getName());
              // Button images go into the same folder as the remote's own images, so two files
              // with the same server name write to the same path and the later one overwrites the
              // earlier.
              resolveInside(buttonBackgroundImageParentDirectory, buttonBackgroundImageParseFile.getName());
              if (!buttonBackgroundImageParentDirectory.exists()) {
                buttonBackgroundImageParentDirectory.mkdirs();
              }

              button.setBackgroundImagePath(buttonBackgroundImageParentDirectory + "/"
                  + buttonBackgroundImageParseFile.getName());
              File buttonBackgroundImageFile =
                  new File(button.getBackgroundImagePath());

              saveBitmapToFile(buttonBackgroundImageBitmap, buttonBackgroundImageFile);

              // recycle the bitmap object
              buttonBackgroundImageBitmap.recycle();
            }
          }

          // add the button to the remote
          remote.getCustomButtonsList().add(button);

          // load the button events
          ParseQuery eventsQuery = ParseQuery.getQuery("ButtonEvent");
          eventsQuery.setCachePolicy(ParseQuery.CachePolicy.CACHE_ELSE_NETWORK);
          eventsQuery.setMaxCacheAge(DateUtils.MINUTE_IN_MILLIS);
          // whereEqualTo with a ParseObject matches objects whose pointer refers to that object.
          eventsQuery.whereEqualTo("button", buttonParseObject);
          List<ParseObject> eventsList = eventsQuery.find();
          if (eventsList != null && eventsList.size() > 0) {
            for (ParseObject parseEvent : eventsList) {
              CustomRemoteButtonEvent buttonEvent = new CustomRemoteButtonEvent();
              buttonEvent.setName(parseEvent.getString("name"));
              buttonEvent.setButton(button);

              // add the event to the button
              button.getEventsList().add(buttonEvent);

              // load the event messages
              ParseQuery messagesQuery = ParseQuery.getQuery("ButtonMessage");
              messagesQuery.setCachePolicy(ParseQuery.CachePolicy.CACHE_ELSE_NETWORK);
              messagesQuery.setMaxCacheAge(DateUtils.MINUTE_IN_MILLIS);
              messagesQuery.whereEqualTo("event", parseEvent);
              List<ParseObject> messagesList = messagesQuery.find();
              if (messagesList != null && messagesList.size() > 0) {
                for (ParseObject eventMessage : messagesList) {
                  CustomRemoteButtonMessage message = new CustomRemoteButtonMessage();
                  // getBoolean gives false for an absent flag.
                  message.setAltPressed(eventMessage.getBoolean("alt"));
                  message.setControlPressed(eventMessage.getBoolean("control"));
                  message.setShiftPressed(eventMessage.getBoolean("shift"));
                  message.setWinPressed(eventMessage.getBoolean("win"));
                  message.setCommandPressed(eventMessage.getBoolean("command"));
                  message.setActionMessage(eventMessage.getString("actionMessage"));
                  message.setActionType(eventMessage.getString("actionType"));
                  // Each message is linked to its event in memory; the insert loop below relies on
                  // these links when it creates the message rows.
                  message.setEvent(buttonEvent);

                  // add the message to the event
                  buttonEvent.getEventMessagesList().add(message);
                }
              }
            }
          }
        }
      }

      // save the remote to the database
      Global.getDataBaseHelper().getCustomRemoteDao().create(remote);

      // save the remote components
      if (remote.getCustomButtonsList() != null && remote.getCustomButtonsList().size() > 0) {
        // Inserts run parent first after the remote row just above: each button, then its events,
        // then their messages, so every foreign reference names a row that already exists.
        for (CustomRemoteNormalButton2 button : remote.getCustomButtonsList()) {
          Global.getDataBaseHelper().getCustomRemoteNormalButtonDao().create(button);

          // save the button events
          if (button.getEventsList() != null && button.getEventsList().size() > 0) {
            for (CustomRemoteButtonEvent event : button.getEventsList()) {

              // save the event messages
              if (event.getEventMessagesList() != null && event.getEventMessagesList().size() > 0) {
                // An event is stored only when it has messages, so a downloaded event with no
                // messages is dropped locally.
                Global.getDataBaseHelper().getCustomRemoteButtonEventDao().create(event);

                for (CustomRemoteButtonMessage message : event.getEventMessagesList()) {
                  Global.getDataBaseHelper().getCustomRemoteButtonMessageDao().create(message);
                }
              }
            }
          }
        }
      }

    } catch (ParseException e) {
      e.printStackTrace();
      throw new CalveTixBuisinessException(15);
    } catch (SQLException e) {
      e.printStackTrace();
      throw new CalveTixBuisinessException(16);
    }
  }

  /**
   * Forwards both arguments unchanged to ParseRemoteManager.downloadRemote3 and returns after it.
   */
  public static void downloadRemote3(final ParseObject remoteParseObject,
      ParseRemoteDownloadService.DownloadProgressCallback callback) throws CalveTixBuisinessException {

    ParseRemoteManager.downloadRemote3(remoteParseObject, callback);
  }

  /**
   * Follows the same steps as downloadRemote(ParseObject) but does not download the preview image,
   * and it writes debug markers under the tag devtrace as it goes. The same paths, the same
   * 1000-button limit and the same codes 15 and 16 apply.
   */
  public static void downloadRemote(ParseObject remoteParseObject,
      ParseRemoteDownloadService.DownloadProgressCallback callback) throws CalveTixBuisinessException {
    try {
      remoteParseObject.containsKey("backgroundImageFile");
      CustomRemote2 remote = new CustomRemote2(remoteParseObject);

      // download the background image
      if (remoteParseObject.containsKey("backgroundImageFile")) {
        ParseFile backgroundImageParseFile = (ParseFile) remoteParseObject.get("backgroundImageFile");
        byte[] backgroundImageData = backgroundImageParseFile.getData();
        if (backgroundImageData != null && backgroundImageData.length > 0) {
          Bitmap backgroundImageBitmap = BitmapFactory.decodeByteArray(backgroundImageData, 0, backgroundImageData.length);
          File backgroundImageParentDirectory =
              resolveInside(new File(Global.context.getExternalFilesDir(null), "custom_remotes_res"),
                  remote.getName());
          // As in downloadRemote, this call only checks that the server's file name stays inside
          // the remote folder, throwing code 15 otherwise.
          resolveInside(backgroundImageParentDirectory, backgroundImageParseFile.getName());
          if (!backgroundImageParentDirectory.exists()) {
            backgroundImageParentDirectory.mkdirs();
          }

          remote.setBackgroundImagePath(backgroundImageParentDirectory + "/"
              + backgroundImageParseFile.getName());
          File backgroundImageFile = new File(remote.getBackgroundImagePath());

          saveBitmapToFile(backgroundImageBitmap, backgroundImageFile);

          // recycle the bitmap object
          backgroundImageBitmap.recycle();
        }
      }
      // The devtrace markers show in a log how far a download got: after the background image, per
      // button, per event list, and before and after the inserts.
      LogUtil.logDebug("devtrace", "555");
      // load the buttons
      ParseQuery query = ParseQuery.getQuery("NormalButton");
      query.setCachePolicy(ParseQuery.CachePolicy.CACHE_ELSE_NETWORK);
      query.setMaxCacheAge(DateUtils.MINUTE_IN_MILLIS);
      query.setLimit(1000);
      query.whereEqualTo("remote", remoteParseObject);
      List<ParseObject> buttonsObjectsList = query.find();
      if (buttonsObjectsList != null && buttonsObjectsList.size() > 0) {
        for (int i = 0; i < buttonsObjectsList.size(); i++) {
          ParseObject buttonParseObject = buttonsObjectsList.get(i);
          CustomRemoteNormalButton2 button = new CustomRemoteNormalButton2();
          button.setType(buttonParseObject.getString("type"));
          button.setBackgroundColor(buttonParseObject.getInt("backgroundColor"));
          button.setForgroundColor(buttonParseObject.getInt("forgroundColor"));
          // As in downloadRemote, these four keys must exist on every button object, because
          // getNumber returns null for an absent key.
          button.setX(buttonParseObject.getNumber("x").floatValue());
          button.setY(buttonParseObject.getNumber("y").floatValue());
          button.setWidth(buttonParseObject.getNumber("width").floatValue());
          button.setHeight(buttonParseObject.getNumber("height").floatValue());
          button.setTitle(buttonParseObject.getString("title"));
          button.setRemote(remote);

          // download the background image
          if (buttonParseObject.containsKey("backgroundImageFile")) {
            ParseFile buttonBackgroundImageParseFile = (ParseFile) buttonParseObject.get("backgroundImageFile");
            byte[] buttonBackgroundImageData = buttonBackgroundImageParseFile.getData();
            if (buttonBackgroundImageData != null && buttonBackgroundImageData.length > 0) {
              Bitmap buttonBackgroundImageBitmap =
                  BitmapFactory.decodeByteArray(buttonBackgroundImageData, 0, buttonBackgroundImageData.length);
              File buttonBackgroundImageParentDirectory =
                  resolveInside(new File(Global.context.getExternalFilesDir(null), "custom_remotes_res"),
                      remote.getName());
              resolveInside(buttonBackgroundImageParentDirectory, buttonBackgroundImageParseFile.getName());
              if (!buttonBackgroundImageParentDirectory.exists()) {
                buttonBackgroundImageParentDirectory.mkdirs();
              }

              button.setBackgroundImagePath(buttonBackgroundImageParentDirectory + "/"
                  + buttonBackgroundImageParseFile.getName());
              File buttonBackgroundImageFile =
                  new File(button.getBackgroundImagePath());

              // Written as PNG into the remote folder, overwriting any file already at that path.
              saveBitmapToFile(buttonBackgroundImageBitmap, buttonBackgroundImageFile);

              // recycle the bitmap object
              buttonBackgroundImageBitmap.recycle();
            }
          }

          // add the button to the remote
          remote.getCustomButtonsList().add(button);
          LogUtil.logDebug("devtrace", "666");
          // load the button events
          ParseQuery eventsQuery = ParseQuery.getQuery("ButtonEvent");
          eventsQuery.setCachePolicy(ParseQuery.CachePolicy.CACHE_ELSE_NETWORK);
          eventsQuery.setMaxCacheAge(DateUtils.MINUTE_IN_MILLIS);
          eventsQuery.whereEqualTo("button", buttonParseObject);
          List<ParseObject> eventsList = eventsQuery.find();
          if (eventsList != null && eventsList.size() > 0) {
            for (ParseObject parseEvent : eventsList) {
              CustomRemoteButtonEvent buttonEvent = new CustomRemoteButtonEvent();
              buttonEvent.setName(parseEvent.getString("name"));
              buttonEvent.setButton(button);

              // add the event to the button
              button.getEventsList().add(buttonEvent);

              // load the event messages
              ParseQuery messagesQuery = ParseQuery.getQuery("ButtonMessage");
              messagesQuery.setCachePolicy(ParseQuery.CachePolicy.CACHE_ELSE_NETWORK);
              messagesQuery.setMaxCacheAge(DateUtils.MINUTE_IN_MILLIS);
              messagesQuery.whereEqualTo("event", parseEvent);
              // One blocking message query per event, answered from cache when a result under a
              // minute old exists.
              List<ParseObject> messagesList = messagesQuery.find();
              if (messagesList != null && messagesList.size() > 0) {
                for (ParseObject eventMessage : messagesList) {
                  CustomRemoteButtonMessage message = new CustomRemoteButtonMessage();
                  message.setAltPressed(eventMessage.getBoolean("alt"));
                  message.setControlPressed(eventMessage.getBoolean("control"));
                  message.setShiftPressed(eventMessage.getBoolean("shift"));
                  message.setWinPressed(eventMessage.getBoolean("win"));
                  message.setCommandPressed(eventMessage.getBoolean("command"));
                  message.setActionMessage(eventMessage.getString("actionMessage"));
                  message.setActionType(eventMessage.getString("actionType"));
                  message.setEvent(buttonEvent);

                  // add the message to the event
                  buttonEvent.getEventMessagesList().add(message);
                }
              }
            }
            LogUtil.logDebug("devtrace", "777");
          }
        }
      }
      LogUtil.logDebug("devtrace", "888");
      // save the remote to the database
      Global.getDataBaseHelper().getCustomRemoteDao().create(remote);

      // save the remote components
      if (remote.getCustomButtonsList() != null && remote.getCustomButtonsList().size() > 0) {
        for (CustomRemoteNormalButton2 button : remote.getCustomButtonsList()) {
          Global.getDataBaseHelper().getCustomRemoteNormalButtonDao().create(button);

          // save the button events
          if (button.getEventsList() != null && button.getEventsList().size() > 0) {
            for (CustomRemoteButtonEvent event : button.getEventsList()) {

              // save the event messages
              if (event.getEventMessagesList() != null && event.getEventMessagesList().size() > 0) {
                // An event with no messages is not stored here either, so it disappears from the
                // local copy.
                Global.getDataBaseHelper().getCustomRemoteButtonEventDao().create(event);

                for (CustomRemoteButtonMessage message : event.getEventMessagesList()) {
                  Global.getDataBaseHelper().getCustomRemoteButtonMessageDao().create(message);
                }
              }
            }
          }
        }
        LogUtil.logDebug("devtrace", "999");
      }
    } catch (ParseException e) {
      // The markers 111 and 222 are logged just before a Parse or a database failure is rethrown
      // as code 15 or 16.
      LogUtil.logDebug("devtrace", "111");
      e.printStackTrace();
      throw new CalveTixBuisinessException(15);
    } catch (SQLException e) {
      LogUtil.logDebug("devtrace", "222");
      e.printStackTrace();
      throw new CalveTixBuisinessException(16);
    }
  }
}
