/*
 * The dismiss callback only logs handle and selection.
 */
package nativeengine;

import com.milevo.sk10375.UIPicker;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/** Native engine stand-in: UIPicker's callbacks (see EngineLog). */
@Implements(UIPicker.class)
public class ShadowUIPicker
{
	private static final String OWNER = "UIPicker";

	@Implementation
	protected void picker_callback_onDissmiss(int nativehandle, int select)
	{
		EngineLog.add(OWNER, "picker_callback_onDissmiss", nativehandle, select);
	}
}
