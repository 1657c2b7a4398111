// Stand-in for Google's GCM client library (GCMBaseIntentService), written for this project.
// It dispatches the REGISTRATION and RECEIVE intents a push service would send to the
// callbacks; nothing is contacted and no retry is scheduled.
package com.google.android.gcm;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;

public abstract class GCMBaseIntentService extends IntentService
{
	private static final String TAG = "GCMBaseIntentService";

	protected GCMBaseIntentService(String... senderIds)
	{
		super("GCMIntentService-" + TextUtils.join(",", senderIds));
	}

	protected abstract void onRegistered(Context context, String registrationId);

	protected abstract void onUnregistered(Context context, String registrationId);

	protected abstract void onMessage(Context context, Intent intent);

	protected abstract void onError(Context context, String errorId);

	protected void onDeletedMessages(Context context, int total)
	{
	}

	protected boolean onRecoverableError(Context context, String errorId)
	{
		return true;
	}

	protected void onHandleOtherIntent(Intent intent)
	{
	}

	@Override
	protected void onHandleIntent(Intent intent)
	{
		Context context = getApplicationContext();
		String action = intent.getAction();
		if ("com.google.android.c2dm.intent.REGISTRATION".equals(action))
		{
			String regId = intent.getStringExtra("registration_id");
			String unregistered = intent.getStringExtra("unregistered");
			String error = intent.getStringExtra("error");
			if (regId != null)
			{
				GCMRegistrar.setRegistrationId(context, regId);
				onRegistered(context, regId);
			}
			else if (unregistered != null)
			{
				String oldId = GCMRegistrar.getRegistrationId(context);
				GCMRegistrar.setRegistrationId(context, "");
				onUnregistered(context, oldId);
			}
			else if (error != null)
			{
				if ("SERVICE_NOT_AVAILABLE".equals(error))
				{
					// The returned flag is ignored. In the GCM library, a true result here
					// schedules a registration retry with backoff.
					onRecoverableError(context, error);
				}
				else
				{
					onError(context, error);
				}
			}
			else
			{
				Log.w(TAG, "Registration intent without id, unregistered or error");
			}
		}
		else if ("com.google.android.c2dm.intent.RECEIVE".equals(action))
		{
			if ("deleted_messages".equals(intent.getStringExtra("message_type")))
			{
				String total = intent.getStringExtra("total_deleted");
				onDeletedMessages(context, total != null ? Integer.parseInt(total) : 0);
			}
			else
			{
				onMessage(context, intent);
			}
		}
		else
		{
			onHandleOtherIntent(intent);
		}
	}
}
