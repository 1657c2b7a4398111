// Stand-in for Google's GCM client library (GCMRegistrar), written for this project.
// No push server is contacted: register only sends the registration request intent, and the
// registration id and the on-server flag are kept in the app's SharedPreferences.
package com.google.android.gcm;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

public final class GCMRegistrar
{
	private static final String TAG = "GCMRegistrar";
	static final String PREFS = "com.google.android.gcm";
	static final String KEY_REG_ID = "regId";
	static final String KEY_ON_SERVER = "onServer";
	static final String PERMISSION_RECEIVE = "com.google.android.c2dm.permission.RECEIVE";

	private GCMRegistrar()
	{
	}

	public static void checkDevice(Context context)
	{
		// This stub checks only the API level. GCMRegistrar also throws when the Google Services
		// Framework package is not installed.
		if (Build.VERSION.SDK_INT < 8)
		{
			throw new UnsupportedOperationException("Device must be at least API level 8 (instead of " + Build.VERSION.SDK_INT + ")");
		}
	}

	public static void checkManifest(Context context)
	{
		String packageName = context.getPackageName();
		String[] requested;
		try
		{
			PackageInfo info = context.getPackageManager().getPackageInfo(packageName, PackageManager.GET_PERMISSIONS);
			requested = info.requestedPermissions;
		}
		catch (PackageManager.NameNotFoundException e)
		{
			throw new IllegalStateException("Could not get permissions of package " + packageName);
		}
		if (requested != null)
		{
			for (String permission : requested)
			{
				if (PERMISSION_RECEIVE.equals(permission))
				{
					return;
				}
			}
		}
		throw new IllegalStateException("Application does not request permission " + PERMISSION_RECEIVE);
	}

	/**
	 * This stub returns the stored id as it is. The library returns "" and clears the id once the
	 * app's version code has changed since registration.
	 */
	public static String getRegistrationId(Context context)
	{
		return prefs(context).getString(KEY_REG_ID, "");
	}

	public static void register(Context context, String... senderIds)
	{
		String senders = TextUtils.join(",", senderIds);
		Log.v(TAG, "Registering app " + context.getPackageName() + " for senders " + senders);
		Intent intent = new Intent("com.google.android.c2dm.intent.REGISTER");
		intent.setPackage("com.google.android.gsf");
		intent.putExtra("app", PendingIntent.getBroadcast(context, 0, new Intent(), 0));
		intent.putExtra("sender", senders);
		context.startService(intent);
	}

	public static void onDestroy(Context context)
	{
	}

	public static boolean isRegisteredOnServer(Context context)
	{
		// This stub has no expiry. The library also treats the flag as false once its on-server
		// lifespan has passed.
		return prefs(context).getBoolean(KEY_ON_SERVER, false);
	}

	public static void setRegisteredOnServer(Context context, boolean flag)
	{
		prefs(context).edit().putBoolean(KEY_ON_SERVER, flag).commit();
	}

	static void setRegistrationId(Context context, String regId)
	{
		prefs(context).edit().putString(KEY_REG_ID, regId).commit();
	}

	private static SharedPreferences prefs(Context context)
	{
		return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
	}
}
