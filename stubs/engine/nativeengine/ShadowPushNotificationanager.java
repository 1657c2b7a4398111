/*
 * The static callback only logs its id.
 */
package nativeengine;

import com.milevo.sk10375.PushNotificationanager;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/** Native engine stand-in: PushNotificationanager's callbacks (see EngineLog). */
@Implements(PushNotificationanager.class)
public class ShadowPushNotificationanager
{
	private static final String OWNER = "PushNotificationanager";

	@Implementation
	protected static void callback_EnableRegistrationID(String registrationId)
	{
		EngineLog.add(OWNER, "callback_EnableRegistrationID", registrationId);
	}
}
