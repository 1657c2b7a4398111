// Stand-in for the game platform SDK's com.hangame.hsp.ui.ResourceUtil, written for this project:
// looks a layout up by name in the application's resources.
package com.hangame.hsp.ui;

import android.app.Application;
import android.app.ActivityThread;

public class ResourceUtil
{
	public static int getLayout(String name)
	{
		Application app = ActivityThread.currentApplication();
		return app.getResources().getIdentifier(name, "layout", app.getPackageName());
	}
}
