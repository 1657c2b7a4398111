// Stand-in for Google Play services' GoogleApiClient, written for this project: no Google server is
// contacted; connecting means finding the device's first "com.google" account in AccountManager.
package com.google.android.gms.common.api;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;

public class GoogleApiClient
{
	public static final String ACCOUNT_TYPE = "com.google";

	private final Context	context;
	private String			accountName;

	public GoogleApiClient(Context context)
	{
		this.context = context;
	}

	/**
	 * Connects at once; the real client connects asynchronously.
	 */
	public void connect()
	{
		Account[] accounts = AccountManager.get(context).getAccountsByType(ACCOUNT_TYPE);
		accountName = accounts.length > 0 ? accounts[0].name : null;
	}

	public void disconnect()
	{
		accountName = null;
	}

	public boolean isConnected()
	{
		return accountName != null;
	}

	public String getAccountName()
	{
		return accountName;
	}
}
