// Stand-in for the old WeChat SDK's SendMessageToWX, written for this project: only the Req
// holder that IWXAPI.sendReq hands to the WeChat app.
package com.tencent.mm.sdk.modelmsg;

public class SendMessageToWX
{
	public static class Req
	{
		public String			transaction;
		public WXMediaMessage	message;
		public int				scene;
	}
}
