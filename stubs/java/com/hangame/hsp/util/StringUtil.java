// Stand-in for the game platform SDK's com.hangame.hsp.util.StringUtil, written for this project:
// URL-encodes text as UTF-8.
package com.hangame.hsp.util;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class StringUtil
{
	public static String getUrlEncodedString(String s)
	{
		try
		{
			return URLEncoder.encode(s, "UTF-8");
		}
		catch (UnsupportedEncodingException e)
		{
			throw new IllegalStateException(e);
		}
	}
}
