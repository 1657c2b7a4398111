/*
 * HttpTask's four native callbacks only log to EngineLog, which shows byte arrays as their length
 * and text.
 */
package nativeengine;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/** Native engine stand-in: HttpTask's callbacks (see EngineLog). */
@Implements(className = "com.milevo.sk10375.HttpTask")
public class ShadowHttpTask extends ShadowPausedAsyncTask<String, Integer, byte[]>
{
	private static final String OWNER = "HttpTask";

	@Implementation
	protected void native_callback_accessStart(int nativeHandle, int responseCode, int responseBodySize)
	{
		EngineLog.add(OWNER, "native_callback_accessStart", nativeHandle, responseCode, responseBodySize);
	}

	@Implementation
	protected void native_callback_accessing(int nativeHandle, byte[] respBody, int readSize)
	{
		EngineLog.add(OWNER, "native_callback_accessing", nativeHandle, respBody, readSize);
	}

	@Implementation
	protected void native_callback_accessFinished(int nativeHandle, byte[] responseBody, int responseBodySize)
	{
		EngineLog.add(OWNER, "native_callback_accessFinished", nativeHandle, responseBody, responseBodySize);
	}

	@Implementation
	protected void native_callback_accessFailed(int nativeHandle, int error)
	{
		EngineLog.add(OWNER, "native_callback_accessFailed", nativeHandle, error);
	}
}
