/*
 * Reads and writes string and boolean values in the SharedPreferences that AppContext.prefs
 * supplies.
 */
package com.garvetia.waterever.db;

import android.content.Context;
import android.content.SharedPreferences;

import com.garvetia.waterever.AppContext;

/**
 * Typed access to the app's preferences; the setters write at once.
 */
public class PreferencesWrapper {

	private final SharedPreferences prefs;

	public PreferencesWrapper(Context context) {
		prefs = AppContext.prefs(context);
	}

	public String getStringValue(String key, String defValue) {
		return prefs.getString(key, defValue);
	}

	public void setStringValueAndCommit(String key, String value) {
		// commit() blocks until the value is written and returns success, which the caller ignores
		// here.
		prefs.edit().putString(key, value).commit();
	}

	public boolean getBooleanValue(String key, boolean defValue) {
		return prefs.getBoolean(key, defValue);
	}

	public void setBooleanValueAndCommit(String key, boolean value) {
		prefs.edit().putBoolean(key, value).commit();
	}
}
