/*
 * Shares a webpage link to WeChat through the WeChat SDK. The constructor creates the API object
 * and registers the app id, so every later sendToWX call goes through a registered API.
 * isAppInstalled looks the client package up through PackageManager, and sendToWX builds a webpage
 * message with the given title and description, a fixed link and the launcher icon as thumbnail,
 * then sends it. The request's transaction tag comes from buildTransaction.
 */
package com.milevo.sk10375.tencent;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.milevo.sk10375.CommonUtilities;
import com.milevo.sk10375.R;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

public class WeiXinAccess {
    public static final String APP_ID = "YOUR_WEIXIN_APP_ID";
    private static final String WX_PACHAGE_NAME = "com.tencent.mm";

    private Activity mActivity;
    private IWXAPI api;

    public WeiXinAccess(Activity context) {
        mActivity = context;
        api = WXAPIFactory.createWXAPI(mActivity, APP_ID, false);
        api.registerApp(APP_ID);
    }

    public boolean isAppInstalled() {
        boolean isInstalled = false;
        try {
            // Throws NameNotFoundException when the package is absent, which leaves isInstalled
            // false; no other exception is caught.
            mActivity.getPackageManager().getApplicationInfo(WX_PACHAGE_NAME, PackageManager.GET_META_DATA);
            isInstalled = true;
        } catch (PackageManager.NameNotFoundException e) {
        }
        return isInstalled;
    }

    public void sendToWX(String message, String title) {
        WXWebpageObject webpage = new WXWebpageObject();
        webpage.webpageUrl = "http://game.example/gameDetail.nhn?gameNo=10375";
        WXMediaMessage msg = new WXMediaMessage(webpage);
        msg.title = title;
        msg.description = message;
        Bitmap thumb = BitmapFactory.decodeResource(mActivity.getResources(), R.drawable.ic_launcher);
        // The icon is decoded on each call and converted to bytes, since the message carries the
        // thumbnail as raw data.
        msg.thumbData = CommonUtilities.bmpToByteArray(thumb, true);
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        // The transaction tag identifies this request so a reply from the SDK can be matched to
        // it.
        req.transaction = buildTransaction("webpage");
        req.message = msg;
        req.scene = 0;
        api.sendReq(req);
    }

    private String buildTransaction(final String type) {
        // Appends the current time in milliseconds, e.g. type "webpage" at time 12345 gives
        // "webpage12345"; a null type gives just "12345".
        return (type == null) ? String.valueOf(System.currentTimeMillis()) : type + System.currentTimeMillis();
    }
}
