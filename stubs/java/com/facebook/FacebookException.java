// Stand-in for the Facebook SDK 3's com.facebook.FacebookException, written for this project: a
// plain unchecked exception.
package com.facebook;

public class FacebookException extends RuntimeException
{
	public FacebookException(String message)
	{
		super(message);
	}
}
