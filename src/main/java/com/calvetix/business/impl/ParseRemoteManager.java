/*
 * Downloads a shared custom remote from the Parse backend and stores it in the local database, in
 * three variants that differ in how many server queries they make and in what order they report
 * progress. Each variant builds an in-memory tree of remote, buttons, events and messages and
 * links every child to its parent. It saves button and remote background images as PNG files under
 * the app's external files directory, then writes the tree parent first inside one SQLite
 * transaction. After a successful write it bumps the server's download counter and sets a
 * preference flag; Parse failures reach the caller as business error 15 and database failures as
 * 16.
 */
package com.calvetix.business.impl;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.database.sqlite.SQLiteDatabase;

import com.calvetix.common.Global;
import com.calvetix.common.bean2.CustomRemote2;
import com.calvetix.common.bean2.CustomRemoteButtonEvent;
import com.calvetix.common.bean2.CustomRemoteButtonMessage;
import com.calvetix.common.bean2.CustomRemoteNormalButton2;
import com.calvetix.common.exception.CalveTixBuisinessException;
import com.calvetix.common.util.AIOPreferencesManager;
import com.calvetix.common.util.LogUtil;
import com.calvetix.common.util.ParseRemoteDownloadService;
import com.parse.ParseException;
import com.parse.ParseFile;
import com.parse.ParseObject;
import com.parse.ParseQuery;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class ParseRemoteManager {

	/**
	 * Fetches the data with two server calls: one messages query that filters, through nested
	 * sub-queries, down to the messages of this remote's buttons, and one buttons query. Events
	 * are rebuilt from the messages, so an event with no messages never reaches this method and is
	 * not stored. Progress is reported once per button and once more after the database write, and
	 * the callback must not be null.
	 */
	public static void downloadRemote3(ParseObject parseRemote, ParseRemoteDownloadService.DownloadProgressCallback callback) throws CalveTixBuisinessException{
		/*
		 * all:
		 * - buttons
		 * - events
		 * - messages
		 */
		//------------------------------------------------------------------
		//part 1: query all objects
		//------------------------------------------------------------------
		ParseQuery buttonsQuery = ParseQuery.getQuery("NormalButton");
		// This query is used twice: as the inner filter of the events query, and later run on its
		// own to read the button fields.
		buttonsQuery.whereEqualTo("remote", parseRemote);
		
		
		ParseQuery eventsQuery = ParseQuery.getQuery("ButtonEvent");
		eventsQuery.include("button");
		// The nested match makes the server do the join: only events whose button matches the
		// buttons query, and only messages whose event matches the events query.
		eventsQuery.whereMatchesQuery("button", buttonsQuery);
		
		ParseQuery messagesQuery = ParseQuery.getQuery("ButtonMessage");
		messagesQuery.include("event");
		messagesQuery.whereMatchesQuery("event", eventsQuery);
		// The server returns 100 objects unless asked for more; 1000 is the most Parse gives.
		messagesQuery.setLimit(1000);
		buttonsQuery.setLimit(1000);
		
		try {

			// One call returns every message with its event object embedded, because of the
			// include on "event"; at most 1000 messages are read.
			List<ParseObject> buttonMessages = messagesQuery.find();
			
			List<CustomRemoteButtonMessage> realButtonMessageList = new ArrayList<CustomRemoteButtonMessage>();
			
			// Maps a button's Parse object id to the events found for it. Only the key set is read
			// later, so the message stored under each event is just the last one seen.
			Map<String, Map<CustomRemoteButtonEvent, CustomRemoteButtonMessage>> realButtonMap = new HashMap<String, Map<CustomRemoteButtonEvent,CustomRemoteButtonMessage>>();
			// Keyed by the Parse object id of the event, so all messages of one event share it.
			Map<String, CustomRemoteButtonEvent> realEvents = new HashMap<String, CustomRemoteButtonEvent>();
			
			for(ParseObject message: buttonMessages){
				CustomRemoteButtonMessage realMessage = new CustomRemoteButtonMessage();
				
				realMessage.setAltPressed(message.getBoolean("alt"));
				realMessage.setControlPressed(message.getBoolean("control"));
				realMessage.setShiftPressed(message.getBoolean("shift"));
				realMessage.setWinPressed(message.getBoolean("win"));
				realMessage.setCommandPressed(message.getBoolean("command"));
				realMessage.setActionMessage(message.getString("actionMessage"));
				realMessage.setActionType(message.getString("actionType"));
				

				ParseObject event = message.getParseObject("event");
				Map<CustomRemoteButtonEvent, CustomRemoteButtonMessage> eventMap = new HashMap<CustomRemoteButtonEvent, CustomRemoteButtonMessage>();
				// An event object is made for the first message of each Parse event; later messages
				// of the same event are added to it.
				CustomRemoteButtonEvent realEvent = realEvents.get(event.getObjectId());
				if(realEvent == null){
					realEvent = new CustomRemoteButtonEvent();
					realEvent.setName(event.getString("name"));
					realEvents.put(event.getObjectId(), realEvent);
				}
				
				realMessage.setEvent(realEvent);
				realEvent.getEventMessagesList().add(realMessage);
				
				
				// Only the object id of the button is read here, and a pointer carries that id
				// even when its other fields were not fetched.
				ParseObject parseButton = event.getParseObject("button");
				
				// events grouped by the object id of their button
				Map<CustomRemoteButtonEvent, CustomRemoteButtonMessage> buttonEvents = realButtonMap.get(parseButton.getObjectId());
				if(buttonEvents == null){
					buttonEvents = new HashMap<CustomRemoteButtonEvent, CustomRemoteButtonMessage>();
				}
				// An event that comes back with a later message overwrites its own entry, so each
				// event appears once per button however many messages it has.
				buttonEvents.put(realEvent, realMessage);
				// The put runs for every message; for a map already present it stores the same map
				// again, so it only matters the first time a button id is seen.
				realButtonMap.put(parseButton.getObjectId(), buttonEvents);
				
				
				LogUtil.logDebug("jordan", "button events count: " + buttonEvents.size());
				
				
			}
			
			// One step per button, plus one for the closing call. Example: 4 buttons give 5. The
			// buttons are added once they are found below.
			int totalReqs = 1;
			
			
			
			//// part 2: get the buttons
			
			List<ParseObject> parseButtons = buttonsQuery.find();
			totalReqs += parseButtons.size();
			
			// The remote bean is built before any button because each button and both image paths
			// refer to it; its name also names the image folder.
			CustomRemote2 remote = new CustomRemote2(parseRemote);
			
			
			
			// With no buttons, no button progress is reported and the remote is stored with an
			// empty button list.
			if(parseButtons != null  && parseButtons.size() > 0){
				
				

				Map<CustomRemoteNormalButton2, Map<CustomRemoteButtonEvent, CustomRemoteButtonMessage>> realButtonMap2 = new HashMap<CustomRemoteNormalButton2, Map<CustomRemoteButtonEvent,CustomRemoteButtonMessage>>();
				
				for (int i = 0; i < parseButtons.size(); i++){
					ParseObject parseButton = parseButtons.get(i);
					
					CustomRemoteNormalButton2 newButton = new CustomRemoteNormalButton2();
					
					newButton.setType(parseButton.getString("type"));
					newButton.setBackgroundColor(parseButton.getInt("backgroundColor"));
					newButton.setForgroundColor(parseButton.getInt("forgroundColor"));
					newButton.setX(parseButton.getNumber("x").floatValue());
					newButton.setY(parseButton.getNumber("y").floatValue());
					newButton.setWidth(parseButton.getNumber("width").floatValue());
					newButton.setHeight(parseButton.getNumber("height").floatValue());
					newButton.setTitle(parseButton.getString("title"));

					newButton.setRemote(remote);
					

					// A failed image download is only logged, so the button is still stored, just
					// without an image path.
					if(parseButton.containsKey("backgroundImageFile")){
						ParseFile backgroundImageFile = (ParseFile) parseButton.get("backgroundImageFile");
						byte[] backgroundImageData = null;
						try {
							backgroundImageData = backgroundImageFile.getData();
						} catch (ParseException e) {
							e.printStackTrace();
							LogUtil.logDebug("jordan", "error");
						}
						
						if(backgroundImageData != null && backgroundImageData.length > 0){
							// The downloaded bytes are decoded and then written back out as PNG,
							// so the stored file is a re-encoded copy, not the raw download.
							Bitmap backgroundImageDecoded = BitmapFactory.decodeByteArray(backgroundImageData, 0, backgroundImageData.length);
							File externalFilesDir = Global.context.getExternalFilesDir(null);
							// All images of one remote go into a folder named after the remote, so
							// remotes with the same name share one folder.
							File customRemoteResDir = new File(externalFilesDir, "custom_remotes_res/" + remote.getName());
							// The path check runs before any folder is made. If the joined name
							// would leave the resource folder, no file is written and no path is
							// set, but the bitmap is still recycled below.
							if(isInsideResourceDir(externalFilesDir, new File(customRemoteResDir, backgroundImageFile.getName()))){
								if(!customRemoteResDir.exists()){
									customRemoteResDir.mkdirs();
								}
							
								newButton.setBackgroundImagePath(customRemoteResDir + "/" + backgroundImageFile.getName());
								// The file is written at the exact path just stored on the bean.
								// saveBitmapToFile swallows its errors, so the stored path can
								// name a file that was never written.
								saveBitmapToFile(backgroundImageDecoded, new File(newButton.getBackgroundImagePath()));
							}
							
							// recycle frees the native pixel memory at once instead of at garbage
							// collection; the bitmap is not touched after this.
							backgroundImageDecoded.recycle();
						}
						
					}
					
					remote.getCustomButtonsList().add(newButton);

					// A button that matched no message has no entry here, so it is stored with no
					// events.
					Map<CustomRemoteButtonEvent, CustomRemoteButtonMessage> buttonEvents = realButtonMap.get(parseButton.getObjectId());
					
					if(buttonEvents != null && buttonEvents.size() > 0){
						
						Set<CustomRemoteButtonEvent> keys = buttonEvents.keySet();
						
						for(CustomRemoteButtonEvent event : keys){
							
							// Events got no button while they were built from messages; it is set
							// here, through the matching object id, to the new local button.
							event.setButton(newButton);
							newButton.getEventsList().add(event);
							
						}
						
					}
					
					realButtonMap2.put(newButton, buttonEvents);
					
					
					// Example with 4 buttons: the calls report 1/5, 2/5, 3/5 and 4/5, and the
					// fifth step comes after the database write.
					updateProgress(i + 1, totalReqs, callback);
				}
				
				LogUtil.logDebug("jordan", "realButtonMap.size(): " + realButtonMap2.size());
				
			}

		
			// The remote's own background image goes through the same steps as a button image but
			// stores its path on the remote; in this variant it adds no progress step.
			if(parseRemote.containsKey("backgroundImageFile")){
				ParseFile backgroundImageFile = (ParseFile) parseRemote.get("backgroundImageFile");
				byte[] backgroundImageData = null;
				try {
					backgroundImageData = backgroundImageFile.getData();
				} catch (ParseException e) {
					e.printStackTrace();
					LogUtil.logDebug("jordan", "error");
				}
				
				if(backgroundImageData != null && backgroundImageData.length > 0){
					Bitmap backgroundImageDecoded = BitmapFactory.decodeByteArray(backgroundImageData, 0, backgroundImageData.length);
					File externalFilesDir = Global.context.getExternalFilesDir(null);
					File customRemoteResDir = new File(externalFilesDir, "custom_remotes_res/" + remote.getName());
					if(isInsideResourceDir(externalFilesDir, new File(customRemoteResDir, backgroundImageFile.getName()))){
						if(!customRemoteResDir.exists()){
							customRemoteResDir.mkdirs();
						}
					
						remote.setBackgroundImagePath(customRemoteResDir + "/" + backgroundImageFile.getName());
						saveBitmapToFile(backgroundImageDecoded, new File(remote.getBackgroundImagePath()));
					}
					
					backgroundImageDecoded.recycle();
				}
			}
			
		    
			// Rows are created parent first: remote, button, event, message. Each child points to
			// an object that has already been created. One transaction holds them all, so a failure
			// leaves none of them.
			SQLiteDatabase db = Global.getDataBaseHelper().getWritableDatabase();
			db.beginTransaction();
			try {
			  Global.getDataBaseHelper().getCustomRemoteDao().create(remote);
				
				if(remote.getCustomButtonsList() != null && remote.getCustomButtonsList().size() > 0){
					
					for(CustomRemoteNormalButton2 button : remote.getCustomButtonsList()){
						
						Global.getDataBaseHelper().getCustomRemoteNormalButtonDao().create(button);
						
						
						if(button.getEventsList() != null && button.getEventsList().size() > 0){
							
							
							for(CustomRemoteButtonEvent event : button.getEventsList()){
								// Events with an empty message list are skipped together with
								// their messages; here every event has at least one message, since
								// events come from messages.
								if(event.getEventMessagesList() != null && event.getEventMessagesList().size() > 0){
									
									Global.getDataBaseHelper().getCustomRemoteButtonEventDao().create(event);
									
									
									for(CustomRemoteButtonMessage message : event.getEventMessagesList()){
										Global.getDataBaseHelper().getCustomRemoteButtonMessageDao().create(message);
									}
									
								}
							}
							
						}
						
						
						
					}
					
					
				}
				db.setTransactionSuccessful();
			} catch (SQLException e) {
				e.printStackTrace();
				LogUtil.logDebug("jordan", "error");
				// Any SQLException rolls back every row written so far, because endTransaction
				// then runs without setTransactionSuccessful. The caller gets code 16 and the
				// server counter is not touched.
				throw new CalveTixBuisinessException(16);
			} finally {
				db.endTransaction();
			}
		    
			
		    // The counter is bumped only after the local write has committed. saveEventually
		    // queues the save to go out when the network allows, and the method does not wait for
		    // it.
		    parseRemote.increment("downloads");
			parseRemote.saveEventually();
			
			AIOPreferencesManager.saveBoolean(Global.context, "downloadedOnce", true);
			
		    // The last step is reported only here, after the write, so the progress reaches full
		    // only once the remote is stored.
		    callback.updateProgress(totalReqs, totalReqs);
			
		} catch (ParseException e) {
			e.printStackTrace();
			// A ParseException from either find call ends here as code 15, before anything is
			// written locally.
			throw new CalveTixBuisinessException(15);
		}
		
		
	}

	
	
	/**
	 * Runs one buttons query, then one events query per button and one messages query per event,
	 * so a remote with B buttons and E events costs 1 + B + E round trips. Unlike downloadRemote3
	 * it also fetches events that have no messages, though the save step still skips them.
	 * Progress is reported per button and once for the remote image, with no closing call after
	 * the write.
	 */
	public static void downloadRemote2(ParseObject parseRemote, ParseRemoteDownloadService.DownloadProgressCallback callback) throws CalveTixBuisinessException{
		boolean hasBackgroundImage = parseRemote.containsKey("backgroundImageFile");
		
		
		ParseQuery buttonsQuery = ParseQuery.getQuery("NormalButton");
		buttonsQuery.whereEqualTo("remote", parseRemote);
		buttonsQuery.setLimit(1000);
		
		
		List<ParseObject> parseButtons = null;
		
		try {
			parseButtons = buttonsQuery.find();
		} catch (ParseException e) {
			e.printStackTrace();
			LogUtil.logDebug("jordan", "error");
			throw new CalveTixBuisinessException(15);
		}
		
		// Counts one step per button plus one for the remote image. Example: an image and 3
		// buttons give 4.
		int totalReqs = 0;
		
		if(hasBackgroundImage){
			totalReqs++;
		}
		
		// When the buttons query fails, the download stops above with code 15 and nothing is
		// stored.
		if(parseButtons != null && parseButtons.size() > 0){
			totalReqs += parseButtons.size();
		}
		
		
		CustomRemote2 remote = new CustomRemote2(parseRemote);
		
		
		if(parseButtons != null  && parseButtons.size() > 0){
			
			
			
			for (int i = 0; i < parseButtons.size(); i++){
				ParseObject parseButton = parseButtons.get(i);
				
				CustomRemoteNormalButton2 newButton = new CustomRemoteNormalButton2();

				// The button joins the remote's list before its fields are filled; the list holds
				// the reference, so the setters below still reach the stored object.
				remote.getCustomButtonsList().add(newButton);
				
				///---- get events
				ParseQuery eventsQuery = ParseQuery.getQuery("ButtonEvent");
				// No limit is set on this query or on the messages query, so each returns at most
				// the server's default number of rows.
				eventsQuery.whereEqualTo("button", parseButton);
				
				List<ParseObject> buttonEventsList = null;
				
					try {
						buttonEventsList = eventsQuery.find();
						
						if(buttonEventsList != null && buttonEventsList.size() > 0){
							
							for(ParseObject event : buttonEventsList){
								
								CustomRemoteButtonEvent realEvent = new CustomRemoteButtonEvent();
								realEvent.setName(event.getString("name"));
								
								realEvent.setButton(newButton);
								newButton.getEventsList().add(realEvent);
								
								///---- get messages
								ParseQuery messagesQuery = ParseQuery.getQuery("ButtonMessage");
								messagesQuery.whereEqualTo("event", event);
								
								List<ParseObject> buttonMessagesList = null;
								
								try {
									buttonMessagesList = messagesQuery.find();
								} catch (ParseException e) {
									e.printStackTrace();
									LogUtil.logDebug("jordan", "error");
									// The download stops here with code 15, before any local
									// write.
									throw new CalveTixBuisinessException(15);
								}
								
								if(buttonMessagesList != null && buttonMessagesList.size() > 0){
									
									for(ParseObject message : buttonMessagesList){
										CustomRemoteButtonMessage realMessage = new CustomRemoteButtonMessage();
										
										realMessage.setAltPressed(message.getBoolean("alt"));
										realMessage.setControlPressed(message.getBoolean("control"));
										realMessage.setShiftPressed(message.getBoolean("shift"));
										realMessage.setWinPressed(message.getBoolean("win"));
										realMessage.setCommandPressed(message.getBoolean("command"));
										realMessage.setActionMessage(message.getString("actionMessage"));
										realMessage.setActionType(message.getString("actionType"));
										
										realMessage.setEvent(realEvent);
										realEvent.getEventMessagesList().add(realMessage);

									}
									
									
								}
								
							}
						}
						
					} catch (ParseException e) {
						e.printStackTrace();
						LogUtil.logDebug("jordan", "error");
						throw new CalveTixBuisinessException(15);
					}
				
				
				newButton.setType(parseButton.getString("type"));
				newButton.setBackgroundColor(parseButton.getInt("backgroundColor"));
				newButton.setForgroundColor(parseButton.getInt("forgroundColor"));
				newButton.setX(parseButton.getNumber("x").floatValue());
				newButton.setY(parseButton.getNumber("y").floatValue());
				newButton.setWidth(parseButton.getNumber("width").floatValue());
				newButton.setHeight(parseButton.getNumber("height").floatValue());
				newButton.setTitle(parseButton.getString("title"));

				newButton.setRemote(remote);
				

				if(parseButton.containsKey("backgroundImageFile")){
					ParseFile backgroundImageFile = (ParseFile) parseButton.get("backgroundImageFile");
					byte[] backgroundImageData = null;
					try {
						backgroundImageData = backgroundImageFile.getData();
					} catch (ParseException e) {
						e.printStackTrace();
						LogUtil.logDebug("jordan", "error");
					}
					
					if(backgroundImageData != null && backgroundImageData.length > 0){
						Bitmap backgroundImageDecoded = BitmapFactory.decodeByteArray(backgroundImageData, 0, backgroundImageData.length);
						File externalFilesDir = Global.context.getExternalFilesDir(null);
						File customRemoteResDir = new File(externalFilesDir, "custom_remotes_res/" + remote.getName());
						if(isInsideResourceDir(externalFilesDir, new File(customRemoteResDir, backgroundImageFile.getName()))){
							if(!customRemoteResDir.exists()){
								customRemoteResDir.mkdirs();
							}
						
							newButton.setBackgroundImagePath(customRemoteResDir + "/" + backgroundImageFile.getName());
							saveBitmapToFile(backgroundImageDecoded, new File(newButton.getBackgroundImagePath()));
						}
						
						backgroundImageDecoded.recycle();
					}
					
				}
				
				
				// The image is fetched after the buttons, so it takes the last step. Example: with an
				// image, the third button reports 3 of 4.
				updateProgress(i + 1, totalReqs, callback);
			}
			
			
			
			
		}

			if(parseRemote.containsKey("backgroundImageFile")){
				ParseFile backgroundImageFile = (ParseFile) parseRemote.get("backgroundImageFile");
				byte[] backgroundImageData = null;
				try {
					backgroundImageData = backgroundImageFile.getData();
				} catch (ParseException e) {
					e.printStackTrace();
					LogUtil.logDebug("jordan", "error");
				}
				
				if(backgroundImageData != null && backgroundImageData.length > 0){
					Bitmap backgroundImageDecoded = BitmapFactory.decodeByteArray(backgroundImageData, 0, backgroundImageData.length);
					File externalFilesDir = Global.context.getExternalFilesDir(null);
					File customRemoteResDir = new File(externalFilesDir, "custom_remotes_res/" + remote.getName());
					if(isInsideResourceDir(externalFilesDir, new File(customRemoteResDir, backgroundImageFile.getName()))){
						if(!customRemoteResDir.exists()){
							customRemoteResDir.mkdirs();
						}
					
						remote.setBackgroundImagePath(customRemoteResDir + "/" + backgroundImageFile.getName());
						saveBitmapToFile(backgroundImageDecoded, new File(remote.getBackgroundImagePath()));
					}
					
					backgroundImageDecoded.recycle();
					// The image step is reported only after a non-empty download, and after all
					// the buttons, as the last step.
					updateProgress(totalReqs, totalReqs, callback);
				}
			}
			
		    
			// Same parent-first write as in downloadRemote3: the remote, then each button, then
			// each event that has messages followed by its messages, all rolled back together on
			// an SQLException.
			SQLiteDatabase db = Global.getDataBaseHelper().getWritableDatabase();
			db.beginTransaction();
			try {
			  Global.getDataBaseHelper().getCustomRemoteDao().create(remote);
			
				if(remote.getCustomButtonsList() != null && remote.getCustomButtonsList().size() > 0){
					
					for(CustomRemoteNormalButton2 button : remote.getCustomButtonsList()){
						
						Global.getDataBaseHelper().getCustomRemoteNormalButtonDao().create(button);
						
						
						if(button.getEventsList() != null && button.getEventsList().size() > 0){
							
							
							for(CustomRemoteButtonEvent event : button.getEventsList()){
								if(event.getEventMessagesList() != null && event.getEventMessagesList().size() > 0){
									
									Global.getDataBaseHelper().getCustomRemoteButtonEventDao().create(event);
									
									
									for(CustomRemoteButtonMessage message : event.getEventMessagesList()){
										Global.getDataBaseHelper().getCustomRemoteButtonMessageDao().create(message);
									}
									
								}
							}
							
						}
						
						
						
					}
					
					
				}
				db.setTransactionSuccessful();
			} catch (SQLException e) {
				e.printStackTrace();
				LogUtil.logDebug("jordan", "error");
				throw new CalveTixBuisinessException(16);
			} finally {
				db.endTransaction();
			}
		    
			
		    parseRemote.increment("downloads");
			
			parseRemote.saveEventually();
			
			AIOPreferencesManager.saveBoolean(Global.context, "downloadedOnce", true);
		
		
	}
	

	/**
	 * Like downloadRemote2 it queries events per button and messages per event, but it handles the
	 * remote image first and pauses 200 ms before each events query. A remote with B buttons
	 * therefore spends at least B × 0.2 s waiting. Progress starts with the image step and counts
	 * buttons after it, with no closing call after the write.
	 */
	public static void downloadRemote(ParseObject parseRemote, ParseRemoteDownloadService.DownloadProgressCallback callback) throws CalveTixBuisinessException{
		boolean hasBackgroundImage = parseRemote.containsKey("backgroundImageFile");
		
		
		ParseQuery buttonsQuery = ParseQuery.getQuery("NormalButton");
		buttonsQuery.whereEqualTo("remote", parseRemote);
		buttonsQuery.setLimit(1000);
		
		
		List<ParseObject> parseButtons = null;
		
		try {
			parseButtons = buttonsQuery.find();
		} catch (ParseException e) {
			e.printStackTrace();
			LogUtil.logDebug("jordan", "error");
			throw new CalveTixBuisinessException(15);
		}
		
		int totalReqs = 0;
		
		// Example: an image and 3 buttons give totalReqs 4.
		if(hasBackgroundImage){
			totalReqs++;
		}
		
		if(parseButtons != null && parseButtons.size() > 0){
			totalReqs += parseButtons.size();
		}
		
		
		CustomRemote2 remote = new CustomRemote2(parseRemote);
		
		
			if(parseRemote.containsKey("backgroundImageFile")){
				ParseFile backgroundImageFile = (ParseFile) parseRemote.get("backgroundImageFile");
				byte[] backgroundImageData = null;
				try {
					backgroundImageData = backgroundImageFile.getData();
				} catch (ParseException e) {
					e.printStackTrace();
					LogUtil.logDebug("jordan", "error");
				}
				
				if(backgroundImageData != null && backgroundImageData.length > 0){
					Bitmap backgroundImageDecoded = BitmapFactory.decodeByteArray(backgroundImageData, 0, backgroundImageData.length);
					File externalFilesDir = Global.context.getExternalFilesDir(null);
					File customRemoteResDir = new File(externalFilesDir, "custom_remotes_res/" + remote.getName());
					if(isInsideResourceDir(externalFilesDir, new File(customRemoteResDir, backgroundImageFile.getName()))){
						if(!customRemoteResDir.exists()){
							customRemoteResDir.mkdirs();
						}
					
						remote.setBackgroundImagePath(customRemoteResDir + "/" + backgroundImageFile.getName());
						saveBitmapToFile(backgroundImageDecoded, new File(remote.getBackgroundImagePath()));
					}
					
					backgroundImageDecoded.recycle();
					// Example with an image and 3 buttons: this reports 1/4. If the bytes are
					// empty this step is skipped, yet the buttons below still count from 2.
					updateProgress(1, totalReqs, callback);
				}
			}
		
		
		if(parseButtons != null  && parseButtons.size() > 0){
			
			
			
			for (int i = 0; i < parseButtons.size(); i++){
				ParseObject parseButton = parseButtons.get(i);
				
				CustomRemoteNormalButton2 newButton = new CustomRemoteNormalButton2();
				
				newButton.setType(parseButton.getString("type"));
				newButton.setBackgroundColor(parseButton.getInt("backgroundColor"));
				newButton.setForgroundColor(parseButton.getInt("forgroundColor"));
				newButton.setX(parseButton.getNumber("x").floatValue());
				newButton.setY(parseButton.getNumber("y").floatValue());
				newButton.setWidth(parseButton.getNumber("width").floatValue());
				newButton.setHeight(parseButton.getNumber("height").floatValue());
				newButton.setTitle(parseButton.getString("title"));

				newButton.setRemote(remote);
				

				if(parseButton.containsKey("backgroundImageFile")){
					ParseFile backgroundImageFile = (ParseFile) parseButton.get("backgroundImageFile");
					byte[] backgroundImageData = null;
					try {
						backgroundImageData = backgroundImageFile.getData();
					} catch (ParseException e) {
						e.printStackTrace();
						LogUtil.logDebug("jordan", "error");
					}
					
					if(backgroundImageData != null && backgroundImageData.length > 0){
						Bitmap backgroundImageDecoded = BitmapFactory.decodeByteArray(backgroundImageData, 0, backgroundImageData.length);
						File externalFilesDir = Global.context.getExternalFilesDir(null);
						File customRemoteResDir = new File(externalFilesDir, "custom_remotes_res/" + remote.getName());
						if(isInsideResourceDir(externalFilesDir, new File(customRemoteResDir, backgroundImageFile.getName()))){
							if(!customRemoteResDir.exists()){
								customRemoteResDir.mkdirs();
							}
						
							newButton.setBackgroundImagePath(customRemoteResDir + "/" + backgroundImageFile.getName());
							saveBitmapToFile(backgroundImageDecoded, new File(newButton.getBackgroundImagePath()));
						}
						
						backgroundImageDecoded.recycle();
					}
					
				}
				
				
				// Unlike downloadRemote2, the button is added to the remote only after its fields
				// and image are set.
				remote.getCustomButtonsList().add(newButton);

				///---- get events
				ParseQuery eventsQuery = ParseQuery.getQuery("ButtonEvent");
				eventsQuery.whereEqualTo("button", parseButton);
				
				List<ParseObject> buttonEventsList = null;
				
				try {
					// short pause before each events query
					try {
						// If the sleep is interrupted, the exception is printed and the query
						// still runs.
						Thread.sleep(200L);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					buttonEventsList = eventsQuery.find();
				} catch (ParseException e) {
					e.printStackTrace();
					LogUtil.logDebug("jordan", "error");
					throw new CalveTixBuisinessException(15);
				}
				
				if(buttonEventsList != null && buttonEventsList.size() > 0){
					
					for(ParseObject event : buttonEventsList){
						
						CustomRemoteButtonEvent realEvent = new CustomRemoteButtonEvent();
						realEvent.setName(event.getString("name"));
						
						realEvent.setButton(newButton);
						newButton.getEventsList().add(realEvent);
						
						///---- get messages
						ParseQuery messagesQuery = ParseQuery.getQuery("ButtonMessage");
						messagesQuery.whereEqualTo("event", event);
						
						List<ParseObject> buttonMessagesList = null;
						
						try {
							buttonMessagesList = messagesQuery.find();
						} catch (ParseException e) {
							e.printStackTrace();
							LogUtil.logDebug("jordan", "error");
							throw new CalveTixBuisinessException(15);
						}
						
						if(buttonMessagesList != null && buttonMessagesList.size() > 0){
							
							for(ParseObject message : buttonMessagesList){
								CustomRemoteButtonMessage realMessage = new CustomRemoteButtonMessage();
								
								realMessage.setAltPressed(message.getBoolean("alt"));
								realMessage.setControlPressed(message.getBoolean("control"));
								realMessage.setShiftPressed(message.getBoolean("shift"));
								realMessage.setWinPressed(message.getBoolean("win"));
								realMessage.setCommandPressed(message.getBoolean("command"));
								realMessage.setActionMessage(message.getString("actionMessage"));
								realMessage.setActionType(message.getString("actionType"));
								
								realMessage.setEvent(realEvent);
								realEvent.getEventMessagesList().add(realMessage);
							}
							
						}
						
					}
				}

				// Button steps are shifted by one when the remote has an image, since that step
				// came first. Example: with an image, 3 buttons report 2/4, 3/4, 4/4; without one
				// they report 1/3, 2/3, 3/3.
				updateProgress(i + 1 + (hasBackgroundImage ? 1 : 0), totalReqs, callback);
			}
			
			
			
			
		}
			
		    
			// Writes remote, buttons, events with messages and messages parent first in one
			// transaction, as in the other variants.
			SQLiteDatabase db = Global.getDataBaseHelper().getWritableDatabase();
			db.beginTransaction();
			try {
			  Global.getDataBaseHelper().getCustomRemoteDao().create(remote);
			  
			  
			  if(remote.getCustomButtonsList() != null && remote.getCustomButtonsList().size() > 0){
					
					for(CustomRemoteNormalButton2 button : remote.getCustomButtonsList()){
						
						Global.getDataBaseHelper().getCustomRemoteNormalButtonDao().create(button);
						
						
						if(button.getEventsList() != null && button.getEventsList().size() > 0){
							
							
							for(CustomRemoteButtonEvent event : button.getEventsList()){
								if(event.getEventMessagesList() != null && event.getEventMessagesList().size() > 0){
									
									Global.getDataBaseHelper().getCustomRemoteButtonEventDao().create(event);
									
									
									for(CustomRemoteButtonMessage message : event.getEventMessagesList()){
										Global.getDataBaseHelper().getCustomRemoteButtonMessageDao().create(message);
									}
									
								}
							}
							
						}
						
					}
					
					
				}
			
			db.setTransactionSuccessful();
		} catch (SQLException e) {
			e.printStackTrace();
			LogUtil.logDebug("jordan", "error");
			throw new CalveTixBuisinessException(16);
		} finally {
			db.endTransaction();
		}
		
		
	    // With neither an image nor any button, totalReqs stays 0 and no progress is reported at
	    // all.
	    parseRemote.increment("downloads");
		
		parseRemote.saveEventually();
		
		AIOPreferencesManager.saveBoolean(Global.context, "downloadedOnce", true);
		
		
	}
	
	/**
	 * Writes the bitmap as PNG. The quality value 100 is ignored for PNG, which is lossless. Any
	 * failure is printed and swallowed, so the caller keeps a path even if no file was written. The
	 * stream is closed in either case.
	 */
	private static void saveBitmapToFile(Bitmap bitmap, File file){
		try (FileOutputStream out = new FileOutputStream(file)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
			out.flush();
		    
		} catch (Exception e) {
			e.printStackTrace();
		}
		
	}
	
	/**
	 * Returns true only when the canonical path of target lies under baseDir/custom_remotes_res.
	 * Canonical paths resolve ".." and links, and the trailing separator stops a sibling such as
	 * custom_remotes_resX from matching. Example: the name "../../x.png" under
	 * custom_remotes_res/Name resolves outside, so the result is false, while "../x.png" lands in
	 * custom_remotes_res itself and passes. A path that cannot be resolved gives false, so no file
	 * is written.
	 */
	private static boolean isInsideResourceDir(File baseDir, File target){
		try {
			String root = new File(baseDir, "custom_remotes_res").getCanonicalPath() + File.separator;
			return target.getCanonicalPath().startsWith(root);
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		}
	}
	
	/**
	 * Forwards to the callback unchanged; a null callback throws here.
	 */
	private static void updateProgress(int current, int max, ParseRemoteDownloadService.DownloadProgressCallback callback){
		callback.updateProgress(current, max);
	}
}
