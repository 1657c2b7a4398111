/*
 * Static entry points for local notifications, handing the work to LocalNotificationService's
 * static list. StartNotification starts the service when no instance exists yet, then registers
 * the key with a due time of now plus intervel milliseconds; for example, 60000 makes it due one
 * minute after the call.
 */
package com.milevo.sk10375;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

public class LocalNotificationManager {

    // NotificationManagerの取得
    private static NotificationManager GetNotificationManager(Activity activity)
    {
	return (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
    }
    
    // ローカルNotificationを設置する
    static void StartNotification(Activity activity, long intervel, String message, int UniqueKey)
    {
	Context context = activity.getApplicationContext();
	
	LocalNotificationService local_service = LocalNotificationService.GetInstance();
        // GetInstance stays null until onCreate has run. startService is asynchronous, so the
        // Update below may add its entry before the service exists; the polling thread picks it up
        // once onStart runs.
        if(local_service == null) {
    	    Intent intent = new Intent(context, LocalNotificationService.class);
    	    activity.startService(intent);
        }
	
	LocalNotificationService.Update(activity, UniqueKey, message, System.currentTimeMillis() + intervel);
    }
    
    // ローカルNotificationをキャンセルする
    static void CancelNotification(Activity activity, int UniqueKey)
    {
        // The list is static, so an entry is removed whether or not the service is running yet.
	LocalNotificationService.Cancel(UniqueKey);
    }
    
    // 全てのローカルNotificationをキャンセルする
    static void CancelAllNotification(Activity activity)
    {
        // Empties the list; the polling thread sees the empty list on its next tick and stops the
        // service.
        LocalNotificationService.CancelAll();
    }
}
