// Stand-in for the old WeChat SDK's WXMediaMessage, written for this project: a plain holder of
// title, description, thumbnail bytes and the shared web page.
package com.tencent.mm.sdk.modelmsg;

public class WXMediaMessage
{
	public String			title;
	public String			description;
	public byte[]			thumbData;
	public WXWebpageObject	mediaObject;

	public WXMediaMessage(WXWebpageObject mediaObject)
	{
		this.mediaObject = mediaObject;
	}
}
