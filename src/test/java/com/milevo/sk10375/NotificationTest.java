/*
 * Robolectric tests that drive local and push notifications through a built NativeActivitySmap and
 * check the results on the shadow NotificationManager, in the shadow's record of started services
 * and in the engine calls kept by EngineLog. setUp resets the static state of
 * LocalNotificationService, the started-service queue and the log, so that each test starts empty.
 * The local tests start the service by hand and then poll in short sleeps until a notification
 * appears or the service stops itself. The push tests deliver each GCM intent by calling the base
 * class's protected onHandleIntent directly on a freshly created GCMIntentService.
 */
package com.milevo.sk10375;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import com.google.android.gcm.GCMBaseIntentService;
import com.google.android.gcm.GCMRegistrar;
import java.io.File;
import java.lang.reflect.Method;
import nativeengine.EngineLog;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowNotificationManager;

@RunWith(RobolectricTestRunner.class)
public class NotificationTest
{
	/**
	 * Action shared by every registration result; the extra put on it (registration_id,
	 * unregistered or error) decides which engine callback the tests expect.
	 */
	static final String REGISTRATION_ACTION = "com.google.android.c2dm.intent.REGISTRATION";
	ActivityController<NativeActivitySmap> activityController;
	NativeActivitySmap activity;
	ShadowNotificationManager shadowNotificationManager;

	@Before
	public void setUp()
	{
		// Both fields are static, so entries still pending and the service instance from an
		// earlier test would otherwise carry over into this one.
		LocalNotificationService.m_List.clear();
		LocalNotificationService.m_tcInstance = null;
		activityController = Robolectric.buildActivity(NativeActivitySmap.class).setup();
		activity = activityController.get();
		shadowNotificationManager = shadowOf(RuntimeEnvironment.getApplication().getSystemService(NotificationManager.class));
		// Clears the queue so getNextStartedService sees only services started by this test;
		// cancelAndCancelAll relies on it returning null.
		shadowOf(RuntimeEnvironment.getApplication()).clearStartedServices();
		// Cleared after the activity is set up, so the asserted call lists hold only what the test
		// itself caused.
		EngineLog.clear();
	}

	/** Waits (at most 3 s) for the service's one-second poll to post the key. */
	Notification awaitPostedNotification(int key) throws Exception
	{
		// 60 tries of 50 ms give about 3 s; on timeout it returns null, so the caller fails with a
		// NullPointerException rather than an assertion message.
		for (int index = 0; index < 60 && shadowNotificationManager.getNotification(key) == null; index++)
		{
			Thread.sleep(50);
		}
		return shadowNotificationManager.getNotification(key);
	}

	@Test
	public void localNotificationPostedWhenDue() throws Exception
	{
		// Both calls use key 7: the test expects "hi" under that key and the service to stop
		// itself, so the one-minute "old" entry must not keep it running.
		LocalNotificationManager.StartNotification(activity, 60000, "old", 7);
		LocalNotificationManager.StartNotification(activity, 0, "hi", 7);
		// The shadow only records the start request, so the service is built and started by hand
		// from that same intent.
		Intent startedIntent = shadowOf(activity).getNextStartedService();
		assertEquals(LocalNotificationService.class.getName(), startedIntent.getComponent().getClassName());
		ServiceController<LocalNotificationService> serviceController = Robolectric.buildService(LocalNotificationService.class, startedIntent).create().startCommand(0, 1);
		Notification notification = awaitPostedNotification(7);
		assertEquals("hi", notification.tickerText);
		// The notification sound is a file in the app's private storage; its 3913 bytes match the
		// length SoundTest sees when it loads the asset of that name.
		File soundFile = activity.getFileStreamPath("se_ing00_pafu.ogg");
		assertEquals(soundFile.getPath(), notification.sound.toString());
		assertEquals(3913, soundFile.length());
		awaitStoppedBySelf(serviceController);
	}

	@Test
	public void cancelAndCancelAll() throws Exception
	{
		// The service is created before anything is scheduled; with that instance present, the
		// scheduling calls that follow are expected to start no service.
		ServiceController<LocalNotificationService> serviceController = Robolectric.buildService(LocalNotificationService.class).create();
		LocalNotificationManager.StartNotification(activity, 0, "q", 9);
		// Removes the pending key 9, so it is still absent once the service has stopped.
		LocalNotificationManager.CancelAllNotification(activity);
		LocalNotificationManager.StartNotification(activity, 0, "x", 3);
		LocalNotificationManager.StartNotification(activity, 0, "y", 4);
		assertNull(shadowOf(activity).getNextStartedService());
		// Key 3 is cancelled before the command runs, so of the two entries only key 4 is posted.
		LocalNotificationManager.CancelNotification(activity, 3);
		serviceController.startCommand(0, 1);
		assertEquals("y", awaitPostedNotification(4).tickerText);
		awaitStoppedBySelf(serviceController);
		assertNull(shadowNotificationManager.getNotification(9));
		assertNull(shadowNotificationManager.getNotification(3));
	}

	/**
	 * Same 3 s budget as awaitPostedNotification, but it asserts at the end instead of returning a
	 * value.
	 */
	static void awaitStoppedBySelf(ServiceController<LocalNotificationService> serviceController) throws Exception
	{
		for (int index = 0; index < 60 && !shadowOf(serviceController.get()).isStoppedBySelf(); index++)
		{
			Thread.sleep(50);
		}
		assertTrue(shadowOf(serviceController.get()).isStoppedBySelf());
	}

	/**
	 * onHandleIntent is protected in GCMBaseIntentService, hence the reflection; calling it
	 * directly handles the intent at once on the test thread, each time on a new service.
	 */
	void handleGcmIntent(String action, String key, String value) throws Exception
	{
		Intent intent = new Intent(action).putExtra(key, value);
		Method onHandleIntentMethod = GCMBaseIntentService.class.getDeclaredMethod("onHandleIntent", Intent.class);
		onHandleIntentMethod.setAccessible(true);
		onHandleIntentMethod.invoke(Robolectric.buildService(GCMIntentService.class, intent).create().get(), intent);
	}

	@Test
	public void pushRegistersAndNotifies() throws Exception
	{
		// The sender id travels as the "sender" extra of the REGISTER intent checked below.
		PushNotificationanager.setSenderID("42");
		assertTrue(PushNotificationanager.create(activity));
		Intent registerIntent = shadowOf(activity).getNextStartedService();
		assertEquals("com.google.android.c2dm.intent.REGISTER", registerIntent.getAction());
		assertEquals("42", registerIntent.getStringExtra("sender"));
		handleGcmIntent(REGISTRATION_ACTION, "registration_id", "R1");
		// Once R1 is stored, create still returns true but sends no second REGISTER request.
		assertTrue(PushNotificationanager.create(activity));
		assertNull(shadowOf(activity).getNextStartedService());
		assertEquals("[GCMIntentService.callback_onRegistered(R1), PushNotificationanager.callback_EnableRegistrationID(R1)]", EngineLog.calls().toString());
		handleGcmIntent("com.google.android.c2dm.intent.RECEIVE", "message", "hello");
		// The push message becomes the ticker text of the notification with id 2.
		assertEquals("hello", shadowNotificationManager.getNotification(2).tickerText);
		PushNotificationanager.destory(activity);
	}

	@Test
	public void pushCallbacksSkippedWhilePaused() throws Exception
	{
		// While paused, none of the four registration results below may reach the engine.
		activityController.pause();
		EngineLog.clear();
		handleGcmIntent(REGISTRATION_ACTION, "registration_id", "R2");
		handleGcmIntent(REGISTRATION_ACTION, "unregistered", "x");
		handleGcmIntent(REGISTRATION_ACTION, "error", "ACCOUNT_MISSING");
		handleGcmIntent(REGISTRATION_ACTION, "error", "SERVICE_NOT_AVAILABLE");
		assertEquals("[]", EngineLog.calls().toString());
		activityController.resume();
		EngineLog.clear();
		handleGcmIntent(REGISTRATION_ACTION, "registration_id", "R3");
		assertTrue(GCMRegistrar.isRegisteredOnServer(activity));
		handleGcmIntent(REGISTRATION_ACTION, "unregistered", "x");
		assertFalse(GCMRegistrar.isRegisteredOnServer(activity));
		handleGcmIntent(REGISTRATION_ACTION, "error", "ACCOUNT_MISSING");
		handleGcmIntent(REGISTRATION_ACTION, "error", "SERVICE_NOT_AVAILABLE");
		// onUnregistered reports R3, the id stored by the earlier registration, not the "x"
		// carried by the intent.
		assertEquals("[GCMIntentService.callback_onRegistered(R3), GCMIntentService.callback_onUnregistered(R3),"
			+ " GCMIntentService.callback_onError(ACCOUNT_MISSING), GCMIntentService.callback_onError(SERVICE_NOT_AVAILABLE)]",
			EngineLog.calls().toString());
		// With no sender id, create returns false.
		PushNotificationanager.setSenderID(null);
		assertFalse(PushNotificationanager.create(activity));
	}
}
