/*
 * Starts an Activity of a given class from any thread by posting the Intent launch to the parent's
 * UI thread.
 */
package com.milevo.sk10375;

import android.app.Activity;
import android.content.Intent;

public class ActivityBuilder {
	public static final String TAG = "SMAP_UI ActivityBuilder";
	/**
	 * The two log lines tell apart the calling thread and the later UI-thread run.
	 */
	static void create(final Activity parent, final Class<?> clazz) {
		CommonUtilities.LOGD(TAG, "ActivityBuilder.create(CallThread)");
		parent.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				CommonUtilities.LOGD(TAG, "ActivityBuilder.create(UIThread)");
				Intent intent = new Intent(parent, clazz);
				parent.startActivity(intent);
			}
		});
	}
}
