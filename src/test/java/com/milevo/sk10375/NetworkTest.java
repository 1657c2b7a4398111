/*
 * Robolectric tests of the engine's HTTP paths: AccessServerAndroid for API calls and
 * UrlAsyncLoader for downloads. Both run against a local GameServer whose reply echoes the
 * parameters, adds n x's for big=n and is gzipped for gzip=1. setUp launches the game activity,
 * makes async tasks run inline and empties EngineLog. heard drains the main looper and returns the
 * engine calls made since the last check. The tests read the callbacks in order: a start or
 * response call, then per-chunk data calls, then a finish, failure or error call, each carrying
 * the handle.
 */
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
public class NetworkTest
{
	private static final String HTTP_TASK = "HttpTask.native_callback_";
	private static final String ASYNC_LOADER_TASK = "AsyncLoaderTask.native_callback_";
	private NativeActivitySmap activity;
	private GameServer server;

	@Before
	public void setUp() throws Exception
	{
		activity = Robolectric.buildActivity(NativeActivitySmap.class).setup().get();
		server = new GameServer();
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		EngineLog.clear();
	}

	@After
	public void tearDown()
	{
		// Stops the server after each test.
		server.close();
	}

	/** Runs what the engine asked for to its end and returns what the engine heard. */
	private List<String> heard()
	{
		shadowOf(Looper.getMainLooper()).idle();
		List<String> calls = EngineLog.calls();
		EngineLog.clear();
		return calls;
	}

	private List<String> access(int handle, boolean post, String params)
	{
		// The machine name, handle and POST flag go to the constructor, while the URL and
		// parameters are the execute arguments.
		new AccessServerAndroid(activity, "machine-name", handle, post).execute(server.url("/api"), params);
		return heard();
	}

	private void noNetwork()
	{
		// Makes ConnectivityManager report no active network.
		shadowOf(activity.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
	}

	/** Sums the sizes the per-chunk callbacks reported (last argument) and counts them. */
	private static int[] sumAndCountChunks(List<String> calls, String prefix)
	{
		int[] sumCount = new int[2];
		for (String call : calls)
		{
			if (call.startsWith(prefix))
			{
				// Takes the digits between the last space and the closing parenthesis, for example
				// 11 from "accessing(5, bytes[1024]:..., 11)".
				sumCount[0] += Integer.parseInt(call.substring(call.lastIndexOf(' ') + 1, call.length() - 1));
				sumCount[1]++;
			}
		}
		return sumCount;
	}

	@Test
	public void getReachesServerAndEngineGetsBody()
	{
		List<String> calls = access(5, false, "id=7&name=a");
		assertEquals(3, calls.size());
		// 11 is the length of "id=7&name=a", which comes back as the body.
		assertEquals(HTTP_TASK + "accessStart(5, 200, 11)", calls.get(0));
		// The data call carries the whole 1024-byte buffer, of which 11 bytes are valid.
		assertTrue(calls.get(1), calls.get(1).startsWith(HTTP_TASK + "accessing(5, bytes[1024]:id=7&name=a"));
		assertTrue(calls.get(1), calls.get(1).endsWith(", 11)"));
		assertEquals(HTTP_TASK + "accessFinished(5, bytes[11]:id=7&name=a, 11)", calls.get(2));
	}

	@Test
	public void postSendsBodyAndGzipIsUnpackedInChunks()
	{
		String body = "gzip=1&big=3000";
		List<String> calls = access(5, true, body);
		// The 15 characters of parameters plus 3000 x's give 3015 bytes after unpacking.
		String expectedBody = body + "x".repeat(3000);
		assertTrue(calls.get(0), calls.get(0).startsWith(HTTP_TASK + "accessStart(5, 200, "));
		assertEquals(HTTP_TASK + "accessFinished(5, bytes[3015]:" + expectedBody + ", 3015)", calls.get(calls.size() - 1));
		int[] sumAndCount = sumAndCountChunks(calls, HTTP_TASK + "accessing(5, ");
		assertEquals(3015, sumAndCount[0]);
		assertTrue(sumAndCount[1] > 1);
		// Besides the chunks, there is exactly one start call and one finish call.
		assertEquals(sumAndCount[1] + 2, calls.size());
		// each chunk reaches the engine with its own bytes
		String chunkPrefix = HTTP_TASK + "accessing(5, bytes[1024]:";
		StringBuilder chunks = new StringBuilder();
		for (String call : calls)
		{
			if (call.startsWith(chunkPrefix))
			{
				// Keeps only the valid part of each 1024-byte buffer: as many characters as that
				// chunk reported.
				chunks.append(call, chunkPrefix.length(), chunkPrefix.length() + Integer.parseInt(call.substring(call.lastIndexOf(' ') + 1, call.length() - 1)));
			}
		}
		assertEquals(expectedBody, chunks.toString());
	}

	@Test
	public void failuresMapToTheirCodes()
	{
		// Each pair maps an HTTP status to an engine error code: 404 gives 3, 408 and 504 give 4,
		// and 500 gives 15.
		int[][] statusCode = {{404, 3}, {408, 4}, {504, 4}, {500, 15}};
		for (int[] statusAndCode : statusCode)
		{
			assertEquals(List.of(HTTP_TASK + "accessFailed(5, " + statusAndCode[1] + ")"),
				access(5, false, "status=" + statusAndCode[0]));
		}
		// Handle 0 gets no callbacks, whether the request succeeds or fails.
		assertEquals(List.of(), access(0, false, "a=1"));
		assertEquals(List.of(), access(0, false, "status=404"));
		noNetwork();
		// No network gives code 12, for POST as well.
		assertEquals(List.of(HTTP_TASK + "accessFailed(5, 12)"), access(5, true, "a=1"));
	}

	@Test
	public void cancelAndNewHandleReachTheRunningTask()
	{
		List<Runnable> held = new ArrayList<>();
		// Tasks are held in the list until they are run by hand.
		ShadowPausedAsyncTask.overrideExecutor(held::add);
		AccessServerAndroid accessTask = new AccessServerAndroid(activity, "machine-name", 5, false);
		accessTask.execute(server.url("/api"), "a=1");
		// Cancelled before it ran, the task reports code 2.
		assertTrue(accessTask.cancel(true));
		held.forEach(Runnable::run);
		assertEquals(List.of(HTTP_TASK + "accessFailed(5, 2)"), heard());

		held.clear();
		accessTask = new AccessServerAndroid(activity, "machine-name", 5, false);
		accessTask.execute(server.url("/api"), "a=1");
		// A handle set after execute, but before the task runs, is the one the callbacks use.
		accessTask.setNativeInstance(9);
		held.forEach(Runnable::run);
		// Index 2 is the finish call, after the start call and the single data chunk.
		assertEquals(HTTP_TASK + "accessFinished(9, bytes[3]:a=1, 3)", heard().get(2));
	}

	@Test
	public void loaderDownloadsTheBody()
	{
		// The constructor starts the download. 5008 is the 8 characters of big=5000 plus 5000 x's.
		new UrlAsyncLoader(activity, server.url("/file?big=5000"), 3);
		List<String> calls = heard();
		String body = "big=5000" + "x".repeat(5000);
		assertEquals(ASYNC_LOADER_TASK + "receiveResponse(3, 200, 5008)", calls.get(0));
		assertEquals(ASYNC_LOADER_TASK + "finish(3, bytes[5008]:" + body + ")", calls.get(calls.size() - 1));
		int[] sumAndCount = sumAndCountChunks(calls, ASYNC_LOADER_TASK + "receiveData(3, ");
		assertEquals(5008, sumAndCount[0]);
		assertTrue(sumAndCount[1] > 1);
		assertEquals(sumAndCount[1] + 2, calls.size());
	}

	@Test
	public void loaderGzipStatusAndNoNetwork()
	{
		new UrlAsyncLoader(activity, server.url("/file?gzip=1&big=10"), 3);
		List<String> calls = heard();
		assertTrue(calls.get(0), calls.get(0).startsWith(ASYNC_LOADER_TASK + "receiveResponse(3, 200, "));
		// The 13 characters of parameters plus 10 x's make 23 bytes, and for gzip the response
		// length is not asserted.
		assertEquals(ASYNC_LOADER_TASK + "finish(3, bytes[23]:gzip=1&big=10xxxxxxxxxx)", calls.get(calls.size() - 1));

		new UrlAsyncLoader(activity, server.url("/file?status=404"), 3);
		// An error status still reports the status, with length 0, and then a finish with no data.
		assertEquals(List.of(ASYNC_LOADER_TASK + "receiveResponse(3, 404, 0)", ASYNC_LOADER_TASK + "finish(3, null)"), heard());

		noNetwork();
		new UrlAsyncLoader(activity, server.url("/file"), 3);
		// No network reports error 3 before the finish.
		assertEquals(List.of(ASYNC_LOADER_TASK + "error(3, 3)", ASYNC_LOADER_TASK + "finish(3, null)"), heard());
	}
}
