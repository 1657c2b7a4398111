/*
 * The end callback only logs its handle.
 */
package nativeengine;

import com.milevo.sk10375.UISplashView;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/** Native engine stand-in: UISplashView's callbacks (see EngineLog). */
@Implements(UISplashView.class)
public class ShadowUISplashView
{
	private static final String OWNER = "UISplashView";

	@Implementation
	protected void splash_end_calback(int handle)
	{
		EngineLog.add(OWNER, "splash_end_calback", handle);
	}
}
