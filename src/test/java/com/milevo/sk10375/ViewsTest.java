/*
 * Runs the app's engine-facing views (web view, picker, address book and splash video) inside a
 * Robolectric NativeActivitySmap and checks what they display and which callbacks reach EngineLog.
 * Each test creates a view with a handle, configures and shows it, and calls idle so work queued
 * on the main looper runs. It then locates widgets with find by walking a decor view and asserts
 * through Robolectric shadows. setUp builds a fresh activity and empties EngineLog after the
 * build, so an expected calls list holds only what the test itself caused. Contacts reads the
 * static rows array on every query, so a test changes the address book's data by reassigning rows
 * before Show.
 */
package com.milevo.sk10375;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.*;
import android.database.*;
import android.net.Uri;
import android.provider.ContactsContract;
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
public class ViewsTest
{
	/**
	 * Rebuilt by setUp for each test; the one-argument find searches this activity's window.
	 */
	NativeActivitySmap activity;
	/**
	 * Rows the Contacts provider returns, each {contact id, display name, address}.
	 * Robolectric.setupContentProvider builds the provider instance, so the test reaches it
	 * through this static field, and a reassignment shows up in the next query.
	 */
	static String[][] rows;

	/** The contacts provider's e-mail rows: each row's contact id, contact name and address, in the provider's columns. */
	public static class Contacts extends ContentProvider
	{
		/**
		 * Listed in the order of each rows entry, so a column's index here is its index in a row.
		 */
		static final List<String> COLUMNS = Arrays.asList(ContactsContract.Data.CONTACT_ID,
			ContactsContract.Contacts.DISPLAY_NAME, ContactsContract.CommonDataKinds.Email.ADDRESS);

		public boolean onCreate()
		{
			return true;
		}

		/**
		 * Ignores the URI, selection, arguments and sort order: each entry of rows becomes one
		 * row, in array order, holding just the projection's columns, and a column outside COLUMNS
		 * reads as null. For a projection {address, display_name}, the entry {"2", "Bob", "bob@x"}
		 * becomes {"bob@x", "Bob"}.
		 */
		public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder)
		{
			MatrixCursor cursor = new MatrixCursor(projection);
			for (String[] row : rows)
			{
				Object[] values = new Object[projection.length];
				for (int index = 0; index < projection.length; index++)
				{
					values[index] = COLUMNS.contains(projection[index]) ? row[COLUMNS.indexOf(projection[index])] : null;
				}
				cursor.addRow(values);
			}
			return cursor;
		}

		public String getType(Uri uri)
		{
			return null;
		}

		public Uri insert(Uri uri, ContentValues values)
		{
			return null;
		}

		public int delete(Uri uri, String selection, String[] selectionArgs)
		{
			return 0;
		}

		public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs)
		{
			return 0;
		}
	}

	@Before
	public void setUp()
	{
		// a user reaches these views by touch
		ShadowInstrumentation.getInstrumentation().setInTouchMode(true);
		// setup() drives create, start, postCreate, resume and visible, so the decor view is
		// attached before any test searches it.
		activity = Robolectric.buildActivity(NativeActivitySmap.class).setup().get();
		NativeActivitySmap.ClearMailParam();
		// Emptied after the build so the calls the launch logs never appear in a test's expected
		// list.
		EngineLog.clear();
	}

	/**
	 * Depth-first pre-order search: the view itself if it is an instance, else the first match
	 * among its children in index order, else null. The first match in tree order wins, which the
	 * picker and address-book tests rely on to reach the dialog title as the first TextView.
	 */
	static <T> T find(View view, Class<T> viewClass)
	{
		if (viewClass.isInstance(view))
		{
			return viewClass.cast(view);
		}
		if (view instanceof ViewGroup)
		{
			for (int index = 0; index < ((ViewGroup) view).getChildCount(); index++)
			{
				T found = find(((ViewGroup) view).getChildAt(index), viewClass);
				if (found != null)
				{
					return found;
				}
			}
		}
		return null;
	}

	<T> T find(Class<T> viewClass)
	{
		// Covers the activity window only; a dialog has its own window, so list searches the
		// dialog's decor view instead.
		return find(activity.getWindow().getDecorView(), viewClass);
	}

	static void idle()
	{
		// Runs the main looper's tasks, including those delayed by up to one second, so UI work
		// the views post has happened before the asserts.
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
	}

	static List<String> calls(String... expectedCalls)
	{
		// Expected EngineLog.calls() in order, oldest first; List.equals compares element by
		// element.
		return Arrays.asList(expectedCalls);
	}

	static ListView list()
	{
		Dialog dialog = ShadowDialog.getLatestDialog();
		// Fails the test here when the latest dialog is no longer showing.
		assertTrue(dialog.isShowing());
		return find(dialog.getWindow().getDecorView(), ListView.class);
	}

	@Test
	public void webViewShowsUrlAndReportsBackAndNativeLinks()
	{
		// 7 is the handle the engine callbacks echo back, as in
		// webview_callback_backButton_onClick(7).
		UIWebView uiWebView = new UIWebView(activity, 7);
		uiWebView.SetRect(10, 20, 300, 200);
		uiWebView.Show("http://127.0.0.1/x");
		idle();
		WebView webView = find(WebView.class);
		assertEquals("http://127.0.0.1/x", shadowOf(webView).getLastLoadedUrl());
		ImageButton backButton = find(ImageButton.class);
		// Drops the calls logged by Show so the list holds only the click and the link.
		EngineLog.clear();
		backButton.performClick();
		assertFalse(backButton.isEnabled());
		WebViewClient client = shadowOf(webView).getWebViewClient();
		assertTrue(client.shouldOverrideUrlLoading(webView, "native://shop/buy?id=3"));
		assertFalse(client.shouldOverrideUrlLoading(webView, "http://127.0.0.1/native://y"));
		assertEquals(calls("UIWebView.webview_callback_backButton_onClick(7)",
			"WebLink.native_callback_web_link(shop/buy?id=3)"), EngineLog.calls());
	}

	@Test
	public void webViewRectHideDeleteAndOpenUrl()
	{
		UIWebView uiWebView = new UIWebView(activity, 7);
		uiWebView.SetRect(10, 20, 300, 200);
		uiWebView.SetBackButtonRect(5, 6, 40, 30);
		uiWebView.Show("http://127.0.0.1/x");
		idle();
		// The WebView sits in a panel placed by SetRect; its AbsoluteLayout params carry x, y,
		// width and height in SetRect's argument order.
		View panel = (View) find(WebView.class).getParent();
		AbsoluteLayout.LayoutParams layoutParams = (AbsoluteLayout.LayoutParams) panel.getLayoutParams();
		assertArrayEquals(new int[] {10, 20, 300, 200}, new int[] {layoutParams.x, layoutParams.y, layoutParams.width, layoutParams.height});
		layoutParams = (AbsoluteLayout.LayoutParams) find(ImageButton.class).getLayoutParams();
		assertArrayEquals(new int[] {5, 6, 40, 30}, new int[] {layoutParams.x, layoutParams.y, layoutParams.width, layoutParams.height});
		assertTrue(uiWebView.IsShow());
		uiWebView.Hide();
		idle();
		assertEquals(View.INVISIBLE, panel.getVisibility());
		assertFalse(uiWebView.IsShow());
		ImageButton backButton = find(ImageButton.class);
		EngineLog.clear();
		uiWebView.DeleteView();
		// The click after DeleteView adds nothing to the log: only the view count, now 0, is
		// reported.
		backButton.performClick();
		idle();
		assertNull(panel.getParent());
		assertEquals(calls("UIActivity.native_callback_onViewCountChanged(0)"), EngineLog.calls());

		// OpenURL hands the URL to another activity through an ACTION_VIEW intent, which the
		// activity shadow records.
		UIWebView.OpenURL(activity, "http://127.0.0.1/p");
		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, intent.getAction());
		assertEquals("http://127.0.0.1/p", intent.getDataString());
	}

	@Test
	public void pickerTapReportsIndex()
	{
		UIPicker picker = new UIPicker(activity, 3);
		// Base 5 with 3 items lists 5, 6, 7: a tap on position 2 reports the position, 2, to the
		// engine, while GetSelectNum gives the value, 7.
		picker.SetNumBase(5);
		picker.SetDataNum(3);
		picker.Show();
		idle();
		ListView listView = list();
		assertEquals(3, listView.getCount());
		assertEquals("7", listView.getItemAtPosition(2));
		shadowOf(listView).performItemClick(2);
		idle();
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		assertFalse(picker.IsShow());
		assertEquals(7, picker.GetSelectNum());
		assertEquals(calls("UIPicker.picker_callback_onDissmiss(3, 2)"), EngineLog.calls());
	}

	@Test
	public void pickerStringsTitleSelectedIndexAndHide()
	{
		UIPicker picker = new UIPicker(activity, 3);
		picker.SetTitle("Pick");
		// Type 1 lists the added strings; type 0 further down lists numbers again, and
		// SetDataNum(0) there still yields one row, "0".
		picker.SetType(1);
		picker.AddString("a");
		picker.AddString("b");
		// The preset index 1 checks row "b", and Hide without a tap reports that same index.
		picker.SetSelectedIndex(1);
		picker.Show();
		idle();
		ListView listView = list();
		Dialog dialog = ShadowDialog.getLatestDialog();
		TextView title = find(dialog.getWindow().getDecorView(), TextView.class);
		assertEquals("Pick", title.getText().toString());
		assertEquals("b", listView.getItemAtPosition(1));
		assertEquals(1, listView.getCheckedItemPosition());
		// A title set while the dialog is open updates its title view in place.
		picker.SetTitle("New");
		idle();
		assertEquals("New", title.getText().toString());
		picker.Hide();
		idle();
		assertFalse(dialog.isShowing());
		assertEquals(calls("UIPicker.picker_callback_onDissmiss(3, 1)"), EngineLog.calls());

		picker.SetType(0);
		picker.SetDataNum(0);
		picker.Show();
		idle();
		listView = list();
		assertEquals(1, listView.getCount());
		assertEquals("0", listView.getItemAtPosition(0));
		// the title set after the first Show stays for the next one
		assertEquals("New", find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), TextView.class).getText().toString());
	}

	@Test
	public void addressBookListsContactsAndReportsTapOrCancel()
	{
		// Contact 1 has two addresses, so Ann fills two rows. The list reorders the provider rows
		// Ann ann@x, Bob bob@x, Ann ann2@x into Ann ann@x, Ann ann2@x, Bob bob@x, which puts
		// ann2@x at position 1 and bob@x at position 2.
		rows = new String[][] {{"1", "Ann", "ann@x"}, {"2", "Bob", "bob@x"}, {"1", "Ann", "ann2@x"}};
		Robolectric.setupContentProvider(Contacts.class, "com.android.contacts");
		UIAddressBook addressBook = new UIAddressBook(activity, 4);
		addressBook.Show();
		idle();
		ListView listView = list();
		assertEquals(3, listView.getCount());
		// Each list item is a map keyed "displayname" and "address"; a tap reports the address.
		Map<?, ?> row = (Map<?, ?>) listView.getItemAtPosition(1);
		assertEquals("Ann", row.get("displayname"));
		assertEquals("ann2@x", row.get("address"));
		shadowOf(listView).performItemClick(2);
		idle();
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		assertFalse(addressBook.IsShow());
		assertEquals(calls("UIAddressBook.callback_onClick(4, bob@x)"), EngineLog.calls());

		// the next Show shows the contacts as they are then, under the title set after it
		rows = new String[][] {{"3", "Cy", "cy@x"}, {"1", "Ann", "ann@x"}};
		EngineLog.clear();
		addressBook.Show();
		idle();
		addressBook.setTitle("Mail");
		idle();
		listView = list();
		assertEquals(2, listView.getCount());
		// Here the provider order Cy, Ann is kept, so cy@x comes first.
		assertEquals("cy@x", ((Map<?, ?>) listView.getItemAtPosition(0)).get("address"));
		assertEquals("Mail", find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), TextView.class).getText().toString());
		shadowOf(listView).performItemClick(0);
		idle();
		assertEquals(calls("UIAddressBook.callback_onClick(4, cy@x)"), EngineLog.calls());

		rows = new String[][] {{"3", "Cy", "cy@x"}};
		EngineLog.clear();
		// A second address book with handle 5; cancelling its dialog reports only
		// callback_onCancel with that handle.
		addressBook = new UIAddressBook(activity, 5);
		addressBook.Show();
		idle();
		listView = list();
		assertEquals(1, listView.getCount());
		ShadowDialog.getLatestDialog().cancel();
		idle();
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		assertEquals(calls("UIAddressBook.callback_onCancel(5)"), EngineLog.calls());

		// a cleared selection closes the list as a cancel
		EngineLog.clear();
		addressBook.Show();
		idle();
		listView = list();
		listView.getOnItemSelectedListener().onNothingSelected(listView);
		idle();
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		assertEquals(calls("UIAddressBook.callback_onCancel(5)"), EngineLog.calls());
	}

	@Test
	public void splashPlaysAndReportsEnd()
	{
		UISplashView splash = new UISplashView(activity, 9);
		splash.SetRect(0, 0, 320, 480);
		splash.Show();
		idle();
		VideoView videoView = find(VideoView.class);
		ShadowVideoView shadowVideoView = shadowOf(videoView);
		// The URI ends with the id of R.raw.splash, so Show plays the bundled raw resource and
		// starts it at once.
		assertTrue(shadowVideoView.getVideoURIString().endsWith("/" + R.raw.splash));
		assertEquals(ShadowVideoView.START, shadowVideoView.getCurrentVideoState());
		assertTrue(splash.IsShow());
		EngineLog.clear();
		// Completion is fired by hand through the listener the view registered; it hides the
		// VideoView and reports handle 9.
		shadowVideoView.getOnCompletionListener().onCompletion(null);
		assertEquals(View.GONE, videoView.getVisibility());
		assertEquals(calls("UISplashView.splash_end_calback(9)"), EngineLog.calls());
	}

	@Test
	public void splashRectHideDelete()
	{
		UISplashView splash = new UISplashView(activity, 9);
		splash.SetRect(1, 2, 320, 480);
		splash.Show();
		idle();
		// As with the web view, the VideoView's parent is the panel SetRect places.
		View panel = (View) find(VideoView.class).getParent();
		AbsoluteLayout.LayoutParams layoutParams = (AbsoluteLayout.LayoutParams) panel.getLayoutParams();
		assertArrayEquals(new int[] {1, 2, 320, 480}, new int[] {layoutParams.x, layoutParams.y, layoutParams.width, layoutParams.height});
		splash.Hide();
		idle();
		assertFalse(splash.IsShow());
		EngineLog.clear();
		// DeleteView detaches the panel and reports the view count, 0 once this test's only view
		// is gone.
		splash.DeleteView();
		idle();
		assertNull(panel.getParent());
		assertEquals(calls("UIActivity.native_callback_onViewCountChanged(0)"), EngineLog.calls());
	}
}
