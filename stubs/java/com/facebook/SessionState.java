// Stand-in for the Facebook SDK 3's com.facebook.SessionState, written for this project: the
// states the stand-in Session moves through.
package com.facebook;

public enum SessionState
{
	CREATED,
	CREATED_TOKEN_LOADED,
	OPENING,
	OPENED,
	OPENED_TOKEN_UPDATED,
	CLOSED_LOGIN_FAILED,
	CLOSED
}
