/*
 * Robolectric tests of the login flow on platform 0: ServiceProvider calls, WelcomeActivity's
 * choices and texts, the trackers and Google login. boot destroys the provider's state and
 * launches a new game activity, so each test begins with no member logged in. engine joins the
 * recorded engine calls into one line without their common prefix. welcomeStarted takes the
 * WelcomeActivity that a first login starts for a result. The tests check which calls reach the
 * engine, with which handles and in which order.
 */
package com.milevo.sk10375;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.*;
import android.app.*;
import android.content.Intent;
import android.widget.TextView;
import com.AdX.tag.AdXConnect;
import com.cynebex.hsp.auth.login.*;
import com.hangame.hsp.util.PreferenceUtil;
import com.milevo.sk10375.sprovider.ServiceProvider;
import com.milevo.sk10375.sprovider.login.*;
import com.milevo.sk10375.sprovider.platform.onebuild.OneBuildService;
import com.mobileapptracker.MobileAppTracker;
import com.toast.android.analytics.GameAnalytics;
import java.net.URLEncoder;
import nativeengine.EngineLog;
import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.*;

@RunWith(RobolectricTestRunner.class)
public class LoginTest
{
	public static NativeActivitySmap activity;

	/** Launches the game with a fresh ServiceProvider, which makes its platform service on platform 0. */
	public static void boot()
	{
		ServiceProvider.getInstance().onDestroy();
		activity = Robolectric.buildActivity(NativeActivitySmap.class).setup().get();
		EngineLog.clear();
	}

	ServiceProvider provider;

	@Before
	public void setUp()
	{
		boot();
		provider = ServiceProvider.getInstance();
	}

	String engine()
	{
		// For example, the calls login_success(11, u) and gameout_success(13) read as
		// "login_success(11, u) gameout_success(13)".
		return String.join(" ", EngineLog.calls()).replace("ServiceProvider.native_on_", "");
	}

	/** The platform's first login: the WelcomeActivity it started for a result. */
	Intent welcomeStarted()
	{
		// Pops the next activity started for a result, which must be WelcomeActivity.
		Intent welcomeIntent = shadowOf(activity).getNextStartedActivityForResult().intent;
		assertEquals(WelcomeActivity.class.getName(), welcomeIntent.getComponent().getClassName());
		return welcomeIntent;
	}

	@Test
	public void firstLoginChoiceReachesEngine()
	{
		// Language 1 gives the simplified Chinese texts.
		provider.setLang(1);
		provider.login(11);
		Intent welcomeIntent = welcomeStarted();
		WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class, welcomeIntent).setup().get();
		assertEquals("Google 登录", ((TextView) welcome.findViewById(R.id.g_btn_txt)).getText().toString());
		welcome.findViewById(R.id.g_btn).performClick();
		assertTrue(welcome.isFinishing());
		ShadowActivity shadowWelcome = shadowOf(welcome);
		assertEquals(1, shadowWelcome.getResultCode());
		// RESULT_OK is -1, not the 1 that onActivityResult waits for, so this first result is
		// ignored.
		shadowOf(activity).receiveResult(welcomeIntent, Activity.RESULT_OK, shadowWelcome.getResultIntent());
		assertEquals("", engine());
		// The real code 1 passes the choice on, and the Google choice logs the member in with
		// account type 2.
		shadowOf(activity).receiveResult(welcomeIntent, shadowWelcome.getResultCode(), shadowWelcome.getResultIntent());
		UserData userData = provider.getUserData();
		assertEquals(2, userData.getAccountType());
		assertEquals("login_success(11, " + userData + ")", engine());
	}

	@Test
	public void welcomeLanguagesGuestFacebookAndBack()
	{
		String[] texts = {
			"Google 로그인|Facebook 로그인|게스트 로그인|게스트로 로그인하시겠습니까?|예|아니요",
			"Google 登录|Facebook 登录|游客登录|确定以游客身份登录吗？|是|否",
			"Google 登入|Facebook 登入|訪客登入|確定以訪客身分登入嗎？|是|否" };
		// Languages 0, 1 and 2 select the Korean, simplified Chinese and traditional Chinese rows
		// of the array above.
		for (int lang = 0; lang < 3; lang++)
		{
			provider.setLang(lang);
			WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
			// Back must not close the welcome screen, which the check after the dialog confirms.
			welcome.onBackPressed();
			welcome.findViewById(R.id.guest_tv).performClick();
			AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
			String shown = "";
			for (int viewId : new int[] { R.id.g_btn_txt, R.id.fb_btn_txt, R.id.guest_tv })
			{
				shown += ((TextView) welcome.findViewById(viewId)).getText() + "|";
			}
			// -1 and -2 are DialogInterface.BUTTON_POSITIVE and BUTTON_NEGATIVE.
			assertEquals(texts[lang], shown + shadowOf(dialog).getMessage() + "|" + dialog.getButton(-1).getText() + "|"
				+ dialog.getButton(-2).getText());
			// The negative button closes the dialog and keeps the welcome screen open.
			dialog.getButton(-2).performClick();
			ShadowLooper.idleMainLooper();
			assertFalse(welcome.isFinishing() || dialog.isShowing());
			// Language 2 only checks the texts. Language 0 confirms a guest login, which answers
			// type 0, and language 1 picks Facebook, which answers type 1.
			if (lang == 2)
			{
				continue;
			}
			if (lang == 0)
			{
				welcome.findViewById(R.id.guest_tv).performClick();
				ShadowAlertDialog.getLatestAlertDialog().getButton(-1).performClick();
				ShadowLooper.idleMainLooper();
			}
			else
			{
				welcome.findViewById(R.id.fb_btn).performClick();
			}
			assertEquals(1, shadowOf(welcome).getResultCode());
			assertEquals(lang, shadowOf(welcome).getResultIntent().getIntExtra("type", -1));
		}
	}

	@Test
	public void serviceProviderCallsAndAnswersKeepHandles()
	{
		int failure = OneBuildService.FAILURE_CODE;
		// Before any login, every call fails at once with the handle it was given and
		// FAILURE_CODE. The mapping failure adds a third argument, 0.
		provider.logout(12, 1);
		provider.gameout(13);
		provider.mappingAccount(14, 2, true);
		provider.sendMessage("user", "hi", 16);
		assertEquals("logout_failed(12, " + failure + ") gameout_failed(13, " + failure + ") mappingaccount_failed(14, "
			+ failure + ", 0) sendmessage_failed(16, " + failure + ")", engine());
		EngineLog.clear();

		provider.login(11);
		welcomeStarted();
		// Choice 1 logs the member in with account type 1.
		provider.loginFirstAction(1);
		UserData firstLogin = provider.getUserData();
		assertEquals(1, firstLogin.getAccountType());
		provider.showTerms(15);
		provider.mappingAccount(14, 2, true);
		provider.sendMessage("user", "hi", 16);
		// After reloadData, the user data shows type 2, the type the mapping asked for, with the
		// same user id.
		provider.reloadData();
		UserData reloaded = provider.getUserData();
		assertEquals(2, reloaded.getAccountType());
		assertEquals(firstLogin.getUserId(), reloaded.getUserId());
		// After logout the member is still known, so the next login skips the welcome screen.
		provider.logout(12, 2);
		provider.login(17);
		assertNull(shadowOf(activity).getNextStartedActivityForResult());
		assertEquals(firstLogin.getUserId(), provider.getUserData().getUserId());
		provider.gameout(13);
		assertEquals("login_success(11, " + firstLogin + ") confirm_terms(15) mappingaccount_success(14) sendmessage_success(16)"
			+ " reload_success(" + reloaded + ") logout_success(12) login_success(17, " + provider.getUserData() + ")"
			+ " gameout_success(13)", engine());

		// the member is gone: the next login is a first login again
		provider.login(18);
		welcomeStarted();
	}

	@Test
	public void reLoginReloadAndMissionRules()
	{
		// Reload and reLogin do nothing before a login, and the failure reports the pending handle
		// 21. reLogin stays silent while logged in, but after logout it reports that handle, and
		// reload after logout is silent.
		provider.onReLogin();
		provider.reloadData();
		provider.login(21);
		provider.onReLogin();
		provider.onLoginFailed(1);
		provider.onReLogin();
		provider.login(21);
		provider.loginFirstAction(0);
		UserData userData = provider.getUserData();
		provider.onReLogin();
		provider.reloadData();
		provider.logout(22, 0);
		provider.onReLogin();
		provider.reloadData();
		// The promotion's handle goes only with the first mission completion; the next one carries
		// 0.
		provider.launchToastPromotion(23);
		provider.onMissionComplete("m");
		provider.onMissionComplete("n");
		assertEquals("login_failed(21, 1) login_success(21, " + userData + ") reload_success(" + userData + ") logout_success(22)"
			+ " reLogin(21) mission_complete(23, m) mission_complete(0, n)", engine());
	}

	@Test
	public void tracesReachTrackers()
	{
		// Each tracker keeps a static event list, which is cleared so only this test's events are
		// compared.
		GameAnalytics.events.clear();
		AdXConnect.events.clear();
		MobileAppTracker.events.clear();
		// Level and money traces go to GameAnalytics, setNewUser to AdXConnect and
		// tutorialComplete to MobileAppTracker, as the joined lists show.
		provider.traceLevelUp(5);
		provider.traceMoneyAcquisition("gold", "quest", 10, 3);
		provider.traceMoneyConsumption("gem", "shop", 2, 4);
		provider.setNewUser();
		provider.tutorialComplete();
		assertEquals("[levelUp 5, moneyAcquisition gold,quest,10,3, moneyConsumption gem,shop,2,4][Signup,,][Tutorial Complete]",
			"" + GameAnalytics.events + AdXConnect.events + MobileAppTracker.events);
	}

	@Test
	public void googleLoginResults() throws Exception
	{
		// Async tasks run inline on the calling thread.
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		LoginUtil.lastTokenLoginUrl = null;
		GoogleLoginActivity googleLogin = Robolectric.buildActivity(GoogleLoginActivity.class).setup().get();
		assertTrue(googleLogin.isFinishing());
		// With no Google account, the activity finishes with result code 300.
		assertEquals(300, shadowOf(googleLogin).getResultCode());
		ShadowAccountManager accountManager = shadowOf(AccountManager.get(activity));
		accountManager.addAccount(new Account("user@example.com", "com.google"));
		googleLogin = Robolectric.buildActivity(GoogleLoginActivity.class).setup().get();
		assertTrue(googleLogin.isFinishing());
		assertEquals(100, shadowOf(googleLogin).getResultCode());
		// A successful login stores the token under this key and builds the token-login URL with
		// the token URL-encoded.
		String token = PreferenceUtil.getPreferences().getString("silos.login.google.accesstoken", null);
		assertEquals("http://localhost:8080/tokenLogin.nhn?agreeYn=N&returnType=JSON&snsCd=google&clientId=com.milevo.sk10375"
			+ "&snsClientId=google@localhost&snsToken=" + URLEncoder.encode(token, "UTF-8"), LoginUtil.lastTokenLoginUrl);
		accountManager.removeAllAccounts();
		googleLogin = Robolectric.buildActivity(GoogleLoginActivity.class).setup().get();
		assertTrue(googleLogin.isFinishing());
		// With the account removed again, the result is 200, not the 300 of the first run.
		assertEquals(200, shadowOf(googleLogin).getResultCode());
	}
}
