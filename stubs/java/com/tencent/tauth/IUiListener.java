// Stand-in for the QQ SDK's com.tencent.tauth.IUiListener, written for this project: the
// callback that Tencent.shareToQQ reports its outcome to.
package com.tencent.tauth;

public interface IUiListener
{
	void onComplete(Object response);

	void onError(UiError e);

	void onCancel();
}
