// Stand-in for the game platform SDK's com.hangame.hsp.util.PreferenceUtil, written for this
// project: keeps values in the application's SharedPreferences file "hsp_preferences".
package com.hangame.hsp.util;

import android.app.ActivityThread;
import android.content.Context;
import android.content.SharedPreferences;

public class PreferenceUtil
{
	public static final String PREFERENCES_NAME = "hsp_preferences";

	public static SharedPreferences getPreferences()
	{
		return ActivityThread.currentApplication().getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
	}

	public static void savePreference(String key, String value)
	{
		getPreferences().edit().putString(key, value).commit();
	}
}
