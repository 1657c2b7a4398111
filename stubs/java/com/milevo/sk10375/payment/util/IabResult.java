// Stand-in for the in-app billing helper's IabResult, written for this project:
// holds a response code and a message from the local stand-in store (no billing service).
package com.milevo.sk10375.payment.util;

public class IabResult
{
	private final int		m_response;
	private final String	m_message;

	/**
	 * Unlike the real class, no response description is added to the message.
	 */
	public IabResult(int response, String message)
	{
		m_response = response;
		m_message = message;
	}

	public int getResponse()
	{
		return m_response;
	}

	public String getMessage()
	{
		return m_message;
	}

	public boolean isSuccess()
	{
		return m_response == IabHelper.BILLING_RESPONSE_RESULT_OK;
	}

	public boolean isFailure()
	{
		return !isSuccess();
	}

	@Override
	public String toString()
	{
		return "IabResult: " + m_message + " (response: " + m_response + ")";
	}
}
