// Stand-in for the old WeChat SDK's WXWebpageObject, written for this project: holds the URL of
// a shared web page.
package com.tencent.mm.sdk.modelmsg;

public class WXWebpageObject
{
	public String webpageUrl;
}
