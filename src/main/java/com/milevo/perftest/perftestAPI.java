/*
 * Static entry points for performance profiling: each start method forwards to AppProfiling, and
 * loadSignature caches the app's signing certificate as text in a static field. The time check
 * runs only while the public timeCheckStarted flag is false, so repeated calls are ignored after
 * the first. Query, memory and CPU checks forward on every call.
 */
package com.milevo.perftest;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.content.pm.Signature;

public class perftestAPI{
	public static final String DEFAULT_NELO_SERVER = "log-collector.example:80";
	public static final String TOAST_CLOUD_LOGCRASH_SERVER = "api-logncrash.cloud.toast.com:80";
	public static final String JP_LINEGAME_NELO_SERVER = "log-collector-jp.example:10006";

	private static Activity activity = null;
	private static Context context = null;

	private static String defaultText = "N/A";

	private static int status;
	private static String emptyText = "";
	
	private static String signature = "N/A";

	/**
	 * Looks up the app's own package with GET_SIGNATURES and stores the first certificate's
	 * ASCII-hex text in signature. Returns false only when the lookup throws
	 * NameNotFoundException, which leaves signature at its previous value ("N/A" at first).
	 */
	public static boolean loadSignature(Context context)
	{
		PackageManager packageManager = context.getPackageManager();
		try
		{
			PackageInfo packageInfo = packageManager.getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNATURES);
			Signature[] signatures = packageInfo.signatures;
			signature = new String(signatures[0].toChars());
		}
		catch (NameNotFoundException e)
		{
			e.printStackTrace();
			return false;
		}

		return true;
	}

	public static boolean timeCheckStarted = false;

	/**
	 * Sets the flag before forwarding, so a second call is a no-op even if it passes other
	 * arguments. The fixed server constant and the literal 0 and 1 are always sent.
	 */
	public static void startTimeCheck(String sTitle, String sMemberNo, String GameID, String GameVersion, Context GameContext)
	{
		if (timeCheckStarted == false)
		{
			timeCheckStarted = true;

			AppProfiling.timeCheck(TOAST_CLOUD_LOGCRASH_SERVER, sTitle, 0, sMemberNo, 1, GameID, GameVersion, GameContext);
		}
	}
	public static void startQueryCheck()
	{
		AppProfiling.queryCheck();
	}

	public static void startMemCheck()
	{
		AppProfiling.memCheck();
	}

	public static void startCpuCheck()
	{
		AppProfiling.cpuCheck();
	}
	
};
