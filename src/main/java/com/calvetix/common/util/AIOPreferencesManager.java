/*
 * Static helpers that read and write typed values in SharedPreferences, opening the store again on
 * every call so the class keeps no state of its own. Reads fall back to fixed defaults when a key
 * is absent: false for booleans, -1 for ints and longs, an empty string for strings, and 3 for
 * setting integers. Every write uses commit, which saves synchronously before returning.
 * getStringArray builds on getString, so a list is stored as one comma-joined string.
 */
package com.calvetix.common.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

/**
 * Reads and writes two stores: the private file "cytaRioSharedPreferences", and the default
 * preferences used by the setting methods. A key written to one is not seen by the other.
 */
public class AIOPreferencesManager {
	
	//PUBLIC METHODS
	
	public static Boolean getBoolean(Context context, String key){
		SharedPreferences preferences = context.getSharedPreferences("cytaRioSharedPreferences", Context.MODE_PRIVATE);
		return preferences.getBoolean(key, false);
	}
	
	public static long getLong(Context context, String key){
		SharedPreferences preferences = context.getSharedPreferences("cytaRioSharedPreferences", Context.MODE_PRIVATE);
		return preferences.getLong(key, -1);
	}

	/**
	 * Lets callers tell a stored -1 or false apart from an absent key, since the getters return
	 * those same values as defaults.
	 */
	public static Boolean isKeyExists(Context context, String key){
		SharedPreferences preferences = context.getSharedPreferences("cytaRioSharedPreferences", Context.MODE_PRIVATE);
		return preferences.contains(key);
	}
	
	public static Boolean getSettingBoolean(Context context, String key){
		SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
		return preferences.getBoolean(key, false);
	}

	public static int getSettingInteger(Context context, String key){
		SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
		// A missing setting integer reads as 3, unlike the -1 default used for integers in the
		// private store.
		return preferences.getInt(key, 3);
	}

	public static String getSettingString(Context context, String key){
		SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
		return preferences.getString(key, "");
	}
	
	public static String getString(Context context, String key){
		SharedPreferences preferences = context.getSharedPreferences("cytaRioSharedPreferences", Context.MODE_PRIVATE);
		return preferences.getString(key, "");
	}
	
	public static int getInt(Context context, String key){
		SharedPreferences preferences = context.getSharedPreferences("cytaRioSharedPreferences", Context.MODE_PRIVATE);
		return preferences.getInt(key, -1);
	}
	
	/**
	 * Returns null, not an empty array, when the value is missing or only whitespace. Otherwise it
	 * splits on commas without trimming, so "a, b" yields "a" and " b".
	 */
	public static String[] getStringArray(Context context, String key) {
		String[] values = null;
		String value = getString(context, key);
		if (value != null && !value.trim().equals("")) {
			values = value.split(",");
		}
		return values;
	}
	
	public static void saveBoolean(Context context, String key,  Boolean value){
		SharedPreferences prf = context.getSharedPreferences("cytaRioSharedPreferences", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = prf.edit();
		// A null Boolean is unboxed here and throws NullPointerException.
		editor.putBoolean(key, value);
		// commit writes synchronously, so the calling thread waits until the value is saved.
		editor.commit();
		
	}
	
	public static void saveLong(Context context, String key,  long value){
		SharedPreferences prf = context.getSharedPreferences("cytaRioSharedPreferences", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = prf.edit();
		editor.putLong(key, value);
		editor.commit();
		
	}
	/**
	 * Writes into the default preferences, so the value is read back with getSettingString and not
	 * with getString.
	 */
	public static void saveSettingString(Context context, String key,  String value){
		SharedPreferences prf = PreferenceManager.getDefaultSharedPreferences(context);
		SharedPreferences.Editor editor = prf.edit();
		editor.putString(key, value);
		editor.commit();
	}
	
	public static void saveString(Context context, String key,  String value){
		SharedPreferences prf = context.getSharedPreferences(
				"cytaRioSharedPreferences", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = prf.edit();
		editor.putString(key, value);
		editor.commit();
	}
	
	public static void saveInt(Context context, String key,  int value){
		SharedPreferences prf = context.getSharedPreferences("cytaRioSharedPreferences", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = prf.edit();
		editor.putInt(key, value);
		editor.commit();
		
	}
}
