// Stand-in for Google Play services' GoogleAuthException, written for this project: a plain
// checked exception.
package com.google.android.gms.auth;

public class GoogleAuthException extends Exception
{
	public GoogleAuthException(String message)
	{
		super(message);
	}
}
