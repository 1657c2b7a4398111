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
import java.net.URLEncoder;
import java.util.Arrays;
import java.util.Locale;
import java.util.concurrent.TimeUnit;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import servers.OAuthServer;
import twitter4j.TwitterFactory;
import twitter4j.auth.AccessToken;
import twitter4j.auth.RequestToken;
import twitter4j.conf.ConfigurationBuilder;

@RunWith(RobolectricTestRunner.class)
public class SocialTest {
    NativeActivitySmap act;

    @Before
    public void setUp() {
        act = Robolectric.buildActivity(NativeActivitySmap.class).setup().get();
        Tencent.lastShareIntent = null;
        WXAPIFactory.lastSentIntent = null;
    }

    void idle() { shadowOf(Looper.getMainLooper()).idle(); }

    Intent started() { return shadowOf(act).getNextStartedActivity(); }

    void install(String pkg) {
        PackageInfo p = new PackageInfo();
        p.packageName = pkg;
        shadowOf(act.getPackageManager()).installPackage(p);
    }

    @Test
    public void facebookSessionFeedFriendsMeAndMessenger() {
        Session.setTestAccount("me1", Arrays.asList("f1", "f2"), true);
        FacebookAccess fb = new FacebookAccess();
        fb.OpenSession(act);
        idle();
        assertEquals(FacebookAccess.STATE_SUCCESS, fb.GetStatus());
        assertTrue(fb.IsOpenSession());
        fb.FeedMe("msg", "nm", "cap", "desc", "pic", "lnk");
        idle();
        assertEquals(FacebookAccess.STATE_SUCCESS, fb.GetStatus());
        assertEquals("msg", Session.getPostedFeed().get(0).get("message"));
        assertEquals("lnk", Session.getPostedFeed().get(0).get("link"));
        fb.UpdateFriendList();
        fb.UpdateMe();
        idle();
        assertArrayEquals(new String[] {"f1", "f2"}, fb.GetFriendList());
        assertEquals("me1", fb.GetMyId());

        assertFalse(fb.isMessengerEnable());
        fb.sendMessage("T", "M");
        assertNull(started());
        install("com.facebook.orca");
        assertTrue(fb.isMessengerEnable());
        fb.sendMessage("T", "M");
        Intent i = started();
        assertEquals("com.facebook.orca", i.getPackage());
        assertEquals("T", i.getStringExtra(Intent.EXTRA_TITLE));
        assertEquals("M", i.getStringExtra(Intent.EXTRA_TEXT));

        fb.CloseSession();
        assertFalse(fb.IsOpenSession());
        fb.UpdateFriendList();
        idle();
        assertEquals(FacebookAccess.STATE_ERROR, fb.GetStatus());
        assertEquals(2, fb.GetFriendList().length);
    }

    @Test
    public void facebookLoginFailsWithoutAccountOrPublishPermission() {
        for (String id : new String[] {null, "me1"}) {
            Session.setTestAccount(id, null, false);
            FacebookAccess fb = new FacebookAccess();
            fb.OpenSession(act);
            assertEquals(FacebookAccess.STATE_GET, fb.GetStatus());
            idle();
            assertEquals(FacebookAccess.STATE_ERROR, fb.GetStatus());
            assertFalse(fb.IsOpenSession());
            fb.FeedMe("m", "n", "c", "d", "p", "l");
            idle();
            assertEquals(FacebookAccess.STATE_ERROR, fb.GetStatus());
            assertTrue(Session.getPostedFeed().isEmpty());
        }
    }

    AccessToken twitter(OAuthServer srv, String uri) throws Exception {
        ConfigurationBuilder cb = new ConfigurationBuilder()
                .setOAuthConsumerKey("ck").setOAuthConsumerSecret("cs")
                .setOAuthRequestTokenURL(srv.url("/oauth/request_token"))
                .setOAuthAuthorizationURL(srv.url("/oauth/authorize"))
                .setOAuthAuthenticationURL(srv.url("/oauth/authenticate"))
                .setOAuthAccessTokenURL(srv.url(OAuthServer.ACCESS_TOKEN_PATH));
        NativeActivitySmap.s_Twitter = new TwitterFactory(cb.build()).getInstance();
        NativeActivitySmap.s_Req = new RequestToken("rt", "rs");
        return new TwitterCallback().execute(Uri.parse(uri)).get(10, TimeUnit.SECONDS);
    }

    @Test
    public void twitterVerifierBecomesAccessToken() throws Exception {
        try (OAuthServer srv = new OAuthServer()) {
            srv.issue("rt", "rs");
            AccessToken t = twitter(srv, "smap://twitter?oauth_token=rt&oauth_verifier=v1");
            assertEquals("rt-v1", t.getToken());
            assertEquals("rs-v1", t.getTokenSecret());
            assertEquals(42L, t.getUserId());
            assertEquals("tester", t.getScreenName());
        }
    }

    @Test
    public void twitterWithoutVerifierOrKnownTokenGivesNull() throws Exception {
        try (OAuthServer srv = new OAuthServer()) {
            assertNull(twitter(srv, "smap://twitter?oauth_token=rt&oauth_verifier=v1"));
            srv.issue("rt", "rs");
            assertNull(twitter(srv, "smap://twitter?oauth_token=rt&denied=rt"));
        }
    }

    void lang(int l) {
        act.getSharedPreferences("onebuild.pref.key", 0).edit().putInt("langtype", l).commit();
    }

    void assertLine(String text) throws Exception {
        Intent i = started();
        assertEquals(Intent.ACTION_VIEW, i.getAction());
        assertEquals("line://msg/text/" + URLEncoder.encode(text, "UTF-8"), i.getDataString());
    }

    static final String DL = "http://www.gameportal.example/gameDetail.nhn?gameNo=10375";

    @Test
    public void lineSendsEncodedMessage() throws Exception {
        LineAccess line = new LineAccess(act);
        assertFalse(line.isAppInstalled());
        install("jp.naver.line.android");
        assertTrue(line.isAppInstalled());
        lang(0);
        line.SendMessage("line://msg/text/", "Hi ", "a&b c");
        assertLine("Hi a&b c\n다운로드 링크:" + DL);
    }

    @Test
    public void lineDownloadLinkFollowsLanguage() throws Exception {
        LineAccess line = new LineAccess(act);
        lang(2);
        line.SendMessage("line://msg/text/", "T", "M");
        assertLine("TM\n下載連結:" + DL);
        lang(1);
        line.SendMessage("line://msg/text/", "T", "M");
        assertLine("TM");
        lang(-1);
        Locale old = Locale.getDefault();
        Locale.setDefault(Locale.KOREA);
        try {
            line.SendMessage("line://msg/text/", "T", "M");
        } finally {
            Locale.setDefault(old);
        }
        assertLine("TM\n다운로드 링크:" + DL);
    }

    @Test
    public void tencentShares() {
        QQAccess qq = new QQAccess(act);
        qq.share("M", "T");
        assertNull(Tencent.lastShareIntent);
        WeiXinAccess wx = new WeiXinAccess(act);
        assertFalse(wx.isAppInstalled());
        wx.sendToWX("M", "T");
        assertNull(WXAPIFactory.lastSentIntent);
        assertNull(started());

        install("com.tencent.mobileqq");
        qq.share("M", "T");
        Intent i = started();
        assertEquals("com.tencent.mobileqq", i.getPackage());
        assertEquals("T", i.getStringExtra("title"));
        assertEquals("M", i.getStringExtra("summary"));
        assertEquals("http://game.example/gameDetail.nhn?gameNo=10375", i.getStringExtra("targetUrl"));

        install("com.tencent.mm");
        assertTrue(wx.isAppInstalled());
        wx.sendToWX("M", "T");
        i = started();
        assertEquals("com.tencent.mm", i.getPackage());
        assertEquals("T", i.getStringExtra("title"));
        assertEquals("M", i.getStringExtra("description"));
        assertEquals("http://game.example/gameDetail.nhn?gameNo=10375", i.getStringExtra("webpageUrl"));
        byte[] png = i.getByteArrayExtra("thumbData");
        assertEquals("PNG", new String(png, 1, 3));
    }
}
