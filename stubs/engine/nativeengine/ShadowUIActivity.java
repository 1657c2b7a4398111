/*
 * UIActivity's lifecycle, touch, key, focus and view-count callbacks only log to EngineLog, while
 * ShadowActivity still shadows the rest of the activity.
 */
package nativeengine;

import com.milevo.sk10375.UIActivity;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;

/** Native engine stand-in: UIActivity's callbacks (see EngineLog). */
@Implements(UIActivity.class)
public class ShadowUIActivity extends ShadowActivity
{
	private static final String OWNER = "UIActivity";

	@Implementation
	protected void native_callback_onCreate()
	{
		EngineLog.add(OWNER, "native_callback_onCreate");
	}

	@Implementation
	protected void native_callback_onResume()
	{
		EngineLog.add(OWNER, "native_callback_onResume");
	}

	@Implementation
	protected void native_callback_onPause()
	{
		EngineLog.add(OWNER, "native_callback_onPause");
	}

	@Implementation
	protected void native_callback_onDestroy()
	{
		EngineLog.add(OWNER, "native_callback_onDestroy");
	}

	@Implementation
	protected void native_callback_onViewCountChanged(int viewCount)
	{
		EngineLog.add(OWNER, "native_callback_onViewCountChanged", viewCount);
	}

	@Implementation
	protected void native_callback_onTouchEvent(int action, float x, float y)
	{
		EngineLog.add(OWNER, "native_callback_onTouchEvent", action, x, y);
	}

	@Implementation
	protected void native_callback_onKeyDown(int keyCode, int action)
	{
		EngineLog.add(OWNER, "native_callback_onKeyDown", keyCode, action);
	}

	@Implementation
	protected void native_callback_createView(int handle)
	{
		EngineLog.add(OWNER, "native_callback_createView", handle);
	}

	@Implementation
	protected void native_callback_onWindowFocusChanged(boolean hasFocus)
	{
		EngineLog.add(OWNER, "native_callback_onWindowFocusChanged", hasFocus);
	}
}
