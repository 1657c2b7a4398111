// Stand-in for the Toast GameAnalytics SDK, written for this project.
// No analytics service is contacted: each trace is logged and kept in events for tests to read.
package com.toast.android.analytics;

import android.util.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class GameAnalytics
{
	private static final String TAG = "GameAnalytics";

	/** Every trace given, e.g. "levelUp 5", "moneyAcquisition gold,quest,10,3". */
	public static final List<String> events = Collections.synchronizedList(new ArrayList<String>());

	public static void traceLevelUp(int level)
	{
		record("levelUp " + level);
	}

	public static void traceMoneyAcquisition(String code, String type, int count, int level)
	{
		record("moneyAcquisition " + code + "," + type + "," + count + "," + level);
	}

	public static void traceMoneyConsumption(String code, String type, int count, int level)
	{
		record("moneyConsumption " + code + "," + type + "," + count + "," + level);
	}

	private static void record(String entry)
	{
		events.add(entry);
		Log.i(TAG, entry);
	}
}
