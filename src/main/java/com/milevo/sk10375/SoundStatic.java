/*
 * Wraps one SoundPool on the music stream and keeps a map from caller-chosen IDs to per-sound
 * records holding the pool sound ID, the last stream ID, a loaded flag and a stored volume. Every
 * load variant stores a record even when loading fails, with pool ID 0, so isExist and isLoadError
 * can report that failure later. The pool's callback onLoadComplete marks a record loaded, and
 * play and the stream controls act on the stream ID that the last play recorded. After release
 * both fields are null, so no other method may be called on the instance.
 */
package com.milevo.sk10375;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.content.res.AssetManager;
import android.media.AudioManager;
import android.media.SoundPool;

import java.io.FileDescriptor;
import java.io.IOException;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

/**
* Sound再生クラスです。
* APIのSoundPoolを拡張しロード状況を管理、再生・一時停止・停止等のAPIの一部の機能を追加してあります。<br/>
* Examples:<br/>
* 　SoundStatic snd = new SoundStatic(10, 0);
* 　snd.load(1, path);
* 　snd.play(1);
* 
*/
@SuppressLint("UseSparseArrays")
public class SoundStatic implements SoundPool.OnLoadCompleteListener
{
	/** ログ出力用タグ */
	static final String TAG = "SoundStatic";
	
	/** SoundPool */
	SoundPool 							m_soundPool 				= null;
	/** SoundPoolの読み込み情報の管理 */
	Map<Integer, clsSoundInfo>			m_hashSoundInfo				= null;

	/**
	* コンストラクタ<br/>
	* 
	* @param maxStreams SE同時再生数
	* @param srcQuality 音声品質（未使用）
	*/
	public SoundStatic(int maxStreams, int srcQuality)
	{
		// maxStreams caps how many streams the pool plays at once.
		m_soundPool = new SoundPool(maxStreams, AudioManager.STREAM_MUSIC, srcQuality);
		// maxStreams is only the initial capacity; the map holds any number of sounds.
		m_hashSoundInfo 	= new HashMap<Integer, clsSoundInfo>(maxStreams);
		// Registering this instance is what lets onLoadComplete set isLoaded.
		m_soundPool.setOnLoadCompleteListener( this );
	}

	/**
	* SoundPoolを解放<br/>
	* 
	* @param	なし
	* @return	なし
	*/
	public void release()
	{
		if(m_soundPool!=null)
		{
			m_soundPool.release();
			m_soundPool 	= null;
		}
		m_hashSoundInfo	= null;
	}

	/**
	 * サウンドを読み込み
	 *  
	 * @param SoundId				管理用のサウンドID
	 * @param path 					ファイルのパス
	 * @return 						成否
	 */
	public boolean load(int SoundId, String path)
	{
		boolean bRet = false;
		try{
			// A non-zero pool ID is returned at once while decoding goes on in the background, so
			// isLoaded stays false until onLoadComplete.
			int soundid = m_soundPool.load(path, 1);
			bRet = addSoundInfo(SoundId, soundid);
		}catch(Exception ex){
			CommonUtilities.LOGE(TAG,"サウンドの読み込みに失敗しました(SoundId:" + SoundId + ", path:" + path + ")");
			// A record with pool ID 0 is stored so the ID still exists and isLoadError reports
			// true; the method still returns false.
			addSoundInfo(SoundId, 0);
		}
		return bRet;
	}
	
	/** サウンドを読み込み */
	public boolean load(int SoundId, Context context, int resId)
	{
		boolean bRet = false;
		try{
			int soundid = m_soundPool.load(context, resId, 1);
			bRet = addSoundInfo(SoundId, soundid);
		}catch(Exception ex){
			CommonUtilities.LOGE(TAG,"サウンドの読み込みに失敗しました(SoundId:" + SoundId + ", resId:" + resId + ")");
			addSoundInfo(SoundId, 0);
		}
		return bRet;
	}
	
	/** サウンドを読み込み */	
	public boolean load(int SoundId, AssetFileDescriptor afd)
	{
		boolean bRet = false;
		try{
			int soundid = m_soundPool.load(afd, 1);
			bRet = addSoundInfo(SoundId, soundid);
		}catch(Exception ex){
			CommonUtilities.LOGE(TAG,"サウンドの読み込みに失敗しました(SoundId:" + SoundId + ")");
			addSoundInfo(SoundId, 0);
		}
		return bRet;
	}
	
	/** サウンドを読み込み */	
	public boolean load(int SoundId, FileDescriptor fd, long offset, long length)
	{
		boolean bRet = false;
		try{
			int soundid = m_soundPool.load(fd, offset, length, 1);
			bRet = addSoundInfo(SoundId, soundid);
		}catch(Exception ex){
			CommonUtilities.LOGE(TAG,"サウンドの読み込みに失敗しました(SoundId:" + SoundId + ")");
			addSoundInfo(SoundId, 0);
		}
		return bRet;
	}
	
	/** assetsからのサウンドを読み込み */
	public boolean loadAssets(int SoundId, Context context, String path)
	{
		AssetManager am = context.getAssets();
		AssetFileDescriptor afd;
		boolean bRet = false;
		try {
			afd = am.openFd(path);
			// The pool keeps its own copy of the descriptor, so this one is closed once loaded.
			bRet = load(SoundId, afd);
			afd.close();
		} catch (IOException e) {
			CommonUtilities.LOGE(TAG,"サウンドの読み込みに失敗しました(SoundId:" + SoundId + ", path:" + path + ")");
			addSoundInfo(SoundId, 0);
		}
		
		return bRet;
	}

	/** サウンド情報を追加 */
	private boolean addSoundInfo(int SoundId, int pool_soundID)
	{
		// Always returns true. Loading again under an existing SoundId replaces its record, so
		// isLoaded starts over as false.
		boolean bRet = true;
		clsSoundInfo snd = new clsSoundInfo();
		snd.soundID = pool_soundID;
		
		// The map is the lock that onLoadComplete, unloadAll and isLoading also take while
		// iterating.
		synchronized(m_hashSoundInfo)
		{
			m_hashSoundInfo.put(SoundId, snd);
		}
		return bRet;			
	}
	
	/** SoundPoolで読み込み済みのデータを開放 */
	public void unload(int SoundId)
	{
		clsSoundInfo snd = m_hashSoundInfo.get(SoundId);
		if(snd!=null){
			CommonUtilities.LOGE(TAG,"Sound Pool UnLoad " + SoundId);
			// The sound's last stream is stopped before its data is unloaded.
			m_soundPool.stop(snd.streamID);
			m_soundPool.unload(snd.soundID);
			
			synchronized (m_hashSoundInfo)
			{			
				m_hashSoundInfo.remove(SoundId);
			}
		}

	} 
	
	/** SoundPoolで読み込み済みの全てのデータを開放 */
	public void unloadAll()
	{
		synchronized (m_hashSoundInfo)
		{
			Collection<clsSoundInfo> collect = m_hashSoundInfo.values();
			for( clsSoundInfo snd : collect )
			{
				if(snd != null)
				{
					m_soundPool.stop(snd.streamID);
					m_soundPool.unload(snd.soundID);
				}
			}
			
			// Records are dropped only after every pool sound has been stopped and unloaded.
			m_hashSoundInfo.clear();
		}
	} 
	
	@Override
	/** データ読み込み完了時に呼び出されるコールバック */
	public void onLoadComplete(SoundPool soundPool, int soundId, int status) 
	{
		CommonUtilities.LOGD(TAG, "onLoadComplete(soundId:" + soundId + "status:" + status + ")");
		
		// Status 0 means success. A failed decode leaves isLoaded false, so isLoading keeps
		// returning true for that record.
		if(status == 0 ) {
			synchronized (m_hashSoundInfo)
			{
				Collection<clsSoundInfo> collect = m_hashSoundInfo.values();
				// The map is keyed by caller ID, not pool ID, so records are scanned linearly and
				// the first one with a matching pool ID is marked.
				for( clsSoundInfo snd : collect )
				{
					if(snd != null && snd.soundID == soundId){
						snd.isLoaded = true;
						break;
					}	
				}
			}
		}
	}
	
	/** 指定したIDのデータロードが完了しているかを判定 */
	public boolean isLoaded(int SoundId)
	{
		boolean bRet = false;
		clsSoundInfo snd = m_hashSoundInfo.get(SoundId);
		if(snd!=null){
			// Returns false both for an unknown ID and for a sound that is still decoding.
			bRet = snd.isLoaded;
		}else{
			CommonUtilities.LOGE(TAG,"Invalid number was specified. Please call \"load()\" before this method.");
		}
		return bRet;
	}

	/** 指定したIDを指定したボリュームで再生（マナーモード時は音量0） */
	public boolean play(int SoundId, float leftVolume, float rightVolume, int priority, int loop, float rate)
	{
		boolean bRet = false;
		clsSoundInfo snd = m_hashSoundInfo.get(SoundId);
		if(snd!=null){

			VolumeManager vman = VolumeManager.getInstance();
			// With sound switched off, the sound still plays at volume 0 instead of being skipped,
			// so a stream ID is recorded and setVolume can reach it.
			if(vman.isSound()==false){
				CommonUtilities.LOGD(TAG,"SE:マナモード設定だったので音量0");
				leftVolume = 0.0f;
				rightVolume = 0.0f;
			}
			
			// Each play overwrites streamID, so pause, stop and setVolume reach only the newest
			// stream of this sound; earlier streams play on until they end.
			snd.streamID  = m_soundPool.play(snd.soundID, leftVolume, rightVolume, priority, loop, rate);
			CommonUtilities.LOGD(TAG,"play(soundId:" + snd.soundID + ", stremId:" + snd.streamID + ")");
			// SoundPool returns 0 when no stream starts, so true means a stream is playing.
			bRet = (snd.streamID!=0);
		}else{
			CommonUtilities.LOGE(TAG,"Invalid number was specified. Must call \"load()\" before this method.");
		}

		return bRet;
	}
	
	/** 指定したIDを現在のボリューム設定にて再生 */
	public boolean play(int SoundId)
	{
		boolean bRet = false;
		clsSoundInfo snd = m_hashSoundInfo.get(SoundId);
		if(snd!=null){
			// Plays at the volume stored by setVolume (1.0 by default), priority 0, with no loop
			// and at normal rate.
			bRet = play(SoundId, snd.left_vol, snd.right_vol, 0, 0, 1.0f);
		}

		return bRet;
	}
	
	/** 指定したIDを再生(Loop) */
	public boolean playLoop(int SoundId)
	{
		// A loop value of -1 repeats endlessly; the volume is fixed at 1.0, not the stored one.
		return play(SoundId, 1.0f, 1.0f, 0, -1, 1.0f);
	}

	/** 指定したIDを一時停止 */
	public void pause(int SoundId)
	{
		clsSoundInfo snd = m_hashSoundInfo.get(SoundId);
		if(snd!=null){
			m_soundPool.pause(snd.streamID);
		}
	}
	
	/** 現在停止していないサウンドを一時停止 */
	public void autoPause()
	{
		// Acts on every stream in the pool, not only on sounds recorded in the map.
		m_soundPool.autoPause();
	}
	
	/** 指定したIDを再生再開 */
	public void resume(int SoundId)
	{
		clsSoundInfo snd = m_hashSoundInfo.get(SoundId);
		if(snd!=null){
			m_soundPool.resume(snd.streamID);
		}
	}
	
	/** 現在一時停止になっているサウンドを再生再開 */
	public void autoResume()
	{
		m_soundPool.autoResume();
	}
	
	/** 指定したIDを停止 */
	public void stop(int SoundId)
	{
		clsSoundInfo snd = m_hashSoundInfo.get(SoundId);
		if(snd!=null){
			m_soundPool.stop(snd.streamID);
		}
	}
	
	/** 現在再生中のサウンドを全て停止 */
	public void stopAll()
	{
		Collection<clsSoundInfo> collect = m_hashSoundInfo.values();
		for( clsSoundInfo snd : collect )
		{
			if(snd != null)
			{
				m_soundPool.stop(snd.streamID);
			}
		}
	}
	
	/** 再生ループ数を設定 */	
	public void setLoop(int SoundId, int loop)
	{
		clsSoundInfo snd = m_hashSoundInfo.get(SoundId);
		if(snd!=null){
			m_soundPool.setLoop(snd.streamID, loop);
		}
	}

	/** 再生レートを設定 */
	public void setRate(int SoundId, float rate)
	{
		clsSoundInfo snd = m_hashSoundInfo.get(SoundId);
		if(snd!=null){
			m_soundPool.setRate(snd.streamID, rate);
		}
	}

	/** volume設定 */
	public void setVolume(int SoundId, float leftVolume, float rightVolume)
	{
		try
		{
			clsSoundInfo snd = m_hashSoundInfo.get(SoundId);
			if(snd!=null){
				// The requested volume is stored before muting, so play(SoundId) uses it once sound
				// is turned back on (play mutes by itself while sound is off).
				snd.left_vol = leftVolume;
				snd.right_vol = rightVolume;
				VolumeManager vman = VolumeManager.getInstance();
				if(vman.isSound()==false){
					leftVolume = 0.0f;
					rightVolume = 0.0f;
				}
				
				// Only the current stream changes; a later play(SoundId) uses the stored values.
				m_soundPool.setVolume(snd.streamID, leftVolume, rightVolume);
			}
		}
		catch (Exception e)
		{
			CommonUtilities.LOGE(TAG, "ボリューム設定に失敗しました" + e);
		}
	}

	/** 再生優先度を設定 */
	public void setPriority(int SoundId, int priority)
	{
		clsSoundInfo snd = m_hashSoundInfo.get(SoundId);
		if(snd!=null)
		{
			m_soundPool.setPriority(snd.streamID, priority);
		}
	}
	
	/** SoundPool管理中のサウンドの数を返す */
	public int getLoadCount()
	{
		// Failed loads count too, since they also store a record.
		return m_hashSoundInfo.size();
	}
	
	/** SoundPoolに指定されたIDのサウンドが管理されているかを判定 */
	public boolean isExist(int SoundId)
	{
		boolean bRet = false;
		clsSoundInfo snd = m_hashSoundInfo.get(SoundId);
		if(snd!=null){
			bRet = true;
		}
		return bRet;
	}
	
	/** SoundPoolロード時にエラーが無いかを判定 */
	public boolean isLoadError(int SoundId){
		boolean bError = false;
		clsSoundInfo snd = m_hashSoundInfo.get(SoundId);
		if(snd==null){
			CommonUtilities.LOGW(TAG,"指定されたIDのデータが見つかりません(" + SoundId + ")");
		}else{
			// Pool ID 0 is the value the failure paths store. An unknown ID logs a warning and
			// returns false, not true.
			if(snd.soundID == 0){
				bError = true;
			}
		}
		return bError;
	}

	/** ロード中のサウンドがあるかの判定 */
	public boolean isLoading()
	{
		synchronized (m_hashSoundInfo)
		{
			Collection<clsSoundInfo> collect = m_hashSoundInfo.values();
			for( clsSoundInfo snd : collect )
			{
				if(snd!=null){
					// Records with pool ID 0 are skipped, so a failed load never keeps this
					// reporting that loading is still in progress.
					if(snd.soundID > 0){
						if(snd.isLoaded == false){
							return true;
						}
					}
				}	
			}
			return false;
		}
	}
	
	/** サウンド情報が有効かどうかを判定 */
	private boolean isValid(clsSoundInfo snd)
	{
		boolean bRet = true;
		if(snd == null){
			bRet = false;
		}else{
			if(snd.soundID == 0){
				bRet = false;
			}
		}
		return bRet;
	}

	/** SoundPoolの読み込み済み情報を保持したクラス */
	class clsSoundInfo
	{
		/**
		 * A new record has no pool sound, no stream, is not loaded and plays at full volume.
		 */
		public clsSoundInfo(){
			soundID 	= 0;
			isLoaded 	= false;
			streamID	= 0;
			left_vol 	= 1.0f;
			right_vol 	= 1.0f;
		}

		/** サウンドID */
		public int 			soundID;
		/** ロード中かロード完了したかを判定 */
		public boolean 		isLoaded;
		/** ストリームID Soundの再生中のみ有効 */
		public int 			streamID;
		
		/** ボリューム（左） */
		public float		left_vol;
		/** ボリューム（右） */
		public float		right_vol;
	} ;
}
