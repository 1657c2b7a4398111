// Stand-in for Google Play services' GoogleAuthUtil, written for this project: no Google server is
// contacted; a token is a SHA-256 of the account, the scope, a per-process salt and a serial, and
// is issued only for an account of type "com.google" present in the device's AccountManager.
package com.google.android.gms.auth;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.HashMap;
import java.util.Map;

public class GoogleAuthUtil
{
	private static final String					SALT = Long.toHexString(new SecureRandom().nextLong());
	private static final Map<String, String>	tokens = new HashMap<String, String>();
	private static long							serial = 0;

	public static synchronized String getToken(Context context, String accountName, String scope)
			throws IOException, UserRecoverableAuthException, GoogleAuthException
	{
		// IOException and UserRecoverableAuthException are never thrown here, though the real call
		// throws them on network failure or needed consent.
		boolean found = false;
		for (Account account : AccountManager.get(context).getAccountsByType("com.google"))
		{
			if (account.name.equals(accountName))
			{
				found = true;
			}
		}
		if (!found)
		{
			throw new GoogleAuthException("BadUsername: " + accountName);
		}

		String key = accountName + "\n" + scope;
		String token = tokens.get(key);
		if (token == null)
		{
			token = sha256(key + "\n" + SALT + "\n" + (serial++));
			tokens.put(key, token);
		}
		return token;
	}

	public static synchronized void clearToken(Context context, String token)
	{
		tokens.values().remove(token);
	}

	private static String sha256(String s)
	{
		try
		{
			byte[] digest = MessageDigest.getInstance("SHA-256").digest(s.getBytes(StandardCharsets.UTF_8));
			StringBuilder sb = new StringBuilder();
			for (byte b : digest)
			{
				sb.append(String.format("%02x", b & 0xff));
			}
			return sb.toString();
		}
		catch (NoSuchAlgorithmException e)
		{
			throw new IllegalStateException(e);
		}
	}
}
