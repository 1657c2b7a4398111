// Stand-in for the AdX tracking SDK (AdXConnect), written for this project.
// No ad service is contacted: each event is logged and kept in events for tests to read.
package com.AdX.tag;

import android.content.Context;
import android.util.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class AdXConnect
{
	private static final String TAG = "AdXConnect";

	/** Every event given, as "event,data,currency". */
	public static final List<String> events = Collections.synchronizedList(new ArrayList<String>());

	public static void getAdXConnectEventInstance(Context context, String event, String data, String currency)
	{
		String entry = event + "," + data + "," + currency;
		events.add(entry);
		Log.i(TAG, "event " + entry + " (" + context.getPackageName() + ")");
	}
}
