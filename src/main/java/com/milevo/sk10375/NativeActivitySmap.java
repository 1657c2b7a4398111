/*
 * Starts the game: loading the class loads the native library, and onCreate stores the running
 * activity in a static field before UIActivity sets up. It then starts the service provider, the
 * volume manager with its headset receiver and the notification sound, and onDestroy stops the
 * provider and the receiver. Static helpers give other code that activity, a cache of asset
 * typefaces and the contacts' e-mail addresses. The addresses are read once into three shared
 * collections and kept until ClearMailParam empties them. Twitter login takes two steps: a worker
 * thread fetches a request token and opens the authorization page, and the callback Uri that comes
 * back through onNewIntent goes to TwitterCallback.
 */
package com.milevo.sk10375;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;

import com.facebook.widget.FacebookDialog;
import com.milevo.sk10375.sprovider.ServiceProvider;

import java.util.ArrayList;
import java.util.HashMap;

import twitter4j.Twitter;
import twitter4j.TwitterException;
import twitter4j.TwitterFactory;
import twitter4j.auth.RequestToken;

/**
 * The game's launcher activity: hosts the engine's views as a UIActivity and starts the Java
 * side's services.
 */
public class NativeActivitySmap extends UIActivity
{
	private static final String TAG = "smap";
	private static final String TWITTER_CONSUMER_KEY = "YOUR_TWITTER_CONSUMER_KEY";
	private static final String TWITTER_CONSUMER_SECRET = "YOUR_TWITTER_CONSUMER_SECRET";
	// The manifest's intent filter brings this Uri back to onNewIntent
	private static final String TWITTER_CALLBACK_URL = "smap://twitter";

	/**
	 * Runs once, when the class is initialized, so the native library is loaded before any
	 * instance exists.
	 */
	static
	{
		System.loadLibrary("smap");
	}

	/**
	 * Null until the first onCreate, and ReadMailParam does nothing while it is null.
	 */
	private static Activity s_activity = null;
	/**
	 * Keyed by asset path and never emptied, so each font file is loaded only once.
	 */
	private static HashMap<String, Typeface> s_typefaces = new HashMap<String, Typeface>();

	// アドレス帳: 連絡先キーの並び、キーからアドレス一覧、キーから表示名
	private static ArrayList<String> s_mailKeys = new ArrayList<String>();
	/**
	 * Maps a contact id to that contact's addresses, in cursor order.
	 */
	private static HashMap<String, ArrayList<String>> s_mailHash = new HashMap<String, ArrayList<String>>();
	/**
	 * Maps a contact id to the display name from the first row read for that contact.
	 */
	private static HashMap<String, String> s_mailTarget = new HashMap<String, String>();

	/**
	 * Static so they outlive the first login step: loginTwitter sets them, and the callback step
	 * runs later from onNewIntent.
	 */
	static Twitter s_Twitter = null;
	static RequestToken s_Req = null;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		// Set before super.onCreate so that anything reached from UIActivity.onCreate that calls
		// GetActivity already gets this instance.
		s_activity = this;
		super.onCreate(savedInstanceState);

		ServiceProvider.getInstance().onCreate(this);
		VolumeManager.getInstance().initialize(this);
		VolumeManager.getInstance().startHeadsetReceiver(this);
		LocalNotificationService.PrepareNotificationSound(this);
	}

	@Override
	protected void onPause()
	{
		super.onPause();
		// onPause sets the flag and onResume clears it, so it follows whether the activity is in
		// the foreground.
		GCMIntentService.SetPause(true);
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		GCMIntentService.SetPause(false);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		// WelcomeActivity answers with the result code 1 and the chosen login type
		if (resultCode == 1 && data != null)
		{
			// An absent extra reads as 0.
			ServiceProvider.getInstance().loginFirstAction(data.getIntExtra("type", 0));
		}
	}

	@Override
	protected void onNewIntent(Intent intent)
	{
		super.onNewIntent(intent);
		Uri uri = intent.getData();
		// Intents with no data or with any other Uri are ignored, so only the Twitter callback is
		// handled.
		if (uri != null && uri.toString().startsWith(TWITTER_CALLBACK_URL))
		{
			new TwitterCallback().execute(uri);
		}
	}

	@Override
	protected void onDestroy()
	{
		ServiceProvider.getInstance().onDestroy();
		VolumeManager.getInstance().stopHeadsetReceiver(this);
		super.onDestroy();
	}

	public static boolean GetModeBoolean()
	{
		return BuildConfig.DEBUG;
	}

	public static Activity GetActivity()
	{
		return s_activity;
	}

	public static Typeface getTypeface(Context context, String path)
	{
		// The first request for a path creates the Typeface from assets and stores it. Later calls
		// with the same path return that same object, even when they pass another Context.
		Typeface face = s_typefaces.get(path);
		if (face == null)
		{
			face = Typeface.createFromAsset(context.getAssets(), path);
			s_typefaces.put(path, face);
		}
		return face;
	}

	public static ArrayList<String> GetMailKeyHash()
	{
		// Each getter loads the contacts first if none are held. It returns the shared static
		// collection itself, so ClearMailParam also empties what a caller kept.
		ReadMailParam();
		return s_mailKeys;
	}

	public static HashMap<String, ArrayList<String>> GetMailHash()
	{
		ReadMailParam();
		return s_mailHash;
	}

	public static HashMap<String, String> GetMailTargetHash()
	{
		ReadMailParam();
		return s_mailTarget;
	}

	public static void ClearMailParam()
	{
		// Emptying s_mailKeys is what makes the next getter read the contacts again, because
		// ReadMailParam checks only that list.
		s_mailKeys.clear();
		s_mailHash.clear();
		s_mailTarget.clear();
	}

	// 連絡先のメールアドレスを読み込む（空のときだけ）
	private static void ReadMailParam()
	{
		// If the contacts have no e-mail rows, the list stays empty and every getter queries
		// again.
		if (!s_mailKeys.isEmpty() || s_activity == null)
		{
			return;
		}
		// The three projected columns are read below by index: 0 is the contact id, 1 the display
		// name and 2 the address.
		Cursor cursor = s_activity.getContentResolver().query(
			ContactsContract.CommonDataKinds.Email.CONTENT_URI,
			new String[] {
				ContactsContract.CommonDataKinds.Email.CONTACT_ID,
				ContactsContract.Contacts.DISPLAY_NAME,
				ContactsContract.CommonDataKinds.Email.ADDRESS },
			null, null, null);
		if (cursor == null)
		{
			return;
		}
		// There is one row per address. For contact id 7 with addresses a and b, the first row
		// adds 7 to s_mailKeys and its name to s_mailTarget, and both rows append to the same
		// list, which ends as [a, b].
		while (cursor.moveToNext())
		{
			String key = cursor.getString(0);
			ArrayList<String> addrs = s_mailHash.get(key);
			if (addrs == null)
			{
				addrs = new ArrayList<String>();
				s_mailKeys.add(key);
				s_mailHash.put(key, addrs);
				s_mailTarget.put(key, cursor.getString(1));
			}
			addrs.add(cursor.getString(2));
		}
		cursor.close();
	}

	public void sendFacebookMsg(final String title, final String message)
	{
		CommonUtilities.LOGD(TAG, "sendFacebookMsg(CallThread)");
		// Whatever thread calls this, the dialog is checked, built and shown on the UI thread.
		runOnUiThread(new Runnable()
		{
			public void run()
			{
				// Messengerが無い端末では出さない
				if (FacebookDialog.canPresentMessageDialog(NativeActivitySmap.this, FacebookDialog.MessageDialogFeature.MESSAGE_DIALOG))
				{
					new FacebookDialog.MessageDialogBuilder(NativeActivitySmap.this)
						.setName(title)
						.setDescription(message)
						.build()
						.present();
				}
			}
		});
	}

	public void loginTwitter()
	{
		CommonUtilities.LOGD(TAG, "loginTwitter(CallThread)");
		// Fetching the request token needs a network round trip, which Android does not allow on
		// the main thread, so it runs on a new thread.
		new Thread(new Runnable()
		{
			public void run()
			{
				try
				{
					s_Twitter = new TwitterFactory().getInstance();
					s_Twitter.setOAuthConsumer(TWITTER_CONSUMER_KEY, TWITTER_CONSUMER_SECRET);
					s_Req = s_Twitter.getOAuthRequestToken(TWITTER_CALLBACK_URL);
					final Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(s_Req.getAuthorizationURL()));
					// Only the browser launch goes back to the UI thread.
					runOnUiThread(new Runnable()
					{
						public void run()
						{
							startActivity(intent);
						}
					});
				}
				catch (TwitterException e)
				{
					// A failure is only logged: no browser opens and the engine is not told.
					CommonUtilities.LOGE(TAG, "loginTwitter err:" + e.getMessage());
				}
			}
		}).start();
	}
}
