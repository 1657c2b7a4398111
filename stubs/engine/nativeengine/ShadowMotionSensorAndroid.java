/*
 * Both MotionSensorAndroid callbacks only log the handle and float array.
 */
package nativeengine;

import com.milevo.sk10375.MotionSensorAndroid;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/** Native engine stand-in: MotionSensorAndroid's callbacks (see EngineLog). */
@Implements(MotionSensorAndroid.class)
public class ShadowMotionSensorAndroid
{
	private static final String OWNER = "MotionSensorAndroid";

	@Implementation
	protected void native_callback_updateAttitude(int nativeHandle, float[] orientationValues)
	{
		EngineLog.add(OWNER, "native_callback_updateAttitude", nativeHandle, orientationValues);
	}

	@Implementation
	protected void native_callback_updateAttitudeMatrix(int nativeHandle, float[] attitudeMatrix)
	{
		EngineLog.add(OWNER, "native_callback_updateAttitudeMatrix", nativeHandle, attitudeMatrix);
	}
}
