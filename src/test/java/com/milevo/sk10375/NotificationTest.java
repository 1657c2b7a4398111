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
	static final String REG = "com.google.android.c2dm.intent.REGISTRATION";
	ActivityController<NativeActivitySmap> c;
	NativeActivitySmap a;
	ShadowNotificationManager nm;

	@Before
	public void setUp()
	{
		LocalNotificationService.m_List.clear();
		LocalNotificationService.m_tcInstance = null;
		c = Robolectric.buildActivity(NativeActivitySmap.class).setup();
		a = c.get();
		nm = shadowOf(RuntimeEnvironment.getApplication().getSystemService(NotificationManager.class));
		shadowOf(RuntimeEnvironment.getApplication()).clearStartedServices();
		EngineLog.clear();
	}

	/** Waits (at most 3 s) for the service's one-second poll to post the key. */
	Notification posted(int key) throws Exception
	{
		for (int i = 0; i < 60 && nm.getNotification(key) == null; i++)
			Thread.sleep(50);
		return nm.getNotification(key);
	}

	@Test
	public void localNotificationPostedWhenDue() throws Exception
	{
		LocalNotificationManager.StartNotification(a, 60000, "old", 7);
		LocalNotificationManager.StartNotification(a, 0, "hi", 7);
		Intent i = shadowOf(a).getNextStartedService();
		assertEquals(LocalNotificationService.class.getName(), i.getComponent().getClassName());
		ServiceController<LocalNotificationService> s = Robolectric.buildService(LocalNotificationService.class, i).create().startCommand(0, 1);
		Notification n = posted(7);
		assertEquals("hi", n.tickerText);
		File f = a.getFileStreamPath("se_ing00_pafu.ogg");
		assertEquals(f.getPath(), n.sound.toString());
		assertEquals(3913, f.length());
		stopped(s);
	}

	@Test
	public void cancelAndCancelAll() throws Exception
	{
		ServiceController<LocalNotificationService> s = Robolectric.buildService(LocalNotificationService.class).create();
		LocalNotificationManager.StartNotification(a, 0, "q", 9);
		LocalNotificationManager.CancelAllNotification(a);
		LocalNotificationManager.StartNotification(a, 0, "x", 3);
		LocalNotificationManager.StartNotification(a, 0, "y", 4);
		assertNull(shadowOf(a).getNextStartedService());
		LocalNotificationManager.CancelNotification(a, 3);
		s.startCommand(0, 1);
		assertEquals("y", posted(4).tickerText);
		stopped(s);
		assertNull(nm.getNotification(9));
		assertNull(nm.getNotification(3));
	}

	static void stopped(ServiceController<LocalNotificationService> s) throws Exception
	{
		for (int k = 0; k < 60 && !shadowOf(s.get()).isStoppedBySelf(); k++)
			Thread.sleep(50);
		assertTrue(shadowOf(s.get()).isStoppedBySelf());
	}

	void gcm(String action, String key, String value) throws Exception
	{
		Intent i = new Intent(action).putExtra(key, value);
		Method m = GCMBaseIntentService.class.getDeclaredMethod("onHandleIntent", Intent.class);
		m.setAccessible(true);
		m.invoke(Robolectric.buildService(GCMIntentService.class, i).create().get(), i);
	}

	@Test
	public void pushRegistersAndNotifies() throws Exception
	{
		PushNotificationanager.setSenderID("42");
		assertTrue(PushNotificationanager.create(a));
		Intent r = shadowOf(a).getNextStartedService();
		assertEquals("com.google.android.c2dm.intent.REGISTER", r.getAction());
		assertEquals("42", r.getStringExtra("sender"));
		gcm(REG, "registration_id", "R1");
		assertTrue(PushNotificationanager.create(a));
		assertNull(shadowOf(a).getNextStartedService());
		assertEquals("[GCMIntentService.callback_onRegistered(R1), PushNotificationanager.callback_EnableRegistrationID(R1)]", EngineLog.calls().toString());
		gcm("com.google.android.c2dm.intent.RECEIVE", "message", "hello");
		assertEquals("hello", nm.getNotification(2).tickerText);
		PushNotificationanager.destory(a);
	}

	@Test
	public void pushCallbacksSkippedWhilePaused() throws Exception
	{
		c.pause();
		EngineLog.clear();
		gcm(REG, "registration_id", "R2");
		gcm(REG, "unregistered", "x");
		gcm(REG, "error", "ACCOUNT_MISSING");
		gcm(REG, "error", "SERVICE_NOT_AVAILABLE");
		assertEquals("[]", EngineLog.calls().toString());
		c.resume();
		EngineLog.clear();
		gcm(REG, "registration_id", "R3");
		assertTrue(GCMRegistrar.isRegisteredOnServer(a));
		gcm(REG, "unregistered", "x");
		assertFalse(GCMRegistrar.isRegisteredOnServer(a));
		gcm(REG, "error", "ACCOUNT_MISSING");
		gcm(REG, "error", "SERVICE_NOT_AVAILABLE");
		assertEquals("[GCMIntentService.callback_onRegistered(R3), GCMIntentService.callback_onUnregistered(R3),"
				+ " GCMIntentService.callback_onError(ACCOUNT_MISSING), GCMIntentService.callback_onError(SERVICE_NOT_AVAILABLE)]",
				EngineLog.calls().toString());
		PushNotificationanager.setSenderID(null);
		assertFalse(PushNotificationanager.create(a));
	}
}
