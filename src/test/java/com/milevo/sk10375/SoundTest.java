package com.milevo.sk10375;

import static android.media.AudioManager.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.media.AudioManager;
import android.media.SoundPool;
import java.io.FileDescriptor;
import java.util.ArrayList;
import java.util.List;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAudioManager;
import org.robolectric.shadows.ShadowSoundPool;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = SoundTest.Pool.class)
public class SoundTest
{
	static List<String> L = new ArrayList<>();

	/** ShadowSoundPool, also logging the native stream calls; stream id = 40 + sound id. */
	@Implements(SoundPool.class)
	public static class Pool extends ShadowSoundPool
	{
		@Implementation protected int _load(FileDescriptor f, long o, long n, int p) { L.add("load " + n); return 9; }
		@Implementation protected int _play(int i, float l, float r, int p, int lp, float rt, int x) { super._play(i, l, r, p, lp, rt); L.add("play " + i + " " + l + " " + r + " " + lp); return 40 + i; }
		@Implementation protected void pause(int s) { L.add("pause " + s); }
		@Implementation protected void resume(int s) { L.add("resume " + s); }
		@Implementation protected void stop(int s) { L.add("stop " + s); }
		@Implementation protected void autoPause() { L.add("autoPause"); }
		@Implementation protected void autoResume() { L.add("autoResume"); }
		@Implementation protected void setLoop(int s, int v) { L.add("loop " + s + " " + v); }
		@Implementation protected void setRate(int s, float v) { L.add("rate " + s + " " + v); }
		@Implementation protected void setPriority(int s, int v) { L.add("prio " + s + " " + v); }
		@Implementation protected void _setVolume(int s, float l, float r) { L.add("vol " + s + " " + l + " " + r); }
		@Implementation protected boolean unload(int i) { L.add("unload " + i); return true; }
	}

	@Before
	public void reset() throws Exception
	{
		L.clear();
		java.lang.reflect.Field f = VolumeManager.class.getDeclaredField("m_bRegistedReceiver");
		f.setAccessible(true);
		f.set(VolumeManager.getInstance(), false);
	}

	@Test
	public void soundLoadsAndPlays()
	{
		SoundStatic s = new SoundStatic(4, 0);
		assertTrue(s.load(1, "/se/a.ogg"));
		assertTrue(s.isLoading());
		assertFalse(s.isLoaded(1));
		shadowOf(s.m_soundPool).notifyPathLoaded("/se/a.ogg", true);
		assertTrue(s.isLoaded(1));
		assertFalse(s.isLoading());
		assertTrue(s.play(1));
		assertTrue(shadowOf(s.m_soundPool).wasPathPlayed("/se/a.ogg"));
	}

	@Test
	public void loadSourcesAndErrors()
	{
		SoundStatic s = new SoundStatic(4, 0);
		android.app.Application app = org.robolectric.RuntimeEnvironment.getApplication();
		s.load(1, "/se/b.ogg");
		shadowOf(s.m_soundPool).notifyPathLoaded("/se/b.ogg", false);
		assertFalse(s.isLoaded(1));
		assertTrue(s.load(2, app, R.raw.splash));
		assertTrue(s.play(2));
		assertTrue(shadowOf(s.m_soundPool).wasResourcePlayed(R.raw.splash));
		assertTrue(s.loadAssets(3, app, "asset/sound/se/se_ing00_pafu.ogg"));
		assertTrue(s.load(4, FileDescriptor.in, 10, 20));
		assertEquals("[load 3913, load 20]", L.subList(1, 3).toString());
		assertFalse(s.isLoadError(3));
		assertFalse(s.loadAssets(5, app, "asset/none.ogg"));
		assertTrue(s.isExist(5));
		assertTrue(s.isLoadError(5));
		assertFalse(s.isExist(6));
		assertFalse(s.play(6));
		assertEquals(5, s.getLoadCount());
	}

	@Test
	public void streamControls()
	{
		SoundStatic s = new SoundStatic(4, 0);
		s.load(1, "/se/c.ogg");
		s.load(2, "/se/d.ogg");
		s.play(1);
		s.pause(1);
		s.resume(1);
		s.setLoop(1, 2);
		s.setRate(1, 1.5f);
		s.setPriority(1, 3);
		s.setVolume(1, 0.5f, 0.25f);
		s.play(1);
		s.playLoop(2);
		s.stop(2);
		s.autoPause();
		s.autoResume();
		s.stopAll();
		s.unload(1);
		assertFalse(s.isExist(1));
		s.unloadAll();
		assertEquals(0, s.getLoadCount());
		assertEquals("[play 1 1.0 1.0 0, pause 41, resume 41, loop 41 2, rate 41 1.5, prio 41 3, vol 41 0.5 0.25,"
				+ " play 1 0.5 0.25 0, play 2 1.0 1.0 -1, stop 42, autoPause, autoResume, stop 41, stop 42,"
				+ " stop 41, unload 1, stop 42, unload 2]", L.toString());
	}

	@Test
	public void volumeAndHeadset()
	{
		NativeActivitySmap a = Robolectric.buildActivity(NativeActivitySmap.class).setup().get();
		VolumeManager v = VolumeManager.getInstance();
		AudioManager am = a.getSystemService(AudioManager.class);
		v.setVolume(5);
		v.incVolume();
		assertEquals(6, am.getStreamVolume(STREAM_MUSIC));
		v.decVolume();
		v.decVolume();
		assertEquals(4, v.getVolume());
		plug(a, 1);
		assertTrue(v.isHeadset());
		plug(a, 0);
		assertFalse(v.isHeadset());
	}

	@Test
	public void volumeLimitsMannerModeAndReceiverStop()
	{
		NativeActivitySmap a = Robolectric.buildActivity(NativeActivitySmap.class).setup().get();
		VolumeManager v = VolumeManager.getInstance();
		AudioManager am = a.getSystemService(AudioManager.class);
		ShadowAudioManager sa = shadowOf(am);
		sa.setStreamMaxVolume(30);
		sa.setStreamMinVolume(-5);
		v.setVolume(99);
		v.incVolume();
		assertEquals(15, v.getVolume());
		v.setVolume(-3);
		v.decVolume();
		assertEquals(0, v.getVolume());
		am.setRingerMode(RINGER_MODE_VIBRATE);
		assertTrue(v.isMannerMode());
		am.setRingerMode(RINGER_MODE_NORMAL);
		assertFalse(v.isMannerMode());
		v.stopHeadsetReceiver(a);
		v.stopHeadsetReceiver(a);
		plug(a, 1);
		assertFalse(v.isHeadset());
		v.startHeadsetReceiver(a);
		v.startHeadsetReceiver(a);
		plug(a, 1);
		assertTrue(v.isHeadset());
		v.stopHeadsetReceiver(a);
	}

	static void plug(NativeActivitySmap a, int state)
	{
		a.sendBroadcast(new Intent(ACTION_HEADSET_PLUG).putExtra("state", state));
		shadowOf(android.os.Looper.getMainLooper()).idle();
	}
}
