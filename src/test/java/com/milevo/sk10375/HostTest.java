package com.milevo.sk10375;

import static java.util.Arrays.asList;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.KeyguardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import com.milevo.sk10375.sprovider.ServiceProvider;
import java.io.File;
import java.util.List;
import nativeengine.EngineLog;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class HostTest
{
	private static final String UI = "UIActivity.native_callback_";

	@Before
	public void reset()
	{
		EngineLog.clear();
		ReflectionHelpers.setField(VolumeManager.getInstance(), "m_bInitialized", false);
		ReflectionHelpers.setStaticField(ServiceProvider.class, "sInstance", null);
	}

	private static void idle()
	{
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static List<String> log()
	{
		List<String> calls = EngineLog.calls();
		EngineLog.clear();
		return calls;
	}

	private static NativeActivitySmap launch()
	{
		NativeActivitySmap a = Robolectric.buildActivity(NativeActivitySmap.class).setup().get();
		idle();
		EngineLog.clear();
		return a;
	}

	@Test
	public void startTellsEngineAndPreparesServices() throws Exception
	{
		ActivityController<NativeActivitySmap> c = Robolectric.buildActivity(NativeActivitySmap.class).create();
		assertTrue(VolumeManager.getInstance().isInitialized());
		NativeActivitySmap a = c.start().resume().visible().windowFocusChanged(true).get();
		idle();
		assertEquals(asList(UI + "onCreate()", "ServiceProvider.native_get_publish_platform()",
			UI + "onResume()", UI + "onWindowFocusChanged(true)"), log());
		assertNotNull(ReflectionHelpers.getField(ServiceProvider.getInstance(), "mHspProvider"));
		File sound = a.getFileStreamPath("se_ing00_pafu.ogg");
		assertTrue(sound.exists());
		assertEquals(a.getAssets().open("asset/sound/se/se_ing00_pafu.ogg").available(), sound.length());
	}

	@Test
	public void viewCountReachesEngineAndZeroFinishes() throws Exception
	{
		final NativeActivitySmap a = launch();
		final View v = new View(a);
		a.AddView(v);
		a.ForceCountUp();
		idle();
		assertNotNull(v.getParent());
		a.RemoveView(v);
		idle();
		assertNull(v.getParent());
		assertFalse(a.isFinishing());
		// from the engine's thread: a view added before the UI thread checks keeps the activity
		Thread t = new Thread(() -> { a.ForceCountDown(); a.AddView(new View(a)); });
		t.start();
		t.join(5000);
		idle();
		assertFalse(a.isFinishing());
		a.createView(7);
		a.ForceCountDown();
		idle();
		assertEquals(asList(UI + "onViewCountChanged(1)", UI + "onViewCountChanged(2)",
			UI + "onViewCountChanged(1)", UI + "onViewCountChanged(0)", UI + "onViewCountChanged(1)",
			UI + "createView(7)", UI + "onViewCountChanged(0)"), log());
		assertTrue(a.isFinishing());
		// Finish's focus loss is no pause
		a.onWindowFocusChanged(false);
		assertEquals(asList(UI + "onWindowFocusChanged(false)"), log());
	}

	@Test
	public void finishRemoveAllAndDisable()
	{
		NativeActivitySmap a = launch();
		View v = new View(a);
		View w = new View(a);
		a.AddView(v);
		a.AddView(w);
		idle();
		a.RemoveViewAll();
		idle();
		assertNull(v.getParent());
		assertNull(w.getParent());
		assertFalse(a.isFinishing());
		a.DisableNativeCallback();
		log();
		a.ForceCountUp();
		a.createView(3);
		a.onTouchEvent(down());
		assertFalse(a.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
		a.onWindowFocusChanged(false);
		a.onWindowFocusChanged(true);
		idle();
		assertEquals(asList(), log());
		a.Finish();
		idle();
		assertTrue(a.isFinishing());
	}

	private static MotionEvent down()
	{
		return MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 20, 0);
	}

	@Test
	public void inputAndFocusForwarding()
	{
		ActivityController<NativeActivitySmap> c = Robolectric.buildActivity(NativeActivitySmap.class).setup();
		NativeActivitySmap a = c.get();
		idle();
		log();
		assertTrue(a.onTouchEvent(down()));
		assertEquals(asList(), log());
		a.ForceCountUp();
		log();
		a.onTouchEvent(down());
		assertEquals(asList(UI + "onTouchEvent(0, 10.0, 20.0)"), log());

		for (int key : new int[] {KeyEvent.KEYCODE_VOLUME_UP, KeyEvent.KEYCODE_VOLUME_DOWN})
			assertFalse(a.onKeyDown(key, new KeyEvent(KeyEvent.ACTION_DOWN, key)));
		assertTrue(a.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
		assertEquals(asList(UI + "onKeyDown(4, 0)"), log());

		c.windowFocusChanged(false);
		c.windowFocusChanged(true);
		assertEquals(asList(UI + "onPause()", UI + "onWindowFocusChanged(false)",
			UI + "onResume()", UI + "onWindowFocusChanged(true)"), log());

		shadowOf((KeyguardManager) a.getSystemService(Context.KEYGUARD_SERVICE)).setinRestrictedInputMode(true);
		c.windowFocusChanged(false);
		c.windowFocusChanged(true);
		assertEquals(asList(UI + "onPause()", UI + "onWindowFocusChanged(false)",
			UI + "onWindowFocusChanged(true)"), log());
		a.sendBroadcast(new Intent(Intent.ACTION_USER_PRESENT));
		idle();
		assertEquals(asList(UI + "onResume()"), log());
	}

	@Test
	public void activityBuilderStartsFromAnyThread() throws Exception
	{
		NativeActivitySmap a = launch();
		Thread t = new Thread(() -> ActivityBuilder.create(a, WelcomeActivity.class));
		t.start();
		t.join(5000);
		idle();
		Intent started = shadowOf(a).getNextStartedActivity();
		assertEquals(WelcomeActivity.class.getName(), started.getComponent().getClassName());
	}
}
