// Stand-in for the Toast Log & Crash AppProfiling client, written for this project.
// The log server is never contacted: elapsed time, memory in use and process CPU time are
// measured on the device and written to android.util.Log instead.
package com.milevo.perftest;

import android.content.Context;
import android.os.Process;
import android.os.SystemClock;
import android.util.Log;

public class AppProfiling
{
	private static final String TAG = "AppProfiling";

	private static String sServer;
	private static String sTitle;
	private static String sMemberNo;
	private static String sGameId;
	private static String sVersion;
	private static long sStartTime = -1;

	public static void timeCheck(String server, String title, int option1, String memberNo, int option2, String gameId, String version, Context context)
	{
		sServer = server;
		sTitle = title;
		sMemberNo = memberNo;
		sGameId = gameId;
		sVersion = version;
		sStartTime = SystemClock.elapsedRealtime();
		Log.i(TAG, header() + " timeCheck started (server " + sServer + " not contacted, options " + option1 + "," + option2 + ", package " + context.getPackageName() + ")");
	}

	public static void queryCheck()
	{
		if (sStartTime < 0)
		{
			Log.i(TAG, header() + " time: timeCheck not started");
			return;
		}
		Log.i(TAG, header() + " time: " + (SystemClock.elapsedRealtime() - sStartTime) + " ms");
	}

	public static void memCheck()
	{
		Runtime runtime = Runtime.getRuntime();
		Log.i(TAG, header() + " memory: " + (runtime.totalMemory() - runtime.freeMemory()) + " bytes");
	}

	public static void cpuCheck()
	{
		Log.i(TAG, header() + " cpu: " + Process.getElapsedCpuTime() + " ms");
	}

	private static String header()
	{
		return "[" + sTitle + " member " + sMemberNo + " game " + sGameId + " " + sVersion + "]";
	}
}
