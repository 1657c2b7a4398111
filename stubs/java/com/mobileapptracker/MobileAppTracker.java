// Stand-in for the MobileAppTracker SDK (MobileAppTracker), written for this project.
// No tracking service is contacted: each measured event is logged and kept in events for tests.
package com.mobileapptracker;

import android.util.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class MobileAppTracker
{
	private static final String TAG = "MobileAppTracker";
	private static MobileAppTracker sInstance;

	/** Every event name measured, in order. */
	public static final List<String> events = Collections.synchronizedList(new ArrayList<String>());

	private MobileAppTracker()
	{
	}

	public static synchronized MobileAppTracker getInstance()
	{
		if (sInstance == null)
		{
			sInstance = new MobileAppTracker();
		}
		return sInstance;
	}

	public void measureEvent(MATEvent event)
	{
		events.add(event.getEventName());
		Log.i(TAG, "measureEvent " + event.getEventName());
	}
}
