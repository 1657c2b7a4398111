// Stand-in for the Facebook SDK 3's com.facebook.widget.FacebookDialog, written for this project:
// only the message dialog, which hands the name and description to the Messenger app
// (com.facebook.orca) with an ACTION_SEND intent instead of the SDK's own protocol.
package com.facebook.widget;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

import com.facebook.FacebookException;

public class FacebookDialog
{
	public static final String MESSENGER_PACKAGE = "com.facebook.orca";

	public enum MessageDialogFeature
	{
		MESSAGE_DIALOG
	}

	private final Activity	m_activity;
	private final Intent	m_intent;

	private FacebookDialog(Activity activity, Intent intent)
	{
		m_activity = activity;
		m_intent = intent;
	}

	/**
	 * The features argument is ignored, so any installed package of that name counts. The SDK also
	 * checks that the installed app's protocol version supports each requested feature.
	 */
	public static boolean canPresentMessageDialog(Context context, MessageDialogFeature... features)
	{
		try
		{
			context.getPackageManager().getPackageInfo(MESSENGER_PACKAGE, 0);
			return true;
		}
		catch (PackageManager.NameNotFoundException e)
		{
			return false;
		}
	}

	public void present()
	{
		m_activity.startActivity(m_intent);
	}

	public static class MessageDialogBuilder
	{
		private final Activity	m_activity;
		private String			m_name;
		private String			m_description;

		public MessageDialogBuilder(Activity activity)
		{
			m_activity = activity;
		}

		public MessageDialogBuilder setName(String name)
		{
			m_name = name;
			return this;
		}

		public MessageDialogBuilder setDescription(String description)
		{
			m_description = description;
			return this;
		}

		public FacebookDialog build()
		{
			if (!canPresentMessageDialog(m_activity, MessageDialogFeature.MESSAGE_DIALOG))
			{
				throw new FacebookException("Unable to present the message dialog: Messenger is not installed");
			}
			Intent intent = new Intent(Intent.ACTION_SEND);
			intent.setPackage(MESSENGER_PACKAGE);
			intent.setType("text/plain");
			intent.putExtra(Intent.EXTRA_SUBJECT, m_name);
			intent.putExtra(Intent.EXTRA_TITLE, m_name);
			intent.putExtra(Intent.EXTRA_TEXT, m_description);
			return new FacebookDialog(m_activity, intent);
		}
	}
}
