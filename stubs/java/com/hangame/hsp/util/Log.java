// Stand-in for the game platform SDK's com.hangame.hsp.util.Log, written for this project: passes
// the messages on to android.util.Log.
package com.hangame.hsp.util;

public class Log
{
	public static void d(String tag, String msg)
	{
		android.util.Log.d(tag, msg);
	}

	public static void e(String tag, String msg, Throwable tr)
	{
		android.util.Log.e(tag, msg, tr);
	}
}
