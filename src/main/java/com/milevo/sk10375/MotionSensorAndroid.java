/*
 * Listens to the accelerometer and magnetic field sensors and passes the device attitude to native
 * code. Start registers this listener for every sensor of either type at UI rate, and Stop
 * unregisters it. On each event, onSensorChanged keeps the latest readings, builds a rotation
 * matrix from them and sends both the orientation angles and a remapped matrix through two native
 * callbacks. Stop only touches the sensor manager after Start has registered something.
 */
package com.milevo.sk10375;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

import java.util.List;

public class MotionSensorAndroid implements SensorEventListener {

	private static final String TAG = "MotionSensorAndroid";
	private static final int MATRIX_SIZE = 16;

	/**
	 * 16 floats hold the 4x4 matrix form that getRotationMatrix accepts.
	 */
	private float[] m_inR = new float[MATRIX_SIZE];
	private float[] m_outR = new float[MATRIX_SIZE];
	/**
	 * Filled by getOrientation with azimuth, pitch and roll, in radians.
	 */
	private float[] m_orientationValues = new float[3];
	/**
	 * Both readings start as zero vectors and stay zeros until their sensor first reports.
	 */
	private float[] m_accelerometerValues = new float[3];
	private float[] m_magneticFieldValues = new float[3];

    private SensorManager         m_sensorManager = null;
	
    private boolean m_bEnableAccelerometer = false;
    private boolean m_bEnableMagneticField = false;

    private int m_nativeHandle = 0;
    private Context m_context = null;

    public MotionSensorAndroid(int handle, Context context) {
    	m_nativeHandle = handle;
    	m_context = context;
    }

	public void Start() {
		CommonUtilities.LOGD(TAG, "Start");

		m_sensorManager = (SensorManager)m_context.getSystemService(Context.SENSOR_SERVICE);
		List<Sensor> sensors = m_sensorManager.getSensorList(Sensor.TYPE_ALL);
		// Every sensor of a matching type is registered, so a device that lists two accelerometers
		// gets two registrations.
		for (Sensor sensor : sensors) {
			if (sensor.getType() == Sensor.TYPE_ACCELEROMETER) {
				CommonUtilities.LOGD(TAG, "Register Sensor Accelerometer");
				m_sensorManager.registerListener(this, sensor, SensorManager.SENSOR_DELAY_UI);
				m_bEnableAccelerometer = true;
			}

			if (sensor.getType() == Sensor.TYPE_MAGNETIC_FIELD) {
				CommonUtilities.LOGD(TAG, "Register Sensor MagneticField");
				m_sensorManager.registerListener(this, sensor, SensorManager.SENSOR_DELAY_UI);
				m_bEnableMagneticField = true;
			}
		}

		CommonUtilities.LOGD(TAG, "Started");
	}

	public void Stop() {
		// The flags guard the call, so a Stop without a prior Start, or on a device with neither
		// sensor, never uses a null manager.
		if (m_bEnableAccelerometer || m_bEnableMagneticField) {
			m_sensorManager.unregisterListener(this);
			m_bEnableAccelerometer = false;
			m_bEnableMagneticField = false;
		}
    }

	@Override
	public void onSensorChanged(SensorEvent event) {
		switch (event.sensor.getType()) {
		case Sensor.TYPE_ACCELEROMETER:
			// The readings are cloned because the framework may reuse the event's values array.
			m_accelerometerValues = event.values.clone();
			break;
		case Sensor.TYPE_MAGNETIC_FIELD:
			m_magneticFieldValues = event.values.clone();
			break;
		default:
			break;
		}

		// Both arrays are set at construction, so this block runs on every event.
		if (null != m_accelerometerValues && null != m_magneticFieldValues) {

			SensorManager.getRotationMatrix(m_inR, null, m_accelerometerValues, m_magneticFieldValues);
			// The remapped matrix in m_outR is what goes out as the attitude matrix, while the
			// orientation angles are computed from the unremapped m_inR.
			SensorManager.remapCoordinateSystem(m_inR, SensorManager.AXIS_X, SensorManager.AXIS_Z, m_outR);
			SensorManager.getOrientation(m_inR, m_orientationValues);

			native_callback_updateAttitude(m_nativeHandle, m_orientationValues);
			native_callback_updateAttitudeMatrix(m_nativeHandle, m_outR);
		}
	}

	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {
		
		CommonUtilities.LOGD(TAG, "onAccuracyChanged");
		
	}

	/**
	 * Implemented in native code. Each call passes the handle together with the arrays this object
	 * keeps reusing.
	 */
	private native void native_callback_updateAttitude(int nativeHandle, float[] orientationValues);
	private native void native_callback_updateAttitudeMatrix(int nativeHandle, float[] attitudeMatrix);
}
