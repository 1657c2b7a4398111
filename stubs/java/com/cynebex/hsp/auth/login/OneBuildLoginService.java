// Stand-in for the game platform SDK's OneBuildLoginService, written for this project: holds the
// shared GameHelper (one per application object) and the Google login result type.
package com.cynebex.hsp.auth.login;

import android.app.ActivityThread;
import android.app.Application;

import com.google.example.games.basegameutils.GameHelper;

public class OneBuildLoginService
{
	public enum GGLoginResultType
	{
		INIT, NOT_HSP_LOGIN
	}

	private static Application					helperApp;
	private static GameHelper					gameHelper;
	private static volatile GGLoginResultType	ggLoginResultType = GGLoginResultType.INIT;

	public static synchronized GameHelper getGameHelper()
	{
		// A new application (a new process, or a new test) gets a new helper.
		Application app = ActivityThread.currentApplication();
		if (gameHelper == null || helperApp != app)
		{
			helperApp = app;
			gameHelper = new GameHelper(app);
		}
		return gameHelper;
	}

	public static void setGGLoginResultType(GGLoginResultType type)
	{
		ggLoginResultType = type;
	}

	public static GGLoginResultType getGGLoginResultType()
	{
		return ggLoginResultType;
	}

	public static void googleLogout()
	{
		getGameHelper().signOut();
	}
}
