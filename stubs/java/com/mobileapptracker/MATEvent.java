// Stand-in for the MobileAppTracker SDK (MATEvent), written for this project.
// Holds only the event name; nothing is sent anywhere.
package com.mobileapptracker;

public class MATEvent
{
	private final String mEventName;

	public MATEvent(String eventName)
	{
		mEventName = eventName;
	}

	public String getEventName()
	{
		return mEventName;
	}
}
