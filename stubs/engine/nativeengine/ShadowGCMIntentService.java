/*
 * Each of GCMIntentService's three callbacks only logs its id to EngineLog.
 */
package nativeengine;

import com.milevo.sk10375.GCMIntentService;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowIntentService;

/** Native engine stand-in: GCMIntentService's callbacks (see EngineLog). */
@Implements(GCMIntentService.class)
public class ShadowGCMIntentService extends ShadowIntentService
{
	private static final String OWNER = "GCMIntentService";

	@Implementation
	protected void callback_onRegistered(String registrationId)
	{
		EngineLog.add(OWNER, "callback_onRegistered", registrationId);
	}

	@Implementation
	protected void callback_onUnregistered(String registrationId)
	{
		EngineLog.add(OWNER, "callback_onUnregistered", registrationId);
	}

	@Implementation
	protected void callback_onError(String errorid)
	{
		EngineLog.add(OWNER, "callback_onError", errorid);
	}
}
