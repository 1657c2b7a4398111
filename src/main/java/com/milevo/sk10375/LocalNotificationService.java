/*
 * Keeps a static list of pending notifications keyed by UniqueKey. While the service runs, a
 * single thread checks the list once a second, posts one due entry, removes it, and stops the
 * service once the list is empty. Update, Cancel and CancelAll are static synchronized methods, so
 * they share the class lock that the thread takes. PrepareNotificationSound copies a sound asset
 * into the app's files directory, and GenerateNotification uses that file's path as the
 * notification sound.
 */
package com.milevo.sk10375;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.res.AssetManager;
import android.net.Uri;
import android.os.IBinder;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Iterator;

@SuppressLint("WorldReadableFiles")
public class LocalNotificationService extends Service{

    static final String TAG = "smapnf";
    /**
     * The source path inside the assets and the file name it is copied to in the files directory.
     */
    static final String t_input_sound_file = "asset/sound/se/se_ing00_pafu.ogg";
    static final String t_output_sound_file = "se_ing00_pafu.ogg";
    
    /**
     * Set by onCreate and cleared by onDestroy. LocalNotificationManager uses it to decide whether
     * to call startService.
     */
    static LocalNotificationService m_tcInstance = null;
    
    static LocalNotificationService GetInstance()
    {
	return m_tcInstance;
    }

    // Notification登録情報 (guarded by the class lock: the UI thread and the polling thread share it)
    static ArrayList<NotificationInfo> m_List = new ArrayList<NotificationInfo>();
    // The polling thread; null while none runs
    static Thread m_Thread = null;

    @Override
    public IBinder onBind(Intent intent) {
	return null;
    }

    @Override
    public void onCreate() {
	m_tcInstance = this;
    }

    @Override
    public void onDestroy() {
	m_tcInstance = null;
    }

    /**
     * Starts the polling thread unless one is already running on the list.
     */
    public void onStart(Intent intent, int StartId) {
	synchronized(LocalNotificationService.class){
	    if(m_Thread != null){
		return;
	    }
	Thread t = new Thread() {
	    public void run() {
    		try{
    		    while(true)
    		    {
    			// 1000ミリ秒待機
    			sleep(1000);	// インターバルを置いて監視
    			
    			// 表示すべきNotificationがあるか確認する
    			synchronized(LocalNotificationService.class){
    			// At most one entry fires per tick; for example, three entries that are all due
    			// are posted over about three seconds.
    			NotificationInfo info = checkAppearTime(System.currentTimeMillis());
    			if(info != null){
    			    CommonUtilities.LOGD(TAG,"runNotification");
    			    // Notificationを通知する
    			    runNotification(info);
    			    m_List.remove(info);
    			}
	    		// The check runs on every tick even when nothing fired, so a list emptied by
	    		// Cancel or CancelAll stops the service within about a second.
	    		if(m_List.isEmpty()){
				CommonUtilities.LOGD(TAG,"stopSelf");
	    		    // Notification通知リストが空になったらサービス終了
	    		    m_Thread = null;
	    		    stopSelf();
	    		    break;
	    		}
    			}
    		    }
	    	}catch(InterruptedException e){
	    	}
	    }

	    // 表示すべきNotificationが存在するか確認
	    NotificationInfo checkAppearTime(long current)
	    {
		// The list is scanned in insertion order, so the first due entry wins, not the one with
		// the earliest time. For example, with A due at 10 s added before B due at 5 s, at 12 s A
		// is posted first.
		Iterator<NotificationInfo> iter = m_List.iterator();
		while(iter.hasNext()){
		    NotificationInfo info = iter.next();
		    if(current >= info.m_AppearTime)
		    {
			return info;
		    }
		}
		return null;
	    }
	};
	
	m_Thread = t;
	t.start();
	}
    }
    
    // 通知リストにNotificationを登録
    public static synchronized void Update(Activity activity, int UniqueKey, String TickerText, long Time){
	Iterator<NotificationInfo> iter = m_List.iterator();
	while(iter.hasNext()){
	    NotificationInfo info = iter.next();
	    if(info.m_UniqueKey == UniqueKey){
		// 既に登録済なら情報を更新
		info.set(activity, UniqueKey, TickerText, Time);
		CommonUtilities.LOGD(TAG, "Update - set : UniqueKey = " + UniqueKey);
		return;
	    }
	}
	// 通知リストに無いなら登録
	m_List.add(new NotificationInfo(activity, UniqueKey, TickerText, Time));
	CommonUtilities.LOGD(TAG, "Update - add : UniqueKey = " + UniqueKey);
    }

    // 通知リストからNotificationを解除
    public static synchronized void Cancel(int UniqueKey){
	Iterator<NotificationInfo> iter = m_List.iterator();
	while(iter.hasNext()){
	    NotificationInfo info = iter.next();
	    if(info.m_UniqueKey == UniqueKey){
	    	// 通知リストから登録解除
		CommonUtilities.LOGD(TAG, "Cancel : UniqueKey = " + UniqueKey);
		m_List.remove(info);
	    	return;
	    }
	}
    }
    
    // 通知リストから全てのNotificationを解除
    public static synchronized void CancelAll(){
	// iter.remove is used because removing through the list during the iteration would throw
	// ConcurrentModificationException.
	Iterator<NotificationInfo> iter = m_List.iterator();
	while(iter.hasNext()){
	    NotificationInfo info = iter.next();
	    CommonUtilities.LOGD(TAG, "CancelAll : UniqueKey = " + info.m_UniqueKey);
	    iter.remove();
	}
    }

    // 効果音ファイルのコンテキスト毎ディレクトリへのコピー
    static public void PrepareNotificationSound(Activity activity)
    {
	// アプリケーションのコンテキスト取得
	Context context = activity.getApplicationContext();
	// 効果音ファイルのコンテキスト毎ディレクトリへのコピー
	AssetManager assetMgr = context.getResources().getAssets();
	InputStream input;
	FileOutputStream output;
	try {
		byte[] buffer = new byte[4096];
		input = assetMgr.open(t_input_sound_file);
		output = context.openFileOutput(t_output_sound_file, Context.MODE_WORLD_READABLE);
		while(true){
			int n = input.read(buffer);
			if(-1 == n){
				break;
			}
			output.write(buffer, 0, n);
		}
		output.close();
		input.close();
	} catch (IOException e) {
		e.printStackTrace();
	}

	// ファイルのパーミッションを設定する
	File file = context.getFileStreamPath(t_output_sound_file);
	// Makes the copied file readable and executable by everyone, not just its owner.
	if(file.exists())
	{
	    file.setReadable(true, false);
	    file.setExecutable(true, false);
	}
    }

    // Notification通知
    public static void GenerateNotification(Context context, int uniqueKey, String message, long when) {
        // NotificationManagerの取得
        NotificationManager mNotificationManager =
            (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);

        // Notification初期化
        Notification notification = new Notification(R.drawable.ic_launcher, message, when);
        
        // プロパティ設定
        notification.flags |= Notification.FLAG_AUTO_CANCEL;
        
        // サウンド設定
        File file = context.getFileStreamPath(t_output_sound_file);
        // The Uri is parsed from a plain file path, with no scheme.
        notification.sound = Uri.parse(file.getPath());

        // 表示テキスト設定
        CharSequence contentTitle = context.getString(R.string.app_name);
        CharSequence contentText = message;
        Intent notificationIntent = new Intent(context, NativeActivitySmap.class);
        PendingIntent contentIntent = PendingIntent.getActivity(context, 0, notificationIntent, 0);
        notification.setLatestEventInfo(context, contentTitle, contentText, contentIntent);

        // Notification通知
        mNotificationManager.notify(uniqueKey, notification);
    }

    // Notification通知
    private void runNotification(NotificationInfo info)
    {
	Context context = info.m_Context;
	if(context != null)
	{
	    GenerateNotification(context, info.m_UniqueKey, info.m_TickerText, info.m_AppearTime);
	}
    }
    
    // Notification登録情報格納用
    public static class NotificationInfo
    {
	public Context m_Context = null;
	public int     m_UniqueKey  = 0;
	public String  m_TickerText;// 表示テキスト
	public long    m_AppearTime = 0; // 通知開始時刻(msec)
	
	public NotificationInfo(Activity activity, int UniqueKey, String TickerText, long Time)
	{
	    m_Context     = activity.getApplicationContext();
	    m_UniqueKey   = UniqueKey;
	    m_TickerText  = TickerText;
	    m_AppearTime  = Time;
	}
	
	public void set(Activity activity, int UniqueKey, String TickerText, long Time)
	{
	    m_Context     = activity.getApplicationContext();
	    m_UniqueKey   = UniqueKey;
	    m_TickerText  = TickerText;
	    m_AppearTime  = Time;
	}
    }
}
