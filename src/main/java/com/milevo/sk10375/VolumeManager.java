/*
 * Process-wide singleton over the music stream volume and the headset state. initialize must run
 * first: it fetches the AudioManager and the stream maximum and creates the headset receiver once.
 * The volume methods and isMannerMode use the AudioManager and need it set. startHeadsetReceiver
 * and stopHeadsetReceiver register and unregister the receiver, and a flag keeps repeat calls from
 * registering or unregistering it twice.
 */
package com.milevo.sk10375;

import android.content.Context;
import android.content.IntentFilter;
import android.media.AudioManager;

public class VolumeManager {

	public static final String TAG = "VolumeManager";
	/**
	 * Created eagerly when the class loads; getInstance always returns this one object.
	 */
	private static VolumeManager m_instance = new VolumeManager();

	private boolean m_bInitialized = false;
	private AudioManager m_audioManager = null;
	private int m_maxVolume = 0;
	private HeadsetStateReceiver m_headsetReceiver = null;
	private boolean m_bRegistedReceiver = false;

	public static VolumeManager getInstance(){
		return m_instance;
	};

	// コンストラクタ（シングルトンのためprivate）
	private VolumeManager() {
		m_bInitialized = false;

	}

	// 初期化(一度だけコールする)
	public void initialize(Context context) {
        CommonUtilities.LOGD(TAG,"initialize");
		// メンバ変数の初期化
		m_audioManager = (AudioManager) context
				.getSystemService(Context.AUDIO_SERVICE);
		m_maxVolume = m_audioManager
				.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
		// A second initialize keeps the existing receiver, so any earlier registration still
		// refers to the same object.
		if (m_headsetReceiver == null) {
			// レシーバーの生成
			m_headsetReceiver = new HeadsetStateReceiver();
		}

		m_bInitialized = true;

        CommonUtilities.LOGD(TAG,"initialize OK");
        
		// テストログ
		// [現在の状態]
		// サウンドモード
		// ボリューム
        CommonUtilities.LOGD(TAG,"現在の状態 ◆◆◆◆◆◆◆◆◆◆◆◆◆◆◆◆◆◆◆◆◆◆");
        CommonUtilities.LOGD(TAG,"サウンドモード ： " + m_audioManager.getRingerMode());

        CommonUtilities.LOGD(TAG,"ボリューム : " + getVolume());
	}

	// ヘッドセット監視開始（初期化されていないはじまらない。複数回コールされてもOK）
	public void startHeadsetReceiver(Context context) {
        CommonUtilities.LOGD(TAG,"startHeadsetReceiver");

		if (m_bInitialized == false) {
			CommonUtilities.LOGE(TAG,
					"startHeadsetReceiver まだinitializeを呼んでください");
		} else {
			if (m_bRegistedReceiver == false) {
				IntentFilter filter = new IntentFilter(
						AudioManager.ACTION_HEADSET_PLUG);
				context.registerReceiver(m_headsetReceiver, filter);
			}
			// The flag stays set across repeat calls, so later calls do nothing until
			// stopHeadsetReceiver clears it.
			m_bRegistedReceiver = true;
		}

	}

	// ヘッドセット監視終了（初期化されていないはじまらない。複数回コールされてもOK）
	public void stopHeadsetReceiver(Context context) {
		CommonUtilities.LOGD(TAG,"stopHeadsetReceiver");
		if (m_bInitialized == false) {
			CommonUtilities.LOGE(TAG,
					"stopHeadsetReceiver まだinitializeを呼んでください");
		} else {
			if (m_bRegistedReceiver) {
				context.unregisterReceiver(m_headsetReceiver);
			}

			m_bRegistedReceiver = false;
		}

	}

	// 初期化したかどうか
	public boolean isInitialized() {
		return m_bInitialized;
	}

	// マナーモードかどうか
	public boolean isMannerMode() {
		// Any ringer mode other than normal, such as silent or vibrate, counts as manner mode.
		return m_audioManager.getRingerMode() != AudioManager.RINGER_MODE_NORMAL;
	}

	// ヘッドセットが接続されているかどうか
	public boolean isHeadset() {
		// Returns false before initialize, because no receiver exists yet.
		if (m_headsetReceiver == null) {
			return false;
		}
		return m_headsetReceiver.isPlugged();
	}

	// 出音してもよいか（再生時等）（マナーモードは判定しないため常にtrue）
	public boolean isSound() {

		boolean bManner = false; // マナーモードは判定しない
		boolean bHeadset = isHeadset(); // イヤフォンがつながっているかどうか
		return bManner == false || bHeadset == true;
	}

	// ボリューム取得（0以上）
	public int getVolume() {
		return m_audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
	}

	// ボリュームセット
	public void setVolume(int volume) {
	    CommonUtilities.LOGD(TAG,"setVolume("+volume+")チェック前");
		// Clamped to 0..m_maxVolume; with a maximum of 15, a request of 17 becomes 15 and -1
		// becomes 0. FLAG_SHOW_UI shows the system volume panel.
		if (volume < 0) {
			volume = 0;
		}
		if (volume > m_maxVolume) {
			volume = m_maxVolume;
		}
	    CommonUtilities.LOGD(TAG,"setVolume("+volume+")チェック後");
		m_audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, volume,
				AudioManager.FLAG_SHOW_UI); // フラグはとりあえず設定されているの　にしておく
	}

	// ボリューム値をひとつインクリメント
	public void incVolume() {
        CommonUtilities.LOGD(TAG,"incVolume");
		// At the maximum this asks for max+1, which setVolume clamps back, so repeated calls are
		// harmless.
		setVolume(getVolume() + 1);

	}

	// ボリューム値をひとつインデクリメント
	public void decVolume() {
        CommonUtilities.LOGD(TAG,"decVolume");
		// At 0 this asks for -1, which setVolume raises back to 0.
		setVolume(getVolume() - 1);
	}
}
