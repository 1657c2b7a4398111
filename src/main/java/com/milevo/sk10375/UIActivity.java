/*
 * Hosts a native-driven screen: an absolute layout that other threads fill and empty through
 * AddView and RemoveView, while lifecycle, focus, key and touch events are forwarded to native
 * callbacks. Every native callback is skipped once DisableNativeCallback has been called. Native
 * resume is sent only when the window gains focus with the keyguard unlocked, or on unlock while
 * the activity is resumed. A view counter is kept; when a removal or ForceCountDown brings it to
 * zero or below, the activity finishes itself. Work requested from other threads is posted to the
 * UI thread with runOnUiThread.
 */
package com.milevo.sk10375;

import android.app.Activity;
import android.app.KeyguardManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsoluteLayout;

public class UIActivity extends Activity
{
	private static final String TAG = "SMAP_UI";

	/**
	 * Parent of every view passed to AddView; RemoveView and RemoveViewAll take views back out of
	 * it.
	 */
	private AbsoluteLayout	m_rayout;
	/**
	 * Changed on the calling thread before the matching UI-thread add or remove runs;
	 * RemoveViewAll does not change it.
	 */
	private int				m_viewCount = 0;
	/**
	 * Set by Finish just before finish(), so the focus loss that follows is not reported to native
	 * code as a pause.
	 */
	private boolean			m_callFinish = false;
	/**
	 * Only ever set to true, and every native_callback_ call in this class checks it first.
	 */
	private boolean			m_bDisableNativeCallback = false;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		CommonUtilities.LOGD(TAG, "UIActivity.onCreate");

		super.onCreate(savedInstanceState);
		
		// The layout and all three fields are rebuilt on each onCreate, so state from an earlier
		// instance never carries over.
		m_rayout = new AbsoluteLayout(this);
		setContentView(m_rayout);
		m_viewCount = 0;
		m_callFinish = false;
		m_bDisableNativeCallback = false;
		
		IntentFilter iF = new IntentFilter();
		iF.addAction(Intent.ACTION_SCREEN_ON);
		iF.addAction(Intent.ACTION_SCREEN_OFF);
		iF.addAction(Intent.ACTION_USER_PRESENT);
		// The receiver must be unregistered in onDestroy; USER_PRESENT resumes native code once
		// the keyguard is dismissed, if this activity is in the foreground.
		registerReceiver(m_screenStatusReceiver, iF);

		// The flag was reset to false a few lines above, so native onCreate is always called here.
		if (!m_bDisableNativeCallback)
		{
			native_callback_onCreate();
		}

		// Hardware volume keys adjust the music stream; onKeyDown returns false for them so the
		// system can act on them.
		setVolumeControlStream(AudioManager.STREAM_MUSIC);
	}

	@Override
	protected void onPause()
	{
		CommonUtilities.LOGD(TAG, "UIActivity.onPause");
		super.onPause();
	}

	@Override
	protected void onResume()
	{
		CommonUtilities.LOGD(TAG, "UIActivity.onResume");
		super.onResume();
	}

    /**
     * On focus gain, native resume is sent only if the keyguard is unlocked; otherwise the
     * USER_PRESENT receiver resumes later. On focus loss the soft keyboard is hidden and native
     * pause is sent unless finishing. Native code is then told about the focus change in both
     * cases, after the resume or pause.
     */
    public void onWindowFocusChanged(boolean hasFocus)
    {
        CommonUtilities.LOGD(TAG, "UIActivity.onWindowFocusChanged(" + hasFocus + ")");

        super.onWindowFocusChanged(hasFocus);
        if (hasFocus)
        {
	        if (getKeyguardState())
	        {
	            CommonUtilities.LOGD(TAG, "onWindowFocusChanged : Keyguard Locked");
	        }
	        else
	        {
		        CommonUtilities.LOGD(TAG, "onWindowFocusChanged : Keyguard UnLocked");
		        startResume();
	        }
        }
        else
        {
        	// getCurrentFocus returns null when no view holds focus, and there is then no window
        	// token to hide the keyboard from.
        	if(getCurrentFocus() != null)
        	{
	            InputMethodManager imm = (InputMethodManager)UIActivity.this.getSystemService(Context.INPUT_METHOD_SERVICE);
	            imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
        	}
            
            if(!m_callFinish)
            {
            	if (!m_bDisableNativeCallback)
            	{
            		native_callback_onPause();
            	}
            }
        }
        if (!m_bDisableNativeCallback)
        {
        	native_callback_onWindowFocusChanged(hasFocus);
        }
    }
    
    /**
     * Reached from focus gain and from the unlock receiver; VolumeManager is initialised before
     * native code hears about the resume.
     */
    private void startResume()
    {
    	CommonUtilities.LOGD(TAG, "UIActivity.startResume");
		VolumeManager.getInstance().initialize(UIActivity.this);
	
		if (!m_bDisableNativeCallback)
		{
			native_callback_onResume();
		}
    }
    
    /**
     * If the KeyguardManager call throws, the exception is logged and false is returned, so the
     * screen is treated as unlocked and resume proceeds.
     */
    private boolean getKeyguardState()
    {
    	CommonUtilities.LOGD(TAG, "UIActivity.getKeyguardState");

        boolean bRet = false;
        try
        {
            KeyguardManager km = (KeyguardManager)getSystemService(KEYGUARD_SERVICE);
            bRet = km.inKeyguardRestrictedInputMode();
        }
        catch (Exception ex)
        {
        	CommonUtilities.LOGE(TAG, ex.toString());
        }
        return bRet;
    }
    
    @Override
    protected void onDestroy()
    {
		CommonUtilities.LOGD(TAG, "UIActivity.onDestroy");

		// The receiver is removed before native onDestroy so no unlock broadcast can call
		// startResume during teardown; super.onDestroy runs last.
		unregisterReceiver(m_screenStatusReceiver);

		if (!m_bDisableNativeCallback)
		{
			native_callback_onDestroy();
		}

		super.onDestroy();
    }

	// Volume keys are left to the system; other keys go to native code while callbacks are enabled
	public boolean onKeyDown(int keyCode, KeyEvent keyevent)
	{
		// Returning false leaves the key to the system: always for volume keys, and for every
		// other key once callbacks are disabled. Only the key code and event action reach native
		// code.
		boolean ret = true;
		
		CommonUtilities.LOGD(TAG, "NativeActivity.onKeyDown(" + keyCode + ")");

		if (keyCode == KeyEvent.KEYCODE_VOLUME_UP || keyCode == KeyEvent.KEYCODE_VOLUME_DOWN)
		{
			ret = false;
		}
		else
		{
			if (!m_bDisableNativeCallback)
			{
				native_callback_onKeyDown(keyCode, keyevent.getAction());
				ret = true;
			}
			else
			{
				ret = false;
			}
		}

		return ret;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event)
	{
		// Touches before the first view is counted are still consumed (true is returned) but are
		// not passed on.
		if (m_viewCount > 0)
		{
			if (!m_bDisableNativeCallback)
			{
				native_callback_onTouchEvent(event.getAction(), event.getX(), event.getY());
			}
		}
		else
		{
			CommonUtilities.LOGD(TAG, "まだViewが無いのでタッチイベントを処理しない");
		}
		
		return true;
	}

	/**
	 * Callable from any thread; the flag and finish() both run on the UI thread.
	 */
	public void Finish()
	{
		CommonUtilities.LOGD(TAG, "UIActivity.Finish(CallThread)");

		runOnUiThread(new Runnable()
		{
			public void run()
			{
				CommonUtilities.LOGD(TAG, "UIActivity.Finish(UIThread)");
				m_callFinish = true;
				finish();
			}
		});
	}
	
	/**
	 * Only posts the handle to native code on the UI thread; no view is created or counted here.
	 */
	public void createView(final int handle)
	{
		CommonUtilities.LOGD(TAG, "UIActivity.createView(CallThread)");
		runOnUiThread(new Runnable()
		{
			public void run()
			{
				CommonUtilities.LOGD(TAG, "UIActivity.createView(UIThread)");
				if (!m_bDisableNativeCallback)
				{
					native_callback_createView(handle);
				}
			}
		});
	}
	
	public void AddView(final View child)
	{
		CommonUtilities.LOGD(TAG, "UIActivity.AddView(CallThread)");
		// The count and its native notification come before the view is actually added, since the
		// add is posted to the UI thread.
		ViewCountUp();
		runOnUiThread(new Runnable()
		{
			public void run()
			{
				CommonUtilities.LOGD(TAG, "UIActivity.AddView(UIThread)");
				m_rayout.addView(child);
			}
		});
	}
	
	public void RemoveView(final View child)
	{
		CommonUtilities.LOGD(TAG, "UIActivity.RemoveView(CallThread)");
		// With the count at 1, this drops it to 0, then on the UI thread the view is removed and
		// CheckFinish posts a check that sees 0 and calls Finish.
		ViewCountDown();
		runOnUiThread(new Runnable()
		{
			public void run()
			{
				CommonUtilities.LOGD(TAG, "UIActivity.RemoveView(UIThread)");
				m_rayout.removeView(child);
				CheckFinish();
			}
		});
	}
	
	/**
	 * Changes the count without adding a view, so a later ForceCountDown or RemoveView is needed
	 * to bring it back down.
	 */
	public void ForceCountUp()
	{
		CommonUtilities.LOGD(TAG, "UIActivity.ForceCountUp");
		
		ViewCountUp();
	}
	
	public void ForceCountDown()
	{
		CommonUtilities.LOGD(TAG, "UIActivity.ForceCoundDown(CallThread)");
		ViewCountDown();
		CheckFinish();
	}
	
	/**
	 * Clears the layout without touching m_viewCount, so it neither notifies native code nor
	 * finishes the activity.
	 */
	public void RemoveViewAll()
	{
		CommonUtilities.LOGD(TAG, "UIActivity.RemoveViewAll(CallThread)");
		runOnUiThread(new Runnable()
		{
			public void run()
			{
				CommonUtilities.LOGD(TAG, "UIActivity.RemoveViewAll(UIThread)");
				m_rayout.removeAllViews();
			}
		});
	}

	public void DisableNativeCallback()
	{
		CommonUtilities.LOGD(TAG, "DisableNativeCallback");
		m_bDisableNativeCallback = true;
	}

    private void ViewCountUp()
    {
    	m_viewCount = m_viewCount + 1;
    	CommonUtilities.LOGD(TAG, "UIActivity.ViewCountUp(" + m_viewCount + ")");
    	if (!m_bDisableNativeCallback)
    	{
    		native_callback_onViewCountChanged(m_viewCount);
    	}
    }

    /**
     * There is no lower bound; the count can go negative, and CheckFinish's test of zero or below
     * covers that.
     */
    private void ViewCountDown()
    {
    	m_viewCount = m_viewCount - 1;
    	CommonUtilities.LOGD(TAG, "UIActivity.ViewCountDown(" + m_viewCount + ")");
    	if (!m_bDisableNativeCallback)
    	{
    		native_callback_onViewCountChanged(m_viewCount);
    	}
    }
    
    /**
     * The test is posted so it reads the count after UI work queued before it; Finish then posts
     * its own runnable.
     */
    private void CheckFinish()
    {
    	CommonUtilities.LOGD(TAG, "UIActivity.CheckFinish(" + m_viewCount + ")[CallThread]");
    	runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				CommonUtilities.LOGD(TAG, "UIActivity.CheckFinish(" + m_viewCount + ")[UIThread]");
				if (m_viewCount <= 0)
				{
					Finish();
				}
			}
		});
    }

	// screen on/off/unlock catch
	private BroadcastReceiver m_screenStatusReceiver = new BroadcastReceiver()
	{
		public void onReceive(Context context, Intent intent)
		{
			String action = intent.getAction();
			if (action.equals(Intent.ACTION_SCREEN_ON))
			{
				CommonUtilities.LOGD(TAG, "UIActivity.onReceive : ACTION_SCREEN_ON");
			}
			else if (action.equals(Intent.ACTION_SCREEN_OFF))
			{
				CommonUtilities.LOGD(TAG, "UIActivity.onReceive : ACTION_SCREEN_OFF");
			}
			else if (action.equals(Intent.ACTION_USER_PRESENT))
			{
				CommonUtilities.LOGD(TAG, "UIActivity.onReceive : ACTION_USER_PRESENT");
				// Only an activity in the foreground resumes native code on unlock
				if (isResumed())
				{
					startResume();
				}
			}
		}
	};

    /**
     * Bound through JNI to native code.
     */
    private native void native_callback_onCreate();
    private native void native_callback_onResume();
    private native void native_callback_onPause();
    private native void native_callback_onDestroy();
    private native void native_callback_onViewCountChanged(int viewCount);
    private native void native_callback_onTouchEvent(int action, float x, float y);
    private native void native_callback_onKeyDown(int keyCode, int action);
    private native void native_callback_createView(int handle);
    private native void native_callback_onWindowFocusChanged(boolean hasFocus);
}
