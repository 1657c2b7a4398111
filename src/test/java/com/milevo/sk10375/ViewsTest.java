package com.milevo.sk10375;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.*;
import android.database.*;
import android.net.Uri;
import android.view.*;
import android.webkit.*;
import android.widget.*;
import java.util.*;
import java.util.concurrent.TimeUnit;
import nativeengine.EngineLog;
import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.*;

@RunWith(RobolectricTestRunner.class)
public class ViewsTest {
	NativeActivitySmap a;
	static String[][] rows;

	public static class Contacts extends ContentProvider {
		public boolean onCreate() { return true; }
		public Cursor query(Uri u, String[] p, String s, String[] sa, String o) {
			MatrixCursor c = new MatrixCursor(p);
			for (String[] r : rows) c.addRow(r);
			return c;
		}
		public String getType(Uri u) { return null; }
		public Uri insert(Uri u, ContentValues v) { return null; }
		public int delete(Uri u, String s, String[] sa) { return 0; }
		public int update(Uri u, ContentValues v, String s, String[] sa) { return 0; }
	}

	@Before
	public void setUp() {
		// a user reaches these views by touch
		ShadowInstrumentation.getInstrumentation().setInTouchMode(true);
		a = Robolectric.buildActivity(NativeActivitySmap.class).setup().get();
		NativeActivitySmap.ClearMailParam();
		EngineLog.clear();
	}

	static <T> T find(View v, Class<T> c) {
		if (c.isInstance(v)) return c.cast(v);
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				T t = find(((ViewGroup) v).getChildAt(i), c);
				if (t != null) return t;
			}
		return null;
	}

	<T> T find(Class<T> c) { return find(a.getWindow().getDecorView(), c); }

	static void idle() { ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS); }

	static List<String> log(String... l) { return Arrays.asList(l); }

	static ListView list() {
		Dialog d = ShadowDialog.getLatestDialog();
		assertTrue(d.isShowing());
		return find(d.getWindow().getDecorView(), ListView.class);
	}

	@Test
	public void webViewShowsUrlAndReportsBackAndNativeLinks() {
		UIWebView w = new UIWebView(a, 7);
		w.SetRect(10, 20, 300, 200);
		w.Show("http://127.0.0.1/x");
		idle();
		WebView wv = find(WebView.class);
		assertEquals("http://127.0.0.1/x", shadowOf(wv).getLastLoadedUrl());
		ImageButton back = find(ImageButton.class);
		EngineLog.clear();
		back.performClick();
		assertFalse(back.isEnabled());
		WebViewClient c = shadowOf(wv).getWebViewClient();
		assertTrue(c.shouldOverrideUrlLoading(wv, "native://shop/buy?id=3"));
		assertFalse(c.shouldOverrideUrlLoading(wv, "http://127.0.0.1/native://y"));
		assertEquals(log("UIWebView.webview_callback_backButton_onClick(7)",
				"WebLink.native_callback_web_link(shop/buy?id=3)"), EngineLog.calls());
	}

	@Test
	public void webViewRectHideDeleteAndOpenUrl() {
		UIWebView w = new UIWebView(a, 7);
		w.SetRect(10, 20, 300, 200);
		w.SetBackButtonRect(5, 6, 40, 30);
		w.Show("http://127.0.0.1/x");
		idle();
		View panel = (View) find(WebView.class).getParent();
		AbsoluteLayout.LayoutParams r = (AbsoluteLayout.LayoutParams) panel.getLayoutParams();
		assertArrayEquals(new int[] {10, 20, 300, 200}, new int[] {r.x, r.y, r.width, r.height});
		r = (AbsoluteLayout.LayoutParams) find(ImageButton.class).getLayoutParams();
		assertArrayEquals(new int[] {5, 6, 40, 30}, new int[] {r.x, r.y, r.width, r.height});
		assertTrue(w.IsShow());
		w.Hide();
		idle();
		assertEquals(View.INVISIBLE, panel.getVisibility());
		assertFalse(w.IsShow());
		ImageButton back = find(ImageButton.class);
		EngineLog.clear();
		w.DeleteView();
		back.performClick();
		idle();
		assertNull(panel.getParent());
		assertEquals(log("UIActivity.native_callback_onViewCountChanged(0)"), EngineLog.calls());

		UIWebView.OpenURL(a, "http://127.0.0.1/p");
		Intent i = shadowOf(a).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, i.getAction());
		assertEquals("http://127.0.0.1/p", i.getDataString());
	}

	@Test
	public void pickerTapReportsIndex() {
		UIPicker p = new UIPicker(a, 3);
		p.SetNumBase(5);
		p.SetDataNum(3);
		p.Show();
		idle();
		ListView lv = list();
		assertEquals(3, lv.getCount());
		assertEquals("7", lv.getItemAtPosition(2));
		shadowOf(lv).performItemClick(2);
		idle();
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		assertFalse(p.IsShow());
		assertEquals(7, p.GetSelectNum());
		assertEquals(log("UIPicker.picker_callback_onDissmiss(3, 2)"), EngineLog.calls());
	}

	@Test
	public void pickerStringsTitleSelectedIndexAndHide() {
		UIPicker p = new UIPicker(a, 3);
		p.SetTitle("Pick");
		p.SetType(1);
		p.AddString("a");
		p.AddString("b");
		p.SetSelectedIndex(1);
		p.Show();
		idle();
		ListView lv = list();
		Dialog d = ShadowDialog.getLatestDialog();
		TextView title = find(d.getWindow().getDecorView(), TextView.class);
		assertEquals("Pick", title.getText().toString());
		assertEquals("b", lv.getItemAtPosition(1));
		assertEquals(1, lv.getCheckedItemPosition());
		p.SetTitle("New");
		idle();
		assertEquals("New", title.getText().toString());
		p.Hide();
		idle();
		assertFalse(d.isShowing());
		assertEquals(log("UIPicker.picker_callback_onDissmiss(3, 1)"), EngineLog.calls());

		p.SetType(0);
		p.SetDataNum(0);
		p.Show();
		idle();
		lv = list();
		assertEquals(1, lv.getCount());
		assertEquals("0", lv.getItemAtPosition(0));
	}

	@Test
	public void addressBookListsContactsAndReportsTapOrCancel() {
		rows = new String[][] {{"1", "Ann", "ann@x"}, {"2", "Bob", "bob@x"}, {"1", "Ann", "ann2@x"}};
		Robolectric.setupContentProvider(Contacts.class, "com.android.contacts");
		UIAddressBook b = new UIAddressBook(a, 4);
		b.Show();
		idle();
		ListView lv = list();
		assertEquals(3, lv.getCount());
		Map<?, ?> row = (Map<?, ?>) lv.getItemAtPosition(1);
		assertEquals("Ann", row.get("displayname"));
		assertEquals("ann2@x", row.get("address"));
		shadowOf(lv).performItemClick(2);
		idle();
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		assertFalse(b.IsShow());
		assertEquals(log("UIAddressBook.callback_onClick(4, bob@x)"), EngineLog.calls());

		rows = new String[][] {{"3", "Cy", "cy@x"}};
		EngineLog.clear();
		b = new UIAddressBook(a, 5);
		b.Show();
		idle();
		lv = list();
		assertEquals(1, lv.getCount());
		ShadowDialog.getLatestDialog().cancel();
		idle();
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		assertEquals(log("UIAddressBook.callback_onCancel(5)"), EngineLog.calls());
	}

	@Test
	public void splashPlaysAndReportsEnd() {
		UISplashView s = new UISplashView(a, 9);
		s.SetRect(0, 0, 320, 480);
		s.Show();
		idle();
		VideoView v = find(VideoView.class);
		ShadowVideoView sv = shadowOf(v);
		assertTrue(sv.getVideoURIString().endsWith("/" + R.raw.splash));
		assertEquals(ShadowVideoView.START, sv.getCurrentVideoState());
		assertTrue(s.IsShow());
		EngineLog.clear();
		sv.getOnCompletionListener().onCompletion(null);
		assertEquals(View.GONE, v.getVisibility());
		assertEquals(log("UISplashView.splash_end_calback(9)"), EngineLog.calls());
	}

	@Test
	public void splashRectHideDelete() {
		UISplashView s = new UISplashView(a, 9);
		s.SetRect(1, 2, 320, 480);
		s.Show();
		idle();
		View panel = (View) find(VideoView.class).getParent();
		AbsoluteLayout.LayoutParams r = (AbsoluteLayout.LayoutParams) panel.getLayoutParams();
		assertArrayEquals(new int[] {1, 2, 320, 480}, new int[] {r.x, r.y, r.width, r.height});
		s.Hide();
		idle();
		assertFalse(s.IsShow());
		EngineLog.clear();
		s.DeleteView();
		idle();
		assertNull(panel.getParent());
		assertEquals(log("UIActivity.native_callback_onViewCountChanged(0)"), EngineLog.calls());
	}
}
