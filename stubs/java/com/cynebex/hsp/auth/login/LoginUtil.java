// Stand-in for the game platform SDK's LoginUtil, written for this project: no server is contacted;
// a token login keeps the URL it was asked to call in lastTokenLoginUrl and answers success.
package com.cynebex.hsp.auth.login;

import com.hangame.hsp.HSPResult;

public class LoginUtil
{
	public static HSPResult			mResultObj = new HSPResult(HSPResult.SUCCESS, null);
	public static volatile String	lastTokenLoginUrl;

	public static void loginByOAuthWithTokenUrl(String url, LoginUtilCB cb)
	{
		lastTokenLoginUrl = url;
		cb.onOAuthLoginListener(new HSPResult(HSPResult.SUCCESS, null));
	}
}
