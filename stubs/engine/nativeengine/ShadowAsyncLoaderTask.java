/*
 * Under Robolectric, AsyncLoaderTask's four native callbacks only append their names and arguments
 * to EngineLog.
 */
package nativeengine;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/** Native engine stand-in: AsyncLoaderTask's callbacks (see EngineLog). */
@Implements(className = "com.milevo.sk10375.AsyncLoaderTask")
public class ShadowAsyncLoaderTask extends ShadowPausedAsyncTask<String, Integer, byte[]>
{
	private static final String OWNER = "AsyncLoaderTask";

	@Implementation
	protected void native_callback_receiveResponse(int nativeHandle, int statusCode, int fileLength)
	{
		EngineLog.add(OWNER, "native_callback_receiveResponse", nativeHandle, statusCode, fileLength);
	}

	@Implementation
	protected void native_callback_receiveData(int nativeHandle, int length)
	{
		EngineLog.add(OWNER, "native_callback_receiveData", nativeHandle, length);
	}

	@Implementation
	protected void native_callback_finish(int nativeHandle, byte[] result)
	{
		EngineLog.add(OWNER, "native_callback_finish", nativeHandle, result);
	}

	@Implementation
	protected void native_callback_error(int nativeHandle, int nCode)
	{
		EngineLog.add(OWNER, "native_callback_error", nativeHandle, nCode);
	}
}
