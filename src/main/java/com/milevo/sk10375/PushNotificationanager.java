/*
 * Registers the device for GCM push messages using a sender ID set earlier through setSenderID.
 * create first checks device and manifest support, then either starts registration or hands an
 * already stored registration ID straight to native code through callback_EnableRegistrationID.
 * destory passes the activity to GCMRegistrar.onDestroy.
 */
package com.milevo.sk10375;

import android.app.Activity;

import com.google.android.gcm.GCMRegistrar;

public class PushNotificationanager {

	private static final String TAG = "smap GCM";
	public static String _SENDER_ID					= "";

	static void setSenderID(String key)
	{
		CommonUtilities.LOGW(TAG, "setSenderID : " + key);
		_SENDER_ID = key;
	}

	static boolean create(Activity activity)
	{
		// Only a null sender ID is rejected here; any string that was set passes through to
		// registration.
		if(_SENDER_ID == null)
		{
			CommonUtilities.LOGW(TAG, "PushNotificationanager failed.");
			return false;
		}

		try{
			// Either check failing throws, which is logged and makes create return false before
			// anything is registered.
			GCMRegistrar.checkDevice(activity);
			GCMRegistrar.checkManifest(activity);
		}catch(Exception e){
			CommonUtilities.LOGW(TAG, "create | " + e.toString());
			return false;
		}
		CommonUtilities.LOGI(TAG, "::: " + _SENDER_ID);
		final String regId = GCMRegistrar.getRegistrationId(activity);
		// An empty ID means none is stored yet, so registration is started; a stored ID is handed
		// to native code at once instead.
		if (regId.equals(""))
			GCMRegistrar.register(activity, _SENDER_ID);
		else
			callback_EnableRegistrationID(regId);
		return true;
	}

	static void destory(Activity activity)
	{
		GCMRegistrar.onDestroy(activity);
	}

	private static native void callback_EnableRegistrationID(String registrationId);
}
