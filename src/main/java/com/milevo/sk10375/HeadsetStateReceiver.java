/*
 * Tracks the wired headset from ACTION_HEADSET_PLUG broadcasts and keeps the latest plugged,
 * microphone and name values, which its getters return. Until the first matching broadcast
 * arrives, the getters report unplugged, no microphone and a null type.
 */
package com.milevo.sk10375;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;

/**
 * プラグのイヤホン状態取得クラス
 *
 */
class HeadsetStateReceiver extends BroadcastReceiver
{

    // ログ用
    private static final String TAG = "HeadsetStateReceiver";
    
    private boolean m_bPlugged;
    private boolean m_bMicrophone;
    private String m_HeadsetType;
    
    public HeadsetStateReceiver()
    {
        super();

        m_bPlugged    = false;
        m_bMicrophone = false;
        m_HeadsetType = null;
    }
    
    /*
     * プラグ状態?
     */
    public boolean isPlugged()
    {
        return m_bPlugged;
    }
    
    /*
     * マイクあり?
     */
    public boolean isMicrophone()
    {
        return m_bMicrophone;
    }
    
    /*
     * タイプ取得
     */
    public String getHeadsetType()
    {
        return m_HeadsetType;
    }
    
    @Override
    public void onReceive(Context context, Intent intent)
    {
        CommonUtilities.LOGD(TAG, "onReceive");
        
        // Other actions are ignored, and the previous values stay in place.
        if (AudioManager.ACTION_HEADSET_PLUG.equals(intent.getAction()))
        {
            CommonUtilities.LOGD(TAG, "プラグの状態変化を検知");
            
            // Missing extras default to 0, which reads as unplugged and no microphone; for
            // example, state 1 with microphone 1 sets both flags true, while state 0 clears
            // m_bPlugged.
            int             state   = intent.getIntExtra("state", 0);
            int             hasMicrophone = intent.getIntExtra("microphone", 0);
            String          headsetName = intent.getStringExtra("name");
            
            // プラグ状態
            m_bPlugged = (state > 0);
            
            // マイクあり
            m_bMicrophone = (hasMicrophone == 1);
            
            // タイプ名
            m_HeadsetType = headsetName;
            
            CommonUtilities.LOGD(TAG, "onReceive" + "(プラグ状態:" 
                    + state +", マイク：" + hasMicrophone + ", タイプ：" + headsetName);
            
        }
    };    
    
}
