// Stand-in for the old WeChat SDK's IWXAPI, written for this project: see WXAPIFactory for what
// it does instead of talking to WeChat's services.
package com.tencent.mm.sdk.openapi;

import com.tencent.mm.sdk.modelmsg.SendMessageToWX;

public interface IWXAPI
{
	boolean registerApp(String appId);

	boolean sendReq(SendMessageToWX.Req req);
}
