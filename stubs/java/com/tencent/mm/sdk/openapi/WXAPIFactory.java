// Stand-in for the old WeChat SDK's WXAPIFactory, written for this project. No server is
// contacted: the api it makes hands each request to the WeChat app installed on the device
// (com.tencent.mm) by an ACTION_SEND intent, and answers false when WeChat is not installed.
package com.tencent.mm.sdk.openapi;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.util.Log;

import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;

public class WXAPIFactory
{
	private static final String TAG = "WXAPI";
	private static final String WX_PACKAGE = "com.tencent.mm";

	/** The last intent sendReq started, for tests to read; null until a request is handed on. */
	public static Intent lastSentIntent = null;

	/**
	 * checkSignature is ignored; with true, the real SDK verifies the WeChat app's signature.
	 */
	public static IWXAPI createWXAPI(Context context, String appId, boolean checkSignature)
	{
		return new DeviceWXAPI(context, appId);
	}

	private static class DeviceWXAPI implements IWXAPI
	{
		private final Context	mContext;
		private String			mAppId;

		DeviceWXAPI(Context context, String appId)
		{
			mContext = context;
			mAppId = appId;
		}

		@Override
		public boolean registerApp(String appId)
		{
			mAppId = appId;
			return true;
		}

		@Override
		public boolean sendReq(SendMessageToWX.Req req)
		{
			try
			{
				mContext.getPackageManager().getPackageInfo(WX_PACKAGE, 0);
			}
			catch (PackageManager.NameNotFoundException e)
			{
				Log.d(TAG, "WeChat is not installed");
				return false;
			}

			Intent intent = new Intent(Intent.ACTION_SEND);
			intent.setPackage(WX_PACKAGE);
			intent.setType("text/plain");
			intent.putExtra("appId", mAppId);
			intent.putExtra("transaction", req.transaction);
			intent.putExtra("scene", req.scene);
			WXMediaMessage msg = req.message;
			if (msg != null)
			{
				intent.putExtra("title", msg.title);
				intent.putExtra("description", msg.description);
				intent.putExtra("thumbData", msg.thumbData);
				if (msg.mediaObject != null)
				{
					intent.putExtra("webpageUrl", msg.mediaObject.webpageUrl);
				}
			}
			if (!(mContext instanceof Activity))
			{
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			}
			try
			{
				mContext.startActivity(intent);
			}
			catch (ActivityNotFoundException e)
			{
				Log.d(TAG, "WeChat cannot receive the request");
				return false;
			}
			lastSentIntent = intent;
			return true;
		}
	}
}
