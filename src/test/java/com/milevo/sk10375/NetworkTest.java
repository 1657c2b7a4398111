package com.milevo.sk10375;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.net.ConnectivityManager;
import android.os.Looper;
import java.util.ArrayList;
import java.util.List;
import nativeengine.EngineLog;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import servers.GameServer;

@RunWith(RobolectricTestRunner.class)
public class NetworkTest {
	private static final String H = "HttpTask.native_callback_", L = "AsyncLoaderTask.native_callback_";
	private NativeActivitySmap act;
	private GameServer server;

	@Before
	public void setUp() throws Exception {
		act = Robolectric.buildActivity(NativeActivitySmap.class).setup().get();
		server = new GameServer();
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		EngineLog.clear();
	}

	@After
	public void tearDown() {
		server.close();
	}

	/** Runs what the engine asked for to its end and returns what the engine heard. */
	private List<String> heard() {
		shadowOf(Looper.getMainLooper()).idle();
		List<String> calls = EngineLog.calls();
		EngineLog.clear();
		return calls;
	}

	private List<String> access(int handle, boolean post, String params) {
		new AccessServerAndroid(act, "machine-name", handle, post).execute(server.url("/api"), params);
		return heard();
	}

	private void noNetwork() {
		shadowOf(act.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
	}

	/** Sums the sizes the per-chunk callbacks reported (last argument) and counts them. */
	private static int[] chunks(List<String> calls, String prefix) {
		int[] sumCount = new int[2];
		for (String c : calls)
			if (c.startsWith(prefix)) {
				sumCount[0] += Integer.parseInt(c.substring(c.lastIndexOf(' ') + 1, c.length() - 1));
				sumCount[1]++;
			}
		return sumCount;
	}

	@Test
	public void getReachesServerAndEngineGetsBody() {
		List<String> c = access(5, false, "id=7&name=a");
		assertEquals(3, c.size());
		assertEquals(H + "accessStart(5, 200, 11)", c.get(0));
		assertTrue(c.get(1), c.get(1).startsWith(H + "accessing(5, bytes[1024]:id=7&name=a"));
		assertTrue(c.get(1), c.get(1).endsWith(", 11)"));
		assertEquals(H + "accessFinished(5, bytes[11]:id=7&name=a, 11)", c.get(2));
	}

	@Test
	public void postSendsBodyAndGzipIsUnpackedInChunks() {
		String body = "gzip=1&big=3000";
		List<String> c = access(5, true, body);
		String want = body + "x".repeat(3000);
		assertTrue(c.get(0), c.get(0).startsWith(H + "accessStart(5, 200, "));
		assertEquals(H + "accessFinished(5, bytes[3015]:" + want + ", 3015)", c.get(c.size() - 1));
		int[] sc = chunks(c, H + "accessing(5, ");
		assertEquals(3015, sc[0]);
		assertTrue(sc[1] > 1);
		assertEquals(sc[1] + 2, c.size());
	}

	@Test
	public void failuresMapToTheirCodes() {
		int[][] statusCode = {{404, 3}, {408, 4}, {504, 4}, {500, 15}};
		for (int[] sc : statusCode)
			assertEquals(List.of(H + "accessFailed(5, " + sc[1] + ")"),
					access(5, false, "status=" + sc[0]));
		assertEquals(List.of(), access(0, false, "a=1"));
		assertEquals(List.of(), access(0, false, "status=404"));
		noNetwork();
		assertEquals(List.of(H + "accessFailed(5, 12)"), access(5, true, "a=1"));
	}

	@Test
	public void cancelAndNewHandleReachTheRunningTask() {
		List<Runnable> held = new ArrayList<>();
		ShadowPausedAsyncTask.overrideExecutor(held::add);
		AccessServerAndroid a = new AccessServerAndroid(act, "machine-name", 5, false);
		a.execute(server.url("/api"), "a=1");
		assertTrue(a.cancel(true));
		held.forEach(Runnable::run);
		assertEquals(List.of(H + "accessFailed(5, 2)"), heard());

		held.clear();
		a = new AccessServerAndroid(act, "machine-name", 5, false);
		a.execute(server.url("/api"), "a=1");
		a.setNativeInstance(9);
		held.forEach(Runnable::run);
		assertEquals(H + "accessFinished(9, bytes[3]:a=1, 3)", heard().get(2));
	}

	@Test
	public void loaderDownloadsTheBody() {
		new UrlAsyncLoader(act, server.url("/file?big=5000"), 3);
		List<String> c = heard();
		String body = "big=5000" + "x".repeat(5000);
		assertEquals(L + "receiveResponse(3, 200, 5008)", c.get(0));
		assertEquals(L + "finish(3, bytes[5008]:" + body + ")", c.get(c.size() - 1));
		int[] sc = chunks(c, L + "receiveData(3, ");
		assertEquals(5008, sc[0]);
		assertTrue(sc[1] > 1);
		assertEquals(sc[1] + 2, c.size());
	}

	@Test
	public void loaderGzipStatusAndNoNetwork() {
		new UrlAsyncLoader(act, server.url("/file?gzip=1&big=10"), 3);
		List<String> c = heard();
		assertTrue(c.get(0), c.get(0).startsWith(L + "receiveResponse(3, 200, "));
		assertEquals(L + "finish(3, bytes[23]:gzip=1&big=10xxxxxxxxxx)", c.get(c.size() - 1));

		new UrlAsyncLoader(act, server.url("/file?status=404"), 3);
		assertEquals(List.of(L + "receiveResponse(3, 404, 0)", L + "finish(3, null)"), heard());

		noNetwork();
		new UrlAsyncLoader(act, server.url("/file"), 3);
		assertEquals(List.of(L + "error(3, 3)", L + "finish(3, null)"), heard());
	}
}
