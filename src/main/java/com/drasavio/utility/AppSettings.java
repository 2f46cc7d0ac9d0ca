/*
 * Each call reads the default SharedPreferences afresh, so a value committed elsewhere, as the
 * sendPhone test does with username and password, is seen at once.
 */
package com.drasavio.utility;

import android.content.Context;
import android.preference.PreferenceManager;

/** The credentials saved in the app's default SharedPreferences, or null when none are saved. */
public class AppSettings {
	public static String getUsername(Context context) {
		return PreferenceManager.getDefaultSharedPreferences(context).getString("username", null);
	}

	public static String getPassword(Context context) {
		return PreferenceManager.getDefaultSharedPreferences(context).getString("password", null);
	}
}
