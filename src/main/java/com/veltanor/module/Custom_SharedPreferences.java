/*
 * Wraps one SharedPreferences file, named by PREF_NAME, with overloaded put methods for strings,
 * longs, booleans and ints and getValue methods for strings, ints and booleans. Each call reopens
 * the file through the stored context, so an instance must be constructed before any put or
 * getValue call.
 */
package com.veltanor.module;

import android.content.Context;
import android.content.SharedPreferences;

public class Custom_SharedPreferences {
	private final String PREF_NAME = "com.veltanor.AutoSympo1";
	/**
	 * Static, so all instances share it and the most recent constructor call decides which context
	 * every instance uses.
	 */
	static Context mContext;

	public Custom_SharedPreferences(Context c) {
		mContext = c;
	}

	public void put(String settingName, String valueSet) {
		SharedPreferences pref = mContext.getSharedPreferences(PREF_NAME,
				Context.MODE_PRIVATE);
		SharedPreferences.Editor edit = pref.edit();
		edit.putString(settingName, valueSet);
		// commit writes synchronously before put returns, and its success flag is discarded.
		edit.commit();
	}

	public void put(String settingName, Long valueSet) {
		SharedPreferences pref = mContext.getSharedPreferences(PREF_NAME,
				Context.MODE_PRIVATE);
		SharedPreferences.Editor edit = pref.edit();
		edit.putLong(settingName, valueSet);
		edit.commit();
	}

	public void put(String settingName, boolean valueSet) {
		SharedPreferences pref = mContext.getSharedPreferences(PREF_NAME,
				Context.MODE_PRIVATE);
		SharedPreferences.Editor edit = pref.edit();
		edit.putBoolean(settingName, valueSet);
		edit.commit();
	}

	public void put(String settingName, int valueSet) {
		SharedPreferences pref = mContext.getSharedPreferences(PREF_NAME,
				Context.MODE_PRIVATE);
		SharedPreferences.Editor edit = pref.edit();
		edit.putInt(settingName, valueSet);
		edit.commit();
	}
	
	public String getValue(String settingName, String defaultValue) {
		// Reads open the same file with MODE_MULTI_PROCESS while writes use MODE_PRIVATE.
		SharedPreferences pref = mContext.getSharedPreferences(PREF_NAME,
				Context.MODE_MULTI_PROCESS);
		// If a value is stored under this name with another type, the getter throws
		// ClassCastException, which the catch turns into the default value.
		try {
			return pref.getString(settingName, defaultValue);
		} catch (Exception e) {
			return defaultValue;
		}
	}

	public int getValue(String settingName, int defaultValue) {
		SharedPreferences pref = mContext.getSharedPreferences(PREF_NAME,
				Context.MODE_MULTI_PROCESS);
		try {
			return pref.getInt(settingName, defaultValue);
		} catch (Exception e) {
			return defaultValue;
		}
	}

	public boolean getValue(String settingName, boolean defaultValue) {
		SharedPreferences pref = mContext.getSharedPreferences(PREF_NAME,
				Context.MODE_MULTI_PROCESS);
		try {
			return pref.getBoolean(settingName, defaultValue);
		} catch (Exception e) {
			return defaultValue;
		}
	}
	
	
}
