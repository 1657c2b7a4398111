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
import com.mobileapptracker.MobileAppTracker;
import com.toast.android.analytics.GameAnalytics;
import java.net.URLEncoder;
import java.util.*;
import nativeengine.EngineLog;
import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.*;

@RunWith(RobolectricTestRunner.class)
public class LoginTest {
	/** Platform service double: records each call and the listener it was given. */
	public static class Spy extends PYQHSPService {
		public final List<String> c = new ArrayList<>();
		public final List<Object> l = new ArrayList<>();
		void r(Object x, Object... a) { l.add(x); c.add(Arrays.toString(a)); }
		public void login(ILoginListener x) { r(x, "login"); }
		public void logout(ILogoutListener x, int t) { r(x, "logout", t); }
		public void gameout(IGameoutListener x) { r(x, "gameout"); }
		public void showTerms(IShowTermsListener x) { r(x, "terms"); }
		public void mappingAccount(IMappingAccountListener x, int t, boolean o) { r(x, "mapping", t, o); }
		public void sendMessage(String u, String m, ISendMessageListener x) { r(x, "send", u, m); }
		public void reloadData(IReloadDataListener x) { r(x, "reload"); }
		public void laungchToastPromotion(IOnMissionComplete x) { r(x, "toast"); }
		public void loginFirstAction(int t) { r(null, "first", t); }
		public void purchase(String p, IPaymentListener x) { r(x, "purchase", p); }
		public void autoItemDelivery(IPaymentListener x) { r(x, "delivery"); }
		public void finishItemDelivery() { r(null, "finish"); }
	}

	public static NativeActivitySmap act;
	public static Spy spy;

	/** Launches the game with a fresh ServiceProvider and puts the Spy in as its platform service. */
	public static void boot() throws Exception {
		ServiceProvider.getInstance().onDestroy();
		act = Robolectric.buildActivity(NativeActivitySmap.class).setup().get();
		java.lang.reflect.Field f = ServiceProvider.class.getDeclaredField("mHspProvider");
		f.setAccessible(true);
		f.set(ServiceProvider.getInstance(), spy = new Spy());
		EngineLog.clear();
	}

	ServiceProvider p;
	UserData u = new UserData("id", "o", "push", "nick", "url", false, 2);

	@Before
	public void setUp() throws Exception {
		boot();
		p = ServiceProvider.getInstance();
	}

	String engine() {
		return String.join(" ", EngineLog.calls()).replace("ServiceProvider.native_on_", "");
	}

	@Test
	public void welcomeChoiceReachesLoginFirstAction() {
		p.setLang(1);
		Intent i = new Intent(act, WelcomeActivity.class);
		act.startActivityForResult(i, 5);
		WelcomeActivity w = Robolectric.buildActivity(WelcomeActivity.class, i).setup().get();
		assertEquals("Google 登录", ((TextView) w.findViewById(R.id.g_btn_txt)).getText().toString());
		w.findViewById(R.id.g_btn).performClick();
		assertTrue(w.isFinishing());
		ShadowActivity s = shadowOf(w);
		assertEquals(1, s.getResultCode());
		shadowOf(act).receiveResult(i, Activity.RESULT_OK, s.getResultIntent());
		shadowOf(act).receiveResult(i, s.getResultCode(), s.getResultIntent());
		assertEquals(List.of("[first, 2]"), spy.c);
	}

	@Test
	public void welcomeLanguagesGuestFacebookAndBack() {
		String[] t = { "Google 로그인|Facebook 로그인|게스트 로그인|게스트로 로그인하시겠습니까?|예|아니요",
				"Google 登录|Facebook 登录|游客登录|确定以游客身份登录吗？|是|否",
				"Google 登入|Facebook 登入|訪客登入|確定以訪客身分登入嗎？|是|否" };
		for (int lang = 0; lang < 3; lang++) {
			p.setLang(lang);
			WelcomeActivity w = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
			w.onBackPressed();
			w.findViewById(R.id.guest_tv).performClick();
			AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
			String got = "";
			for (int id : new int[] { R.id.g_btn_txt, R.id.fb_btn_txt, R.id.guest_tv })
				got += ((TextView) w.findViewById(id)).getText() + "|";
			assertEquals(t[lang], got + shadowOf(d).getMessage() + "|" + d.getButton(-1).getText() + "|"
					+ d.getButton(-2).getText());
			d.getButton(-2).performClick();
			ShadowLooper.idleMainLooper();
			assertFalse(w.isFinishing() || d.isShowing());
			if (lang == 2) continue;
			if (lang == 0) {
				w.findViewById(R.id.guest_tv).performClick();
				ShadowAlertDialog.getLatestAlertDialog().getButton(-1).performClick();
				ShadowLooper.idleMainLooper();
			} else w.findViewById(R.id.fb_btn).performClick();
			assertEquals(1, shadowOf(w).getResultCode());
			assertEquals(lang, shadowOf(w).getResultIntent().getIntExtra("type", -1));
		}
	}

	@Test
	public void serviceProviderCallsAndAnswersKeepHandles() {
		p.login(11); p.onLoginSuccess(u); p.onLoginFailed(7);
		p.logout(12, 1); p.onLogoutSuccess(); p.onLogoutFailed(8);
		p.gameout(13); p.onGameoutSuccess(); p.onGameoutFailed(9);
		p.mappingAccount(14, 2, true); p.onMappingAccountSuccess(); p.onMappingAccountFailed(3, 99L);
		p.showTerms(15); p.onConfirmTerms();
		p.sendMessage("u", "hi", 16); p.onSendMessageSuccess(); p.onSendMessageFailed(4);
		assertEquals("[[login], [logout, 1], [gameout], [mapping, 2, true], [terms], [send, u, hi]]", spy.c.toString());
		assertEquals(Collections.nCopies(6, p), spy.l);
		assertEquals("login_success(11, " + u + ") login_failed(11, 7) logout_success(12) logout_failed(12, 8)"
				+ " gameout_success(13) gameout_failed(13, 9) mappingaccount_success(14) mappingaccount_failed(14, 3, 99)"
				+ " confirm_terms(15) sendmessage_success(16) sendmessage_failed(16, 4)", engine());
	}

	@Test
	public void reLoginReloadAndMissionRules() {
		p.onReLogin();
		p.reloadData();
		p.login(21); p.onReLogin();
		p.onLoginFailed(1); p.onReLogin();
		p.login(21); p.onLoginSuccess(u); p.onReLogin();
		p.reloadData(); p.onReloadDataSuccess(u);
		p.logout(22, 0); p.onReLogin();
		p.onLogoutSuccess(); p.reloadData();
		p.launchToastPromotion(23); p.onMissionComplete("m"); p.onMissionComplete("n");
		assertEquals("[[login], [login], [reload], [logout, 0], [toast]]", spy.c.toString());
		assertEquals("login_failed(21, 1) login_success(21, " + u + ") reload_success(" + u + ") reLogin(21)"
				+ " logout_success(22) mission_complete(23, m) mission_complete(0, n)", engine());
	}

	@Test
	public void tracesReachTrackers() {
		GameAnalytics.events.clear(); AdXConnect.events.clear(); MobileAppTracker.events.clear();
		p.traceLevelUp(5); p.traceMoneyAcquisition("gold", "quest", 10, 3); p.traceMoneyConsumption("gem", "shop", 2, 4);
		p.setNewUser(); p.tutorialComplete();
		assertEquals("[levelUp 5, moneyAcquisition gold,quest,10,3, moneyConsumption gem,shop,2,4][Signup,,][Tutorial Complete]",
				"" + GameAnalytics.events + AdXConnect.events + MobileAppTracker.events);
	}

	@Test
	public void googleLoginResults() throws Exception {
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		LoginUtil.lastTokenLoginUrl = null;
		GoogleLoginActivity g = Robolectric.buildActivity(GoogleLoginActivity.class).setup().get();
		assertTrue(g.isFinishing());
		assertEquals(300, shadowOf(g).getResultCode());
		ShadowAccountManager am = shadowOf(AccountManager.get(act));
		am.addAccount(new Account("user@example.com", "com.google"));
		g = Robolectric.buildActivity(GoogleLoginActivity.class).setup().get();
		assertTrue(g.isFinishing());
		assertEquals(100, shadowOf(g).getResultCode());
		String t = PreferenceUtil.getPreferences().getString("silos.login.google.accesstoken", null);
		assertEquals("http://localhost:8080/tokenLogin.nhn?agreeYn=N&returnType=JSON&snsCd=google&clientId=com.milevo.sk10375"
				+ "&snsClientId=google@localhost&snsToken=" + URLEncoder.encode(t, "UTF-8"), LoginUtil.lastTokenLoginUrl);
		am.removeAllAccounts();
		g = Robolectric.buildActivity(GoogleLoginActivity.class).setup().get();
		assertTrue(g.isFinishing());
		assertEquals(200, shadowOf(g).getResultCode());
	}
}
