/*
 * Reads and writes strings in the private "lm_sdk" preferences file.
 */
package com.lm.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * String store of the Lm SDK. A missing key reads as "".
 */
public class SharePreferenceHelper {
	private static final String PREF_NAME = "lm_sdk";
	private SharedPreferences mPrefs;

	private SharePreferenceHelper(Context context) {
		mPrefs = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
	}

	public static SharePreferenceHelper getInstance(Context context) {
		// Every call creates a new wrapper, but all of them use the same named preferences.
		return new SharePreferenceHelper(context);
	}

	public String getValueByStringName(String name) {
		return mPrefs.getString(name, "");
	}

	public void setValueByString(String name, String value) {
		// commit writes synchronously, so the value is stored by the time this returns.
		mPrefs.edit().putString(name, value).commit();
	}
}
