/*
 * Robolectric tests for SoundStatic, which plays sounds through a SoundPool, and for the
 * VolumeManager singleton. The Pool shadow adds a text entry to CALL_LOG for each native-level
 * call it handles, so tests can assert the exact order of stream operations. Path loads still go
 * through ShadowSoundPool and appear only in its own records. reset clears the log and forces
 * VolumeManager's receiver flag off, because the singleton outlives each test.
 */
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
	/**
	 * Static because Robolectric creates the shadow instances; shared by all tests and cleared in
	 * reset.
	 */
	static List<String> CALL_LOG = new ArrayList<>();

	/** ShadowSoundPool, also logging the native stream calls; stream id = 40 + sound id. */
	@Implements(SoundPool.class)
	public static class Pool extends ShadowSoundPool
	{
		@Implementation
		protected int _load(FileDescriptor fileDescriptor, long offset, long length, int priority)
		{
			// Logs only the length, so descriptor loads show up as "load 3913" for the asset and
			// "load 20" for the raw descriptor.
			CALL_LOG.add("load " + length);
			return 9;
		}

		@Implementation
		protected int _play(int soundId, float leftVolume, float rightVolume, int priority, int loop, float rate, int playerId)
		{
			// Calling the base _play keeps wasPathPlayed working; returning 40 plus the sound id
			// makes sound 1 appear as stream 41 in the expected logs.
			super._play(soundId, leftVolume, rightVolume, priority, loop, rate);
			CALL_LOG.add("play " + soundId + " " + leftVolume + " " + rightVolume + " " + loop);
			return 40 + soundId;
		}

		@Implementation
		protected void pause(int streamId)
		{
			CALL_LOG.add("pause " + streamId);
		}

		@Implementation
		protected void resume(int streamId)
		{
			CALL_LOG.add("resume " + streamId);
		}

		@Implementation
		protected void stop(int streamId)
		{
			CALL_LOG.add("stop " + streamId);
		}

		@Implementation
		protected void autoPause()
		{
			CALL_LOG.add("autoPause");
		}

		@Implementation
		protected void autoResume()
		{
			CALL_LOG.add("autoResume");
		}

		@Implementation
		protected void setLoop(int streamId, int loop)
		{
			CALL_LOG.add("loop " + streamId + " " + loop);
		}

		@Implementation
		protected void setRate(int streamId, float rate)
		{
			CALL_LOG.add("rate " + streamId + " " + rate);
		}

		@Implementation
		protected void setPriority(int streamId, int priority)
		{
			CALL_LOG.add("prio " + streamId + " " + priority);
		}

		@Implementation
		protected void _setVolume(int streamId, float leftVolume, float rightVolume)
		{
			CALL_LOG.add("vol " + streamId + " " + leftVolume + " " + rightVolume);
		}

		@Implementation
		protected boolean unload(int soundId)
		{
			CALL_LOG.add("unload " + soundId);
			return true;
		}
	}

	@Before
	public void reset() throws Exception
	{
		CALL_LOG.clear();
		// The flag is private, so reflection clears it; otherwise a flag set for an earlier test's
		// activity would carry over.
		java.lang.reflect.Field receiverRegisteredField = VolumeManager.class.getDeclaredField("m_bRegistedReceiver");
		receiverRegisteredField.setAccessible(true);
		receiverRegisteredField.set(VolumeManager.getInstance(), false);
	}

	@Test
	public void soundLoadsAndPlays()
	{
		SoundStatic sound = new SoundStatic(4, 0);
		assertTrue(sound.load(1, "/se/a.ogg"));
		// Loading is asynchronous: the sound counts as loading, not loaded, until the shadow
		// reports the path done.
		assertTrue(sound.isLoading());
		assertFalse(sound.isLoaded(1));
		shadowOf(sound.m_soundPool).notifyPathLoaded("/se/a.ogg", true);
		assertTrue(sound.isLoaded(1));
		assertFalse(sound.isLoading());
		assertTrue(sound.play(1));
		assertTrue(shadowOf(sound.m_soundPool).wasPathPlayed("/se/a.ogg"));
	}

	@Test
	public void loadSourcesAndErrors()
	{
		SoundStatic sound = new SoundStatic(4, 0);
		android.app.Application application = org.robolectric.RuntimeEnvironment.getApplication();
		sound.load(1, "/se/b.ogg");
		shadowOf(sound.m_soundPool).notifyPathLoaded("/se/b.ogg", false);
		assertFalse(sound.isLoaded(1));
		assertTrue(sound.load(2, application, R.raw.splash));
		assertTrue(sound.play(2));
		assertTrue(shadowOf(sound.m_soundPool).wasResourcePlayed(R.raw.splash));
		assertTrue(sound.loadAssets(3, application, "asset/sound/se/se_ing00_pafu.ogg"));
		assertTrue(sound.load(4, FileDescriptor.in, 10, 20));
		// subList(1, 3) skips the first entry and checks only the asset and descriptor loads.
		assertEquals("[load 3913, load 20]", CALL_LOG.subList(1, 3).toString());
		assertFalse(sound.isLoadError(3));
		// A missing asset returns false but still registers id 5, marked as a load error.
		assertFalse(sound.loadAssets(5, application, "asset/none.ogg"));
		assertTrue(sound.isExist(5));
		assertTrue(sound.isLoadError(5));
		assertFalse(sound.isExist(6));
		assertFalse(sound.play(6));
		// Five ids are counted, 1 to 5, including the failed path load and the missing asset.
		assertEquals(5, sound.getLoadCount());
	}

	@Test
	public void streamControls()
	{
		SoundStatic sound = new SoundStatic(4, 0);
		sound.load(1, "/se/c.ogg");
		sound.load(2, "/se/d.ogg");
		sound.play(1);
		sound.pause(1);
		sound.resume(1);
		sound.setLoop(1, 2);
		sound.setRate(1, 1.5f);
		sound.setPriority(1, 3);
		sound.setVolume(1, 0.5f, 0.25f);
		// The volumes set earlier are reused by the next play of sound 1, giving "play 1 0.5 0.25
		// 0".
		sound.play(1);
		// playLoop passes loop -1, stream 42.
		sound.playLoop(2);
		sound.stop(2);
		sound.autoPause();
		sound.autoResume();
		sound.stopAll();
		// Unloading stops the sound's stream first, logging "stop 41" before "unload 1"; unloadAll
		// then does the same for the one sound left.
		sound.unload(1);
		assertFalse(sound.isExist(1));
		sound.unloadAll();
		assertEquals(0, sound.getLoadCount());
		assertEquals("[play 1 1.0 1.0 0, pause 41, resume 41, loop 41 2, rate 41 1.5, prio 41 3, vol 41 0.5 0.25,"
			+ " play 1 0.5 0.25 0, play 2 1.0 1.0 -1, stop 42, autoPause, autoResume, stop 41, stop 42,"
			+ " stop 41, unload 1, stop 42, unload 2]", CALL_LOG.toString());
	}

	@Test
	public void volumeAndHeadset()
	{
		NativeActivitySmap activity = Robolectric.buildActivity(NativeActivitySmap.class).setup().get();
		VolumeManager volumeManager = VolumeManager.getInstance();
		AudioManager audioManager = activity.getSystemService(AudioManager.class);
		volumeManager.setVolume(5);
		// Steps of one: 5 up to 6, then down twice to 4, applied to STREAM_MUSIC.
		volumeManager.incVolume();
		assertEquals(6, audioManager.getStreamVolume(STREAM_MUSIC));
		volumeManager.decVolume();
		volumeManager.decVolume();
		assertEquals(4, volumeManager.getVolume());
		broadcastHeadsetPlug(activity, 1);
		assertTrue(volumeManager.isHeadset());
		broadcastHeadsetPlug(activity, 0);
		assertFalse(volumeManager.isHeadset());
	}

	@Test
	public void volumeLimitsMannerModeAndReceiverStop()
	{
		NativeActivitySmap activity = Robolectric.buildActivity(NativeActivitySmap.class).setup().get();
		VolumeManager volumeManager = VolumeManager.getInstance();
		AudioManager audioManager = activity.getSystemService(AudioManager.class);
		ShadowAudioManager shadowAudioManager = shadowOf(audioManager);
		shadowAudioManager.setStreamMaxVolume(30);
		shadowAudioManager.setStreamMinVolume(-5);
		// Even with the stream reporting 30 and -5 as limits, the results are 15 and 0.
		volumeManager.setVolume(99);
		volumeManager.incVolume();
		assertEquals(15, volumeManager.getVolume());
		volumeManager.setVolume(-3);
		volumeManager.decVolume();
		assertEquals(0, volumeManager.getVolume());
		// Vibrate mode counts as manner mode; normal does not.
		audioManager.setRingerMode(RINGER_MODE_VIBRATE);
		assertTrue(volumeManager.isMannerMode());
		audioManager.setRingerMode(RINGER_MODE_NORMAL);
		assertFalse(volumeManager.isMannerMode());
		// Stop and start are each called twice to show repeats are accepted; while stopped, a plug
		// broadcast leaves isHeadset false.
		volumeManager.stopHeadsetReceiver(activity);
		volumeManager.stopHeadsetReceiver(activity);
		broadcastHeadsetPlug(activity, 1);
		assertFalse(volumeManager.isHeadset());
		volumeManager.startHeadsetReceiver(activity);
		volumeManager.startHeadsetReceiver(activity);
		broadcastHeadsetPlug(activity, 1);
		assertTrue(volumeManager.isHeadset());
		volumeManager.stopHeadsetReceiver(activity);
	}

	static void broadcastHeadsetPlug(NativeActivitySmap activity, int state)
	{
		activity.sendBroadcast(new Intent(ACTION_HEADSET_PLUG).putExtra("state", state));
		// The broadcast reaches the receiver only once the main looper is idled.
		shadowOf(android.os.Looper.getMainLooper()).idle();
	}
}
