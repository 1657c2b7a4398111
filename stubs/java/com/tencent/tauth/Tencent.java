// Stand-in for the QQ SDK's com.tencent.tauth.Tencent, written for this project. No server is
// contacted: shareToQQ hands the share to a QQ app installed on the device by an ACTION_SEND
// intent, or reports an error when no QQ app is installed.
package com.tencent.tauth;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Log;

public class Tencent
{
	private static final String TAG = "Tencent";
	private static final String[] QQ_PACKAGES = {"com.tencent.mobileqq", "com.tencent.qqlite", "com.tencent.mobileqqi"};

	/** The last intent shareToQQ started, for tests to read; null until a share is handed on. */
	public static Intent lastShareIntent = null;

	private final String	mAppId;

	private Tencent(String appId)
	{
		mAppId = appId;
	}

	// The context is not needed: the share is started from the activity given to shareToQQ.
	public static Tencent createInstance(String appId, Context context)
	{
		return new Tencent(appId);
	}

	public void shareToQQ(Activity activity, Bundle params, IUiListener listener)
	{
		String pkg = findInstalledQQ(activity.getPackageManager());
		if (pkg == null)
		{
			listener.onError(new UiError(-1, "QQ is not installed", null));
			return;
		}

		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setPackage(pkg);
		intent.setType("text/plain");
		intent.putExtras(params);
		intent.putExtra("appId", mAppId);
		try
		{
			activity.startActivity(intent);
		}
		catch (ActivityNotFoundException e)
		{
			listener.onError(new UiError(-2, "QQ cannot receive the share", e.getMessage()));
			return;
		}
		lastShareIntent = intent;
		Log.d(TAG, "share handed to " + pkg);
		// Completes as soon as QQ is started, with the params as the response; the real SDK
		// reports only after QQ returns.
		listener.onComplete(params);
	}

	private static String findInstalledQQ(PackageManager pm)
	{
		for (String pkg : QQ_PACKAGES)
		{
			try
			{
				pm.getPackageInfo(pkg, 0);
				return pkg;
			}
			catch (PackageManager.NameNotFoundException e)
			{
			}
		}
		return null;
	}
}
