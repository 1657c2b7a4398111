/*
 * Wraps one HttpTask and keeps the native handle, machine name and POST flag it needs, so engine
 * code can start, cancel or re-target a request from any thread.
 */
package com.milevo.sk10375;

import android.app.Activity;

public class AccessServerAndroid{

	// volatile: set on the UI thread, read by the engine's thread
	private volatile HttpTask			m_task = null;
	private Activity					m_activity;
	private String						m_machine;
	private volatile int				m_nativeHandle = 0;
	private boolean						m_isPost;
	
	public AccessServerAndroid(Activity activity, String strMachine, int nPtr, boolean isPost){
		m_activity = activity;
		m_machine = strMachine;
		m_nativeHandle = nPtr;
		m_isPost = isPost;
		m_task = null;
	}
	
	/**
	 * Creates and starts the HttpTask on the UI thread. Each call replaces m_task, so cancel and
	 * setNativeInstance reach only the newest task.
	 */
	public void execute(final String ... params){
		m_activity.runOnUiThread(new Runnable(){
			@Override
			public void run(){
				m_task = new HttpTask(m_activity, m_machine, m_nativeHandle, m_isPost);
				m_task.execute(params);
			}});
	}
	
	/**
	 * Returns false when no task exists yet, which includes the gap after execute before its
	 * Runnable has run.
	 */
	public boolean cancel(boolean mayInterruptIfRunning){
		if(m_task == null)
			return false;
		return m_task.cancel(mayInterruptIfRunning);
	}
	
	/**
	 * Stores the handle first so that a task created later by execute also picks it up, then
	 * forwards it to any task that already exists.
	 */
	public void setNativeInstance(int nativeHandle){
		m_nativeHandle = nativeHandle;
		if(m_task == null)
			return;
		m_task.setNativeInstance(nativeHandle);
	}
}
