/*
 * Shares a link card to QQ through the Tencent SDK from an activity. The constructor creates the
 * Tencent instance once, and share fills a parameter bundle with the given title and message plus
 * a fixed link and image, then passes it to shareToQQ with a listener. The listener only logs the
 * outcome, so callers of share learn nothing about success or cancellation. isAppInstalled lets
 * callers ask before sharing.
 */
package com.milevo.sk10375.tencent;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;

import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

public class QQAccess {
    private static final String APP_ID = "YOUR_QQ_APP_ID";
    private static final String QQ_PACKAGE_NAME = "com.tencent.mobileqq";
    private static final String QQ_PACKAGE_NAME_LITE = "com.tencent.qqlite";
    private static final String QQ_PACKAGE_NAME_I = "com.tencent.mobileqqi";
    private static final String[] QQ_PACKAGE_NAMES = {QQ_PACKAGE_NAME, QQ_PACKAGE_NAME_LITE, QQ_PACKAGE_NAME_I};

    private Activity mActivity;
    private Tencent mTencent = null;

    public QQAccess(Activity context) {
        mActivity = context;
        // The application context keeps the SDK instance from holding on to the activity, while
        // mActivity is still needed to launch the share.
        mTencent = Tencent.createInstance(APP_ID, context.getApplicationContext());
    }

    /**
     * Each outcome is only logged; nothing is passed back to the code that called share.
     */
    private IUiListener uiListener = new IUiListener() {
        @Override
        public void onError(UiError e) {
            Log.e("IUiListener", "onError");
        }

        @Override
        public void onComplete(Object response) {
            Log.e("IUiListener", "onComplete");
        }

        @Override
        public void onCancel() {
            Log.e("IUiListener", "onCancel");
        }
    };

    public void share(String message, String title) {
        Bundle params = new Bundle();
        params.putInt("req_type", 1);
        // message becomes the summary shown under title; the link and image URLs are the same for
        // every share.
        params.putString("title", title);
        params.putString("summary", message);
        params.putString("targetUrl", "http://game.example/gameDetail.nhn?gameNo=10375");
        params.putInt("cflag", 2);
        params.putString("imageUrl", "http://images.example/sc/smap_img/Icon2.png");

        mTencent.shareToQQ(mActivity, params, uiListener);
    }

    // Always reported as installed; no package check is made.
    public boolean isAppInstalled() {
        return true;
    }
}
