/*
 * Robolectric tests of how NativeActivitySmap, through UIActivity, reports its life cycle, view
 * count, input and focus to the engine. EngineLog captures each engine call as a string, and
 * takeEngineCalls reads and empties it so each assertion sees only the calls made since the last
 * one. reset clears VolumeManager's initialized flag and the ServiceProvider singleton so that
 * every launch runs their setup again. idle drains the main looper so posted UI work has run
 * before anything is checked.
 */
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
	private static final String UI_ACTIVITY = "UIActivity.native_callback_";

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

	private static List<String> takeEngineCalls()
	{
		List<String> calls = EngineLog.calls();
		EngineLog.clear();
		return calls;
	}

	/**
	 * Builds a fully started activity and drops the start-up calls, so a test sees only the calls
	 * it causes.
	 */
	private static NativeActivitySmap launch()
	{
		NativeActivitySmap activity = Robolectric.buildActivity(NativeActivitySmap.class).setup().get();
		idle();
		EngineLog.clear();
		return activity;
	}

	@Test
	public void startTellsEngineAndPreparesServices() throws Exception
	{
		ActivityController<NativeActivitySmap> controller = Robolectric.buildActivity(NativeActivitySmap.class).create();
		// create alone is enough to initialize VolumeManager.
		assertTrue(VolumeManager.getInstance().isInitialized());
		NativeActivitySmap activity = controller.start().resume().visible().windowFocusChanged(true).get();
		idle();
		// The platform query falls between the engine's onCreate and onResume because
		// NativeActivitySmap.onCreate starts ServiceProvider after super.onCreate.
		assertEquals(asList(UI_ACTIVITY + "onCreate()", "ServiceProvider.native_get_publish_platform()",
			UI_ACTIVITY + "onResume()", UI_ACTIVITY + "onWindowFocusChanged(true)"), takeEngineCalls());
		assertNotNull(ReflectionHelpers.getField(ServiceProvider.getInstance(), "mHspProvider"));
		// The notification sound is copied from the assets into the app's files folder at its full
		// length.
		File sound = activity.getFileStreamPath("se_ing00_pafu.ogg");
		assertTrue(sound.exists());
		assertEquals(activity.getAssets().open("asset/sound/se/se_ing00_pafu.ogg").available(), sound.length());
	}

	@Test
	public void viewCountReachesEngineAndZeroFinishes() throws Exception
	{
		final NativeActivitySmap activity = launch();
		final View view = new View(activity);
		// Each AddView and ForceCountUp raises the engine's view count by one, and each RemoveView
		// and ForceCountDown lowers it by one.
		activity.AddView(view);
		activity.ForceCountUp();
		idle();
		assertNotNull(view.getParent());
		activity.RemoveView(view);
		idle();
		assertNull(view.getParent());
		assertFalse(activity.isFinishing());
		// from the engine's thread: a view added before the UI thread checks keeps the activity
		Thread engineThread = new Thread(() ->
		{
			activity.ForceCountDown();
			activity.AddView(new View(activity));
		});
		engineThread.start();
		// join waits up to five seconds. The UI thread checks the count only when idle runs, and
		// by then it is back at 1.
		engineThread.join(5000);
		idle();
		assertFalse(activity.isFinishing());
		activity.createView(7);
		// The count reaches 0 with nothing added back, so the activity finishes.
		activity.ForceCountDown();
		idle();
		assertEquals(asList(UI_ACTIVITY + "onViewCountChanged(1)", UI_ACTIVITY + "onViewCountChanged(2)",
			UI_ACTIVITY + "onViewCountChanged(1)", UI_ACTIVITY + "onViewCountChanged(0)", UI_ACTIVITY + "onViewCountChanged(1)",
			UI_ACTIVITY + "createView(7)", UI_ACTIVITY + "onViewCountChanged(0)"), takeEngineCalls());
		assertTrue(activity.isFinishing());
		// Finish's focus loss is no pause
		activity.onWindowFocusChanged(false);
		assertEquals(asList(UI_ACTIVITY + "onWindowFocusChanged(false)"), takeEngineCalls());
	}

	@Test
	public void finishRemoveAllAndDisable()
	{
		NativeActivitySmap activity = launch();
		View firstView = new View(activity);
		View secondView = new View(activity);
		activity.AddView(firstView);
		activity.AddView(secondView);
		idle();
		// RemoveViewAll detaches every view but does not finish the activity.
		activity.RemoveViewAll();
		idle();
		assertNull(firstView.getParent());
		assertNull(secondView.getParent());
		assertFalse(activity.isFinishing());
		// After this, none of the calls below reaches the engine, and Back is no longer consumed.
		activity.DisableNativeCallback();
		takeEngineCalls();
		activity.ForceCountUp();
		activity.createView(3);
		activity.onTouchEvent(touchDownEvent());
		assertFalse(activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
		activity.onWindowFocusChanged(false);
		activity.onWindowFocusChanged(true);
		idle();
		assertEquals(asList(), takeEngineCalls());
		// Finish still closes the activity while callbacks are disabled.
		activity.Finish();
		idle();
		assertTrue(activity.isFinishing());
	}

	private static MotionEvent touchDownEvent()
	{
		// Action 0 is ACTION_DOWN at (10, 20), which the engine receives as onTouchEvent(0, 10.0,
		// 20.0).
		return MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 20, 0);
	}

	@Test
	public void inputAndFocusForwarding()
	{
		ActivityController<NativeActivitySmap> controller = Robolectric.buildActivity(NativeActivitySmap.class).setup();
		NativeActivitySmap activity = controller.get();
		idle();
		takeEngineCalls();
		// With a view count of 0, the touch is consumed but not forwarded.
		assertTrue(activity.onTouchEvent(touchDownEvent()));
		assertEquals(asList(), takeEngineCalls());
		activity.ForceCountUp();
		takeEngineCalls();
		activity.onTouchEvent(touchDownEvent());
		assertEquals(asList(UI_ACTIVITY + "onTouchEvent(0, 10.0, 20.0)"), takeEngineCalls());

		for (int key : new int[] {KeyEvent.KEYCODE_VOLUME_UP, KeyEvent.KEYCODE_VOLUME_DOWN})
		{
			// Volume keys return false, so the system handles them.
			assertFalse(activity.onKeyDown(key, new KeyEvent(KeyEvent.ACTION_DOWN, key)));
		}
		assertTrue(activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
		// In the engine call, 4 is KEYCODE_BACK and 0 is ACTION_DOWN.
		assertEquals(asList(UI_ACTIVITY + "onKeyDown(4, 0)"), takeEngineCalls());

		// Losing focus pauses the engine before the focus call, and regaining focus resumes it
		// before the focus call.
		controller.windowFocusChanged(false);
		controller.windowFocusChanged(true);
		assertEquals(asList(UI_ACTIVITY + "onPause()", UI_ACTIVITY + "onWindowFocusChanged(false)",
			UI_ACTIVITY + "onResume()", UI_ACTIVITY + "onWindowFocusChanged(true)"), takeEngineCalls());

		// In restricted input mode, as on a lock screen, regaining focus does not resume the
		// engine; the user-present broadcast does.
		shadowOf((KeyguardManager) activity.getSystemService(Context.KEYGUARD_SERVICE)).setinRestrictedInputMode(true);
		controller.windowFocusChanged(false);
		controller.windowFocusChanged(true);
		assertEquals(asList(UI_ACTIVITY + "onPause()", UI_ACTIVITY + "onWindowFocusChanged(false)",
			UI_ACTIVITY + "onWindowFocusChanged(true)"), takeEngineCalls());
		activity.sendBroadcast(new Intent(Intent.ACTION_USER_PRESENT));
		idle();
		assertEquals(asList(UI_ACTIVITY + "onResume()"), takeEngineCalls());
		// behind another app, an unlock resumes nothing
		controller.pause().stop();
		takeEngineCalls();
		activity.sendBroadcast(new Intent(Intent.ACTION_USER_PRESENT));
		idle();
		assertEquals(asList(), takeEngineCalls());
	}

	@Test
	public void activityBuilderStartsFromAnyThread() throws Exception
	{
		NativeActivitySmap activity = launch();
		// ActivityBuilder is called off the main thread, and the start only shows up after the
		// main looper idles.
		Thread builderThread = new Thread(() -> ActivityBuilder.create(activity, WelcomeActivity.class));
		builderThread.start();
		builderThread.join(5000);
		idle();
		Intent started = shadowOf(activity).getNextStartedActivity();
		assertEquals(WelcomeActivity.class.getName(), started.getComponent().getClassName());
	}
}
