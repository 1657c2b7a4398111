// Stand-in for the Play Games sample's GameHelper, written for this project: no Google server is
// contacted; signing in connects the GoogleApiClient stand-in (the device's first "com.google"
// account) and tells the listener at once whether an account was found.
package com.google.example.games.basegameutils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.google.android.gms.common.api.GoogleApiClient;

public class GameHelper
{
	public interface GameHelperListener
	{
		void onSignInFailed();

		void onSignInSucceeded();
	}

	private final GoogleApiClient	apiClient;
	private GameHelperListener		listener;
	private int						maxAutoSignInAttempts = 3;
	private int						autoSignInAttempts = 0;
	private boolean					connectOnStart = true;
	private boolean					userInitiatedSignIn = false;
	private boolean					signInCancelled = false;
	private boolean					connecting = false;
	/**
	 * This flag is stored but never read, so no error dialog is shown on a failed sign-in, unlike
	 * the sample's helper.
	 */
	private boolean					showErrorDialogs = true;

	public GameHelper(Context context)
	{
		apiClient = new GoogleApiClient(context.getApplicationContext());
	}

	public void setup(GameHelperListener listener)
	{
		this.listener = listener;
	}

	public void setMaxAutoSignInAttempts(int max)
	{
		maxAutoSignInAttempts = max;
	}

	public void setShowErrorDialogs(boolean show)
	{
		showErrorDialogs = show;
	}

	public GoogleApiClient getApiClient()
	{
		return apiClient;
	}

	public boolean isConnectOnStart()
	{
		return connectOnStart;
	}

	public boolean isUserInitiatedSignIn()
	{
		return userInitiatedSignIn;
	}

	public boolean isSignInCancelled()
	{
		return signInCancelled;
	}

	public boolean isConnecting()
	{
		return connecting;
	}

	public void beginUserInitiatedSignIn()
	{
		userInitiatedSignIn = true;
		signInCancelled = false;
		autoSignInAttempts = 0;
		connect();
	}

	public void onStart(Activity activity)
	{
		if (connectOnStart && !apiClient.isConnected() && autoSignInAttempts < maxAutoSignInAttempts)
		{
			autoSignInAttempts++;
			connect();
		}
	}

	/**
	 * requestCode is ignored here, whereas the sample's helper acts only on its own resolution
	 * request code.
	 */
	public void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		if (resultCode == Activity.RESULT_OK)
		{
			connect();
		}
		else if (resultCode == Activity.RESULT_CANCELED)
		{
			signInCancelled = true;
			notifyListener(false);
		}
	}

	public void signOut()
	{
		apiClient.disconnect();
		userInitiatedSignIn = false;
	}

	private void connect()
	{
		if (!apiClient.isConnected())
		{
			connecting = true;
			apiClient.connect();
			connecting = false;
		}
		notifyListener(apiClient.isConnected());
	}

	private void notifyListener(boolean success)
	{
		if (listener == null)
		{
			return;
		}
		if (success)
		{
			listener.onSignInSucceeded();
		}
		else
		{
			listener.onSignInFailed();
		}
	}
}
