// Stand-in for the game platform SDK's LoginUtilCB, written for this project: the callback a
// platform login answers.
package com.cynebex.hsp.auth.login;

import com.hangame.hsp.HSPResult;

public abstract class LoginUtilCB
{
	protected abstract void onIdpLogout();

	protected abstract void onOAuthLoginListener(HSPResult result);
}
