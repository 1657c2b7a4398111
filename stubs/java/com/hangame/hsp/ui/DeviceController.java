// Stand-in for the game platform SDK's com.hangame.hsp.ui.DeviceController, written for this
// project: reads the orientation of the application's current configuration.
package com.hangame.hsp.ui;

import android.app.ActivityThread;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;

public class DeviceController
{
	public static int getOrientation()
	{
		int orientation = ActivityThread.currentApplication().getResources().getConfiguration().orientation;
		if (orientation == Configuration.ORIENTATION_LANDSCAPE)
		{
			return ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
		}
		if (orientation == Configuration.ORIENTATION_PORTRAIT)
		{
			return ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
		}
		return ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED;
	}
}
