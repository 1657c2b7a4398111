/*
 * Starts an AsyncLoaderTask for one URL. The constructor posts to the activity's UI thread, where
 * the task is created with the activity and the native caller handle and executed with the URL, so
 * the constructor returns before loading begins.
 */
package com.milevo.sk10375;

import android.app.Activity;

public class UrlAsyncLoader {

    // DEBUG用
    private static final String TAG="UrlAsyncLoader";
	
	// *************************************************************
	// 非同期タスク呼び出し
	// *************************************************************
    public UrlAsyncLoader(Activity activity,String url,int nativeAsyncCaller) {
    	// Log for DEBUG
        CommonUtilities.LOGD(TAG,"UrlAsyncLoader");
        final Activity fActivity = activity;
    	final int fHandle = nativeAsyncCaller;
    	final String fUrl = url;
    	
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
		    	// Log for DEBUG
		    	CommonUtilities.LOGD(TAG,"タスク実行開始(UIThread)");
		    	// 非同期でダウンロード
		    	AsyncLoaderTask task = new AsyncLoaderTask(fActivity,fHandle);
		    	task.execute(fUrl);
			}
		});
    }
	
}
