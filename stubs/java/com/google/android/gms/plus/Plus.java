// Stand-in for Google Play services' com.google.android.gms.plus.Plus, written for this project:
// the account API answers the name of the account the client is connected with.
package com.google.android.gms.plus;

import com.google.android.gms.common.api.GoogleApiClient;

public class Plus
{
	public static final Accounts AccountApi = new Accounts();

	public static class Accounts
	{
		public String getAccountName(GoogleApiClient client)
		{
			if (!client.isConnected())
			{
				throw new IllegalStateException("GoogleApiClient is not connected");
			}
			return client.getAccountName();
		}
	}
}
