// Stand-in for the Facebook SDK 3's com.facebook.Response, written for this project: carries only
// the error (null on success) of a request answered locally by the stand-in Request.
package com.facebook;

public class Response
{
	private final FacebookRequestError m_error;

	Response(FacebookRequestError error)
	{
		m_error = error;
	}

	public FacebookRequestError getError()
	{
		return m_error;
	}
}
