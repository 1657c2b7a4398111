/*
 * Robolectric tests of the device-facing helpers: the motion sensor, free-space checks, directory
 * creation, drawing of special characters, CommonUtilities and perftestAPI. EngineLog records the
 * calls that reach the native engine as strings, and the tests assert on those strings or on
 * ShadowLog output. setUp empties both logs and clears perftestAPI's started flag, so no test sees
 * what an earlier one left behind.
 */
package com.milevo.sk10375;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.*;
import android.graphics.*;
import android.hardware.*;
import android.net.*;
import android.telephony.TelephonyManager;
import android.util.Log;
import com.milevo.perftest.perftestAPI;
import java.io.File;
import java.util.*;
import nativeengine.EngineLog;
import org.junit.*;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.*;

@RunWith(RobolectricTestRunner.class)
public class DeviceTest
{
	@Rule
	public TemporaryFolder temporaryFolder = new TemporaryFolder();
	Context application = RuntimeEnvironment.getApplication();

	@Before
	public void setUp()
	{
		EngineLog.clear();
		ShadowLog.clear();
		// startTimeCheck acts only while this flag is clear, so each test must start with it
		// reset.
		perftestAPI.timeCheckStarted = false;
	}

	@Test
	public void motionSensorSendsOrientationAndMatrix()
	{
		SensorManager sensorManager = (SensorManager) application.getSystemService(Context.SENSOR_SERVICE);
		ShadowSensorManager shadowSensorManager = shadowOf(sensorManager);
		Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
		Sensor magnetometer = ShadowSensor.newInstance(Sensor.TYPE_MAGNETIC_FIELD);
		shadowSensorManager.addSensor(accelerometer);
		shadowSensorManager.addSensor(magnetometer);
		// Stopping a sensor that never started must not fail or leave a listener registered.
		new MotionSensorAndroid(5, application).Stop();
		MotionSensorAndroid motionSensor = new MotionSensorAndroid(7, application);
		motionSensor.Start();
		// Gravity along +z alone means the device lies flat and face up.
		shadowSensorManager.sendSensorEventToListeners(SensorEventBuilder.newBuilder(accelerometer, new float[] {0, 0, 8}).build(), accelerometer);
		// north along the device's x axis: azimuth -pi/2
		shadowSensorManager.sendSensorEventToListeners(SensorEventBuilder.newBuilder(magnetometer, new float[] {1, 0, -1}).build(), magnetometer);
		List<String> calls = EngineLog.calls();
		assertEquals("MotionSensorAndroid.native_callback_updateAttitude(7, [-1.5707964, -0.0, -0.0])", calls.get(calls.size() - 2));
		assertEquals("MotionSensorAndroid.native_callback_updateAttitudeMatrix(7, [0.0, -0.0, -1.0, 0.0, 1.0, 0.0, 0.0, 0.0, 0.0, -1.0, 0.0, 0.0, 0.0, 0.0, 0.0, 1.0])", calls.get(calls.size() - 1));
		motionSensor.Stop();
		// Stop must unregister every listener that Start added.
		assertTrue(shadowSensorManager.getListeners().isEmpty());
	}

	@Test
	public void freeSpaceIsStrictlyGreater()
	{
		// ShadowStatFs uses 4096-byte blocks, so /d has 2 × 4096 = 8192 bytes available. The check
		// is strictly greater: 8191 passes and 8192 fails.
		ShadowStatFs.registerStats("/d", 9, 2, 2);
		ShadowStatFs.registerStats("/big", 2000000, 1000000, 1000000);
		assertTrue(Strage.IsFreeSpace("/d", 8191));
		assertFalse(Strage.IsFreeSpace("/d", 8192));
		// /big holds 1000000 × 4096 bytes, which is above Integer.MAX_VALUE, so the product must
		// not be computed in int.
		assertTrue(Strage.IsFreeSpace("/big", Integer.MAX_VALUE)); // no int overflow
		// A null path answers false instead of throwing.
		assertFalse(Strage.IsFreeSpace(null, -1));
	}

	@Test
	public void createMakesParentsOnly() throws Exception
	{
		File file = new File(temporaryFolder.getRoot(), "a/b/c.dat");
		// Only the parent folders a/b are made and c.dat itself is not created. A second call,
		// when the folders already exist, still returns true.
		assertTrue(CreateDirectory.create(file.getPath()));
		assertTrue(file.getParentFile().isDirectory());
		assertFalse(file.exists());
		assertTrue(CreateDirectory.create(file.getPath()));
	}

	/**
	 * Returns a Paint whose measureText always gives the chosen width, so drawText's zero-width
	 * branch can be forced.
	 */
	static Paint paintWithTextWidth(float width)
	{
		return new Paint()
		{
			@Override
			public float measureText(String text)
			{
				return width;
			}
		};
	}

	@Test
	public void drawTextPadsZeroWidthSpecialChars()
	{
		List<String> drawn = new ArrayList<>();
		// This Canvas records each string instead of drawing it.
		Canvas canvas = new Canvas()
		{
			@Override
			public void drawText(String text, float positionX, float positionY, Paint paint)
			{
				drawn.add(text);
			}
		};
		// At width 0, U+3010 gets an ideographic space in front of it and U+FF01 an ASCII space.
		// At width 9, or with more than one character, the text is drawn as given, and null draws
		// nothing.
		CanvasWrapper.drawText("\u3010", 0, 0, paintWithTextWidth(0), canvas);
		CanvasWrapper.drawText("\uFF01", 0, 0, paintWithTextWidth(0), canvas);
		CanvasWrapper.drawText("\uFF01", 0, 0, paintWithTextWidth(9), canvas);
		CanvasWrapper.drawText("\u3010", 0, 0, paintWithTextWidth(9), canvas);
		CanvasWrapper.drawText("\u3010a", 0, 0, paintWithTextWidth(0), canvas);
		CanvasWrapper.drawText(null, 0, 0, paintWithTextWidth(0), canvas);
		assertEquals(Arrays.asList("\u3000\u3010", " \uFF01", "\uFF01", "\u3010", "\u3010a"), drawn);
	}

	@Test
	public void commonUtilities()
	{
		// A real activity is needed to reach the telephony and connectivity services.
		Activity activity = Robolectric.buildActivity(NativeActivitySmap.class).setup().get();
		ShadowTelephonyManager shadowTelephonyManager = shadowOf(activity.getSystemService(TelephonyManager.class));
		// LOGD writes nothing under its tag in this build.
		CommonUtilities.LOGD("dbg", "x");
		assertTrue(ShadowLog.getLogsForTag("dbg").isEmpty());
		// Each subscriber id must give the language code at the same index in the next array.
		String[] subscriberIds = {"46001", "45005", "45400", "45500", "46692", "31026"};
		int[] expectedLangsBySubscriberId = {1, 0, 2, 2, 2, 1};
		for (int index = 0; index < subscriberIds.length; index++)
		{
			shadowTelephonyManager.setSubscriberId(subscriberIds[index]);
			assertEquals(subscriberIds[index], expectedLangsBySubscriberId[index], CommonUtilities.getLang(activity));
		}
		// a release build logs no subscriber id
		assertTrue(ShadowLog.getLogsForTag("imsi").isEmpty());
		// With no subscriber id, GetIMSI returns an empty string, and the default locale decides
		// the language in the loop below.
		shadowTelephonyManager.setSubscriberId(null);
		assertEquals("", CommonUtilities.GetIMSI(activity));
		Locale oldDefaultLocale = Locale.getDefault();
		try
		{
			Locale[] locales = {Locale.SIMPLIFIED_CHINESE, Locale.TRADITIONAL_CHINESE, Locale.KOREA, Locale.JAPAN};
			int[] expectedLangsByLocale = {1, 2, 0, 1};
			for (int index = 0; index < locales.length; index++)
			{
				Locale.setDefault(locales[index]);
				assertEquals(locales[index].toString(), expectedLangsByLocale[index], CommonUtilities.getLang(activity));
			}
		}
		finally
		{
			// Restores the JVM's default locale so later tests run under the usual one.
			Locale.setDefault(oldDefaultLocale);
		}
		assertTrue(CommonUtilities.isCrashModoul(activity, "x9007"));
		assertFalse(CommonUtilities.isCrashModoul(activity, "X900"));
		Bitmap bitmap = Bitmap.createBitmap(3, 2, Bitmap.Config.ARGB_8888);
		// Passing true recycles the source bitmap after encoding, and bytes 1 to 3 of a PNG file
		// read PNG.
		byte[] png = CommonUtilities.bmpToByteArray(bitmap, true);
		assertEquals("PNG", new String(png, 1, 3));
		assertEquals(3, BitmapFactory.decodeByteArray(png, 0, png.length).getWidth());
		assertTrue(bitmap.isRecycled());
		ShadowConnectivityManager shadowConnectivityManager = shadowOf(activity.getSystemService(ConnectivityManager.class));
		// Each pair is a ConnectivityManager type and a TelephonyManager subtype: Wi-Fi, then
		// mobile with EDGE, UMTS, LTE and NR, then Ethernet. NR and Ethernet both map to an empty
		// string.
		int[][] networkTypesAndSubtypes = {{1, 0}, {0, 2}, {0, 3}, {0, 13}, {0, 20}, {9, 0}};
		String[] expectedNetworkTypes = {"wifi", "2g", "3g", "4g", "", ""};
		for (int index = 0; index < networkTypesAndSubtypes.length; index++)
		{
			shadowConnectivityManager.setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, networkTypesAndSubtypes[index][0], networkTypesAndSubtypes[index][1], true, NetworkInfo.State.CONNECTED));
			assertEquals(expectedNetworkTypes[index], CommonUtilities.getNetworkType(activity));
		}
		shadowConnectivityManager.setActiveNetworkInfo(null);
		assertEquals("", CommonUtilities.getNetworkType(activity));
	}

	@Test
	public void perftest() throws Exception
	{
		// an installed app is signed; Robolectric's package info has no signatures
		shadowOf(application.getPackageManager()).getInternalMutablePackageInfo(application.getPackageName()).signatures = new android.content.pm.Signature[] {new android.content.pm.Signature("0a1b")};
		// loadSignature stores the package signature in perftestAPI's private static field, which
		// is read back by reflection. For an unknown package it returns false.
		assertTrue(perftestAPI.loadSignature(application));
		java.lang.reflect.Field signatureField = perftestAPI.class.getDeclaredField("signature");
		signatureField.setAccessible(true);
		assertEquals("0a1b", signatureField.get(null));
		assertFalse(perftestAPI.loadSignature(new ContextWrapper(application)
		{
			@Override
			public String getPackageName()
			{
				return "no.such";
			}
		}));
		perftestAPI.startTimeCheck("t1", "m1", "g", "1.0", application);
		// The second startTimeCheck is ignored because the first one set the started flag, so only
		// four logs appear and all of them carry t1.
		perftestAPI.startTimeCheck("t2", "m2", "g", "1.0", application);
		perftestAPI.startQueryCheck();
		perftestAPI.startMemCheck();
		perftestAPI.startCpuCheck();
		List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("AppProfiling");
		assertEquals(4, logs.size());
		assertTrue(logs.get(0).msg, logs.get(0).msg.startsWith("[t1 member m1 game g 1.0] timeCheck started (server api-logncrash.cloud.toast.com:80"));
		// The three start calls each log one measurement line, for time, memory and CPU, in call
		// order.
		String[] measurementPatterns = {" time: \\d+ ms", " memory: \\d+ bytes", " cpu: \\d+ ms"};
		for (int index = 0; index < 3; index++)
		{
			assertTrue(logs.get(index + 1).msg, logs.get(index + 1).msg.matches("\\[t1 .*\\]" + measurementPatterns[index]));
		}
	}
}
