/*
 * Receives GCM registration events and push messages in a background service. Registration,
 * unregistration and error events are forwarded to native code unless the static pause flag is
 * set, and each push message becomes a local notification built from its message extra. The pause
 * flag is set from outside through SetPause and is shared by every instance. Registration events
 * also keep the library's registered-on-server flag in step, whether or not native code was told.
 */
package com.milevo.sk10375;

import android.content.Context;
import android.content.Intent;

import com.google.android.gcm.GCMBaseIntentService;
import com.google.android.gcm.GCMRegistrar;

/**
 * GCM待受用サービスです。プッシュ通知を受け取った際の処理はこのクラス内に記述してください。
 */
public class GCMIntentService extends GCMBaseIntentService {

    /** プッシュ通知のキー管理 ************************************************/
    static final int push_notification_key = 2;
    
    /** スリープ用 *************************************************************/
    static boolean m_tAppPaused = false;
    
    /**
     * While the flag is true, native callbacks are skipped, and the skipped events are not
     * replayed afterwards.
     */
    static void SetPause(boolean pause)
    {
        m_tAppPaused = pause;
    }
    static boolean IsPaused()
    {
        return m_tAppPaused;
    }

    public GCMIntentService() {
        super(PushNotificationanager._SENDER_ID);
        CommonUtilities.LOGW(CommonUtilities.TAG_GCM, "GCMIntentService:" + PushNotificationanager._SENDER_ID);
    }

    @Override
    protected void onRegistered(Context context, String registrationId) {
        
        CommonUtilities.LOGI(CommonUtilities.TAG_GCM, "onRegistered");
        
        if (!IsPaused())
        {
            callback_onRegistered(registrationId);
        }
        
        // Updated even while paused, so a registration can be recorded as on-server although
        // native code never received its id.
        if (!GCMRegistrar.isRegisteredOnServer(context))
        {
            GCMRegistrar.setRegisteredOnServer(context, true);
        }
        
    }

    @Override
    protected void onUnregistered(Context context, String registrationId) {
        
        CommonUtilities.LOGI(CommonUtilities.TAG_GCM, "onUnregistered");
        
        if (!IsPaused())
        {
            callback_onUnregistered(registrationId);
        }

        // Cleared only if set, mirroring onRegistered, and again regardless of the pause flag.
        if (GCMRegistrar.isRegisteredOnServer(context))
        {
            GCMRegistrar.setRegisteredOnServer(context, false);
        }

    }

    @Override
    protected void onMessage(Context context, Intent intent) {

        CommonUtilities.LOGI(CommonUtilities.TAG_GCM, "onMessage");

        // A push with no message extra yields null here, and null is passed on unchanged.
        String message = intent.getStringExtra("message");
        
        generateNotification(context, message);
    }

    @Override
    protected void onDeletedMessages(Context context, int total) {
        
        CommonUtilities.LOGI(CommonUtilities.TAG_GCM, "Received deleted messages notification");

    }

    @Override
    public void onError(Context context, String errorId) {
        
        CommonUtilities.LOGI(CommonUtilities.TAG_GCM, "onError");
        
        if (!IsPaused())
        {
            callback_onError(errorId);
        }

    }

    @Override
    protected boolean onRecoverableError(Context context, String errorId) {

        CommonUtilities.LOGI(CommonUtilities.TAG_GCM, "Received recoverable error: " + errorId);
        
        if (!IsPaused())
        {
            callback_onError(errorId);
        }

        // Returns the base class's decision unchanged; this override only adds logging and the
        // native error callback.
        return super.onRecoverableError(context, errorId);
    
    }

    /**
     * GCMからの登録完了通知
     * @param registrationId
     */
    private native void callback_onRegistered(String registrationId);
    
    /**
     * GCMから登録解除の通知
     * @param registrationId
     */
    private native void callback_onUnregistered(String registrationId);
    
    /**
     * GCMからのエラー通知
     * @param errorid
     */
    private native void callback_onError(String errorid);
    
    /**
     * ローカルだけで動作する簡易な通知を行う
     */
    private static void generateNotification(Context context, String message) {

        // Every push uses the same key, push_notification_key, together with its arrival time.
        LocalNotificationService.GenerateNotification(context, GCMIntentService.push_notification_key,
                message, System.currentTimeMillis());
        
    }

    @Override
    protected void onHandleOtherIntent(Intent intent) {
        
    }
    
}
