// Stand-in for the Facebook SDK 3's com.facebook.FacebookRequestError, written for this project:
// holds the message of a request the stand-in Request refused.
package com.facebook;

public class FacebookRequestError
{
	private final String m_message;

	FacebookRequestError(String message)
	{
		m_message = message;
	}

	public String getErrorMessage()
	{
		return m_message;
	}
}
