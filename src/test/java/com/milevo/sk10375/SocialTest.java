/*
 * Robolectric tests for the social wrappers: a Facebook session backed by test hooks on Session, a
 * Twitter OAuth sign-in against a local OAuthServer, LINE message intents, and QQ and WeChat
 * shares. Most checks depend on whether a target package is installed, which the tests switch on
 * through the shadow package manager. Asynchronous results arrive only when the main looper is
 * idled, so the tests idle after each request before reading status. Static capture fields on
 * Tencent and WXAPIFactory are reset before each test because they outlive it.
 */
package com.milevo.sk10375;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Looper;
import com.facebook.Session;
import com.milevo.sk10375.tencent.QQAccess;
import com.milevo.sk10375.tencent.WeiXinAccess;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.tauth.Tencent;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.URLEncoder;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import servers.OAuthServer;

@RunWith(RobolectricTestRunner.class)
public class SocialTest
{
	ActivityController<NativeActivitySmap> controller;
	NativeActivitySmap activity;

	@Before
	public void setUp()
	{
		controller = Robolectric.buildActivity(NativeActivitySmap.class).setup();
		activity = controller.get();
		// These static fields keep the last share across tests; resetting them makes the later
		// null checks mean "nothing sent in this test".
		Tencent.lastShareIntent = null;
		WXAPIFactory.lastSentIntent = null;
	}

	void idle()
	{
		// Runs the tasks queued on the main looper; Facebook callbacks and the Twitter redirect
		// take effect only after this.
		shadowOf(Looper.getMainLooper()).idle();
	}

	Intent nextStartedActivity()
	{
		// Takes the next recorded startActivity intent off the queue, or null when there is none.
		return shadowOf(activity).getNextStartedActivity();
	}

	void installPackage(String packageName)
	{
		PackageInfo packageInfo = new PackageInfo();
		packageInfo.packageName = packageName;
		// Registering the PackageInfo makes the package count as installed for isAppInstalled and
		// isMessengerEnable.
		shadowOf(activity.getPackageManager()).installPackage(packageInfo);
	}

	@Test
	public void facebookSessionFeedFriendsMeAndMessenger()
	{
		// Test account "me1" with friends f1 and f2; the login-failure test passes false for the
		// last argument.
		Session.setTestAccount("me1", Arrays.asList("f1", "f2"), true);
		FacebookAccess facebook = new FacebookAccess();
		facebook.OpenSession(activity);
		idle();
		assertEquals(FacebookAccess.STATE_SUCCESS, facebook.GetStatus());
		assertTrue(facebook.IsOpenSession());
		facebook.FeedMe("msg", "nm", "cap", "desc", "pic", "lnk");
		idle();
		assertEquals(FacebookAccess.STATE_SUCCESS, facebook.GetStatus());
		// The posted feed map carries the first FeedMe argument as "message" and the last as
		// "link".
		assertEquals("msg", Session.getPostedFeed().get(0).get("message"));
		assertEquals("lnk", Session.getPostedFeed().get(0).get("link"));
		facebook.UpdateFriendList();
		facebook.UpdateMe();
		// A single idle delivers both queued requests.
		idle();
		assertArrayEquals(new String[] {"f1", "f2"}, facebook.GetFriendList());
		assertEquals("me1", facebook.GetMyId());

		assertFalse(facebook.isMessengerEnable());
		facebook.sendMessage("T", "M");
		assertNull(nextStartedActivity());
		installPackage("com.facebook.orca");
		assertTrue(facebook.isMessengerEnable());
		facebook.sendMessage("T", "M");
		Intent intent = nextStartedActivity();
		assertEquals("com.facebook.orca", intent.getPackage());
		assertEquals("T", intent.getStringExtra(Intent.EXTRA_TITLE));
		assertEquals("M", intent.getStringExtra(Intent.EXTRA_TEXT));

		facebook.CloseSession();
		assertFalse(facebook.IsOpenSession());
		facebook.UpdateFriendList();
		idle();
		// With the session closed the update ends in STATE_ERROR, yet the earlier two friends are
		// kept.
		assertEquals(FacebookAccess.STATE_ERROR, facebook.GetStatus());
		assertEquals(2, facebook.GetFriendList().length);
	}

	@Test
	public void facebookLoginFailsWithoutAccountOrPublishPermission()
	{
		// Covers both a missing account and an account created with the flag false; each must fail
		// the same way.
		for (String accountId : new String[] {null, "me1"})
		{
			Session.setTestAccount(accountId, null, false);
			FacebookAccess facebook = new FacebookAccess();
			facebook.OpenSession(activity);
			// Status stays STATE_GET until the looper runs the login result.
			assertEquals(FacebookAccess.STATE_GET, facebook.GetStatus());
			idle();
			assertEquals(FacebookAccess.STATE_ERROR, facebook.GetStatus());
			assertFalse(facebook.IsOpenSession());
			facebook.FeedMe("m", "n", "c", "d", "p", "l");
			idle();
			assertEquals(FacebookAccess.STATE_ERROR, facebook.GetStatus());
			assertTrue(Session.getPostedFeed().isEmpty());
		}
	}

	// twitter4j's own configuration points its OAuth endpoints at this machine before it is first read
	static final OAuthServer OAUTH_SERVER = startOAuthServer();

	/**
	 * Runs once while the class loads; the endpoint properties are set before twitter4j reads its
	 * configuration, and the IOException is wrapped because a static initializer cannot throw a
	 * checked exception.
	 */
	static OAuthServer startOAuthServer()
	{
		try
		{
			OAuthServer server = new OAuthServer();
			System.setProperty("twitter4j.oauth.requestTokenURL", server.url(OAuthServer.REQUEST_TOKEN_PATH));
			System.setProperty("twitter4j.oauth.authorizationURL", server.url("/oauth/authorize"));
			System.setProperty("twitter4j.oauth.accessTokenURL", server.url(OAuthServer.ACCESS_TOKEN_PATH));
			return server;
		}
		catch (IOException exception)
		{
			throw new UncheckedIOException(exception);
		}
	}

	@AfterClass
	public static void stopOAuthServer()
	{
		// One server serves every test in the class and is closed after the last one.
		OAUTH_SERVER.close();
	}

	/** Signs in from loginTwitter and delivers the callback with these extra parameters; answers the request token. */
	String twitterSignIn(String callbackParams) throws Exception
	{
		// Makes AsyncTask work run inline on the calling thread.
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		activity.loginTwitter();
		Intent intent = null;
		// Up to 200 passes of 25 ms, about 5 s, idling each time so the browser intent can be
		// posted.
		for (int tries = 0; intent == null && tries < 200; tries++)
		{
			Thread.sleep(25);
			idle();
			intent = nextStartedActivity();
		}
		assertEquals(Intent.ACTION_VIEW, intent.getAction());
		assertTrue(intent.getDataString(), intent.getDataString().startsWith(OAUTH_SERVER.url("/oauth/authorize?oauth_token=")));
		String token = intent.getData().getQueryParameter("oauth_token");
		controller.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("smap://twitter?oauth_token=" + token + callbackParams)));
		idle();
		return token;
	}

	@Test
	public void twitterVerifierBecomesAccessToken() throws Exception
	{
		List<String> before = OAUTH_SERVER.accessTokens();
		String token = twitterSignIn("&oauth_verifier=v1");
		// The server's token list grows across tests, so only its size and last entry are
		// compared.
		List<String> after = OAUTH_SERVER.accessTokens();
		assertEquals(before.size() + 1, after.size());
		// The server forms each access token as request token plus "-" plus verifier, for example
		// "t" and "v1" give "t-v1".
		assertEquals(token + "-v1", after.get(after.size() - 1));
	}

	@Test
	public void twitterWithoutVerifierGivesNone() throws Exception
	{
		List<String> before = OAUTH_SERVER.accessTokens();
		twitterSignIn("&denied=x");
		// Without a verifier no access token is requested, so the list stays as it was.
		assertEquals(before, OAUTH_SERVER.accessTokens());
	}

	void setLanguage(int language)
	{
		// langtype in these preferences picks the download-link line; commit writes synchronously,
		// so the next SendMessage sees it.
		activity.getSharedPreferences("onebuild.pref.key", 0).edit().putInt("langtype", language).commit();
	}

	void assertLine(String text) throws Exception
	{
		Intent intent = nextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, intent.getAction());
		// URLEncoder turns spaces into '+' and '&' into %26, so "a&b c" is expected as "a%26b+c".
		assertEquals("line://msg/text/" + URLEncoder.encode(text, "UTF-8"), intent.getDataString());
	}

	static final String DOWNLOAD_LINK = "http://www.gameportal.example/gameDetail.nhn?gameNo=10375";

	@Test
	public void lineSendsEncodedMessage() throws Exception
	{
		LineAccess line = new LineAccess(activity);
		assertFalse(line.isAppInstalled());
		installPackage("jp.naver.line.android");
		assertTrue(line.isAppInstalled());
		setLanguage(0);
		// Prefix, title and message are joined as "Hi a&b c", then language 0 adds the Korean
		// download line.
		line.SendMessage("line://msg/text/", "Hi ", "a&b c");
		assertLine("Hi a&b c\n다운로드 링크:" + DOWNLOAD_LINK);
	}

	@Test
	public void lineDownloadLinkFollowsLanguage() throws Exception
	{
		LineAccess line = new LineAccess(activity);
		// Language 2 adds a Chinese-labelled download line, and language 1 adds none.
		setLanguage(2);
		line.SendMessage("line://msg/text/", "T", "M");
		assertLine("TM\n下載連結:" + DOWNLOAD_LINK);
		setLanguage(1);
		line.SendMessage("line://msg/text/", "T", "M");
		assertLine("TM");
		// -1 falls back to the default locale; it is restored in finally so later tests keep their
		// own locale.
		setLanguage(-1);
		Locale previousLocale = Locale.getDefault();
		Locale.setDefault(Locale.KOREA);
		try
		{
			line.SendMessage("line://msg/text/", "T", "M");
		}
		finally
		{
			Locale.setDefault(previousLocale);
		}
		assertLine("TM\n다운로드 링크:" + DOWNLOAD_LINK);
	}

	@Test
	public void tencentShares()
	{
		// Neither app is installed yet, so both shares must send nothing and start no activity.
		QQAccess qqAccess = new QQAccess(activity);
		qqAccess.share("M", "T");
		assertNull(Tencent.lastShareIntent);
		WeiXinAccess weiXinAccess = new WeiXinAccess(activity);
		assertFalse(weiXinAccess.isAppInstalled());
		weiXinAccess.sendToWX("M", "T");
		assertNull(WXAPIFactory.lastSentIntent);
		assertNull(nextStartedActivity());

		installPackage("com.tencent.mobileqq");
		qqAccess.share("M", "T");
		Intent intent = nextStartedActivity();
		assertEquals("com.tencent.mobileqq", intent.getPackage());
		assertEquals("T", intent.getStringExtra("title"));
		assertEquals("M", intent.getStringExtra("summary"));
		assertEquals("http://game.example/gameDetail.nhn?gameNo=10375", intent.getStringExtra("targetUrl"));

		installPackage("com.tencent.mm");
		assertTrue(weiXinAccess.isAppInstalled());
		weiXinAccess.sendToWX("M", "T");
		intent = nextStartedActivity();
		assertEquals("com.tencent.mm", intent.getPackage());
		assertEquals("T", intent.getStringExtra("title"));
		assertEquals("M", intent.getStringExtra("description"));
		assertEquals("http://game.example/gameDetail.nhn?gameNo=10375", intent.getStringExtra("webpageUrl"));
		// A PNG file begins with a byte followed by the ASCII letters "PNG", so bytes 1 to 3
		// confirm the thumbnail is PNG data.
		byte[] png = intent.getByteArrayExtra("thumbData");
		assertEquals("PNG", new String(png, 1, 3));
	}
}
