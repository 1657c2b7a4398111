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
public class DeviceTest {
  @Rule public TemporaryFolder tmp = new TemporaryFolder();
  Context app = RuntimeEnvironment.getApplication();

  @Before public void setUp() { EngineLog.clear(); ShadowLog.clear(); perftestAPI.timeCheckStarted = false; }

  @Test public void motionSensorSendsOrientationAndMatrix() {
    SensorManager sm = (SensorManager) app.getSystemService(Context.SENSOR_SERVICE);
    ShadowSensorManager ssm = shadowOf(sm);
    Sensor acc = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER), mag = ShadowSensor.newInstance(Sensor.TYPE_MAGNETIC_FIELD);
    ssm.addSensor(acc);
    ssm.addSensor(mag);
    new MotionSensorAndroid(5, app).Stop();
    MotionSensorAndroid m = new MotionSensorAndroid(7, app);
    m.Start();
    ssm.sendSensorEventToListeners(SensorEventBuilder.newBuilder(acc, new float[] {0, 0, 8}).build(), acc);
    // north along the device's x axis: azimuth -pi/2
    ssm.sendSensorEventToListeners(SensorEventBuilder.newBuilder(mag, new float[] {1, 0, -1}).build(), mag);
    List<String> c = EngineLog.calls();
    assertEquals("MotionSensorAndroid.native_callback_updateAttitude(7, [-1.5707964, -0.0, -0.0])", c.get(c.size() - 2));
    assertEquals("MotionSensorAndroid.native_callback_updateAttitudeMatrix(7, [0.0, -0.0, -1.0, 0.0, 1.0, 0.0, 0.0, 0.0, 0.0, -1.0, 0.0, 0.0, 0.0, 0.0, 0.0, 1.0])", c.get(c.size() - 1));
    m.Stop();
    assertTrue(ssm.getListeners().isEmpty());
  }

  @Test public void freeSpaceIsStrictlyGreater() {
    ShadowStatFs.registerStats("/d", 9, 2, 2);
    ShadowStatFs.registerStats("/big", 2000000, 1000000, 1000000);
    assertTrue(Strage.IsFreeSpace("/d", 8191));
    assertFalse(Strage.IsFreeSpace("/d", 8192));
    assertTrue(Strage.IsFreeSpace("/big", Integer.MAX_VALUE)); // no int overflow
    assertFalse(Strage.IsFreeSpace(null, -1));
  }

  @Test public void createMakesParentsOnly() throws Exception {
    File f = new File(tmp.getRoot(), "a/b/c.dat");
    assertTrue(CreateDirectory.create(f.getPath()));
    assertTrue(f.getParentFile().isDirectory());
    assertFalse(f.exists());
    assertTrue(CreateDirectory.create(f.getPath()));
  }

  static Paint paint(float w) { return new Paint() { @Override public float measureText(String t) { return w; } }; }

  @Test public void drawTextPadsZeroWidthSpecialChars() {
    List<String> drawn = new ArrayList<>();
    Canvas cv = new Canvas() { @Override public void drawText(String t, float x, float y, Paint p) { drawn.add(t); } };
    CanvasWrapper.drawText("\u3010", 0, 0, paint(0), cv);
    CanvasWrapper.drawText("\uFF01", 0, 0, paint(0), cv);
    CanvasWrapper.drawText("\uFF01", 0, 0, paint(9), cv);
    CanvasWrapper.drawText("\u3010", 0, 0, paint(9), cv);
    CanvasWrapper.drawText("\u3010a", 0, 0, paint(0), cv);
    CanvasWrapper.drawText(null, 0, 0, paint(0), cv);
    assertEquals(Arrays.asList("\u3000\u3010", " \uFF01", "\uFF01", "\u3010", "\u3010a"), drawn);
  }

  @Test public void commonUtilities() {
    Activity a = Robolectric.buildActivity(NativeActivitySmap.class).setup().get();
    ShadowTelephonyManager tm = shadowOf(a.getSystemService(TelephonyManager.class));
    CommonUtilities.LOGD("dbg", "x");
    assertTrue(ShadowLog.getLogsForTag("dbg").isEmpty());
    String[] imsi = {"46001", "45005", "45400", "45500", "46692", "31026"};
    int[] lang = {1, 0, 2, 2, 2, 1};
    for (int i = 0; i < imsi.length; i++) {
      tm.setSubscriberId(imsi[i]);
      assertEquals(imsi[i], lang[i], CommonUtilities.getLang(a));
    }
    assertEquals("imsi = 31026", ShadowLog.getLogsForTag("imsi").get(5).msg);
    tm.setSubscriberId(null);
    assertEquals("", CommonUtilities.GetIMSI(a));
    Locale old = Locale.getDefault();
    try {
      Locale[] ls = {Locale.SIMPLIFIED_CHINESE, Locale.TRADITIONAL_CHINESE, Locale.KOREA, Locale.JAPAN};
      int[] want = {1, 2, 0, 1};
      for (int i = 0; i < ls.length; i++) {
        Locale.setDefault(ls[i]);
        assertEquals(ls[i].toString(), want[i], CommonUtilities.getLang(a));
      }
    } finally { Locale.setDefault(old); }
    assertTrue(CommonUtilities.isCrashModoul(a, "x9007"));
    assertFalse(CommonUtilities.isCrashModoul(a, "X900"));
    Bitmap b = Bitmap.createBitmap(3, 2, Bitmap.Config.ARGB_8888);
    byte[] png = CommonUtilities.bmpToByteArray(b, true);
    assertEquals("PNG", new String(png, 1, 3));
    assertEquals(3, BitmapFactory.decodeByteArray(png, 0, png.length).getWidth());
    assertTrue(b.isRecycled());
    ShadowConnectivityManager cm = shadowOf(a.getSystemService(ConnectivityManager.class));
    int[][] nets = {{1, 0}, {0, 2}, {0, 3}, {0, 13}, {0, 20}, {9, 0}};
    String[] type = {"wifi", "2g", "3g", "4g", "", ""};
    for (int i = 0; i < nets.length; i++) {
      cm.setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, nets[i][0], nets[i][1], true, NetworkInfo.State.CONNECTED));
      assertEquals(type[i], CommonUtilities.getNetworkType(a));
    }
    cm.setActiveNetworkInfo(null);
    assertEquals("", CommonUtilities.getNetworkType(a));
  }

  @Test public void perftest() throws Exception {
    // an installed app is signed; Robolectric's package info has no signatures
    shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).signatures = new android.content.pm.Signature[] {new android.content.pm.Signature("0a1b")};
    assertTrue(perftestAPI.loadSignature(app));
    java.lang.reflect.Field f = perftestAPI.class.getDeclaredField("signature");
    f.setAccessible(true);
    assertEquals("0a1b", f.get(null));
    assertFalse(perftestAPI.loadSignature(new ContextWrapper(app) { @Override public String getPackageName() { return "no.such"; } }));
    perftestAPI.startTimeCheck("t1", "m1", "g", "1.0", app);
    perftestAPI.startTimeCheck("t2", "m2", "g", "1.0", app);
    perftestAPI.startQueryCheck();
    perftestAPI.startMemCheck();
    perftestAPI.startCpuCheck();
    List<ShadowLog.LogItem> l = ShadowLog.getLogsForTag("AppProfiling");
    assertEquals(4, l.size());
    assertTrue(l.get(0).msg, l.get(0).msg.startsWith("[t1 member m1 game g 1.0] timeCheck started (server api-logncrash.cloud.toast.com:80"));
    String[] m = {" time: \\d+ ms", " memory: \\d+ bytes", " cpu: \\d+ ms"};
    for (int i = 0; i < 3; i++) assertTrue(l.get(i + 1).msg, l.get(i + 1).msg.matches("\\[t1 .*\\]" + m[i]));
  }
}
