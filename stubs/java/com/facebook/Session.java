// Stand-in for the Facebook SDK 3's com.facebook.Session, written for this project: no login
// screen and no server. The Facebook account is whatever a test set with setTestAccount; without
// one, login fails. State changes are called back by posting to the main looper.
package com.facebook;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

public class Session
{
	public static final String PUBLISH_ACTIONS = "publish_actions";

	public interface StatusCallback
	{
		void call(Session session, SessionState state, Exception exception);
	}

	public static class NewPermissionsRequest
	{
		final Activity		activity;
		final List<String>	permissions;

		public NewPermissionsRequest(Activity activity, List<String> permissions)
		{
			this.activity = activity;
			this.permissions = permissions;
		}
	}

	// The account a test set up; read by Request. null id means no account.
	static String								s_accountId;
	static List<String>							s_accountFriends = new ArrayList<String>();
	static boolean								s_accountGrantsPublish;
	static final List<Map<String, Object>>		s_feed = new ArrayList<Map<String, Object>>();

	private static Session	s_activeSession;

	private final Handler		m_handler = new Handler(Looper.getMainLooper());
	private final StatusCallback m_callback;
	private SessionState		m_state = SessionState.CREATED;
	private final List<String>	m_permissions = new ArrayList<String>();

	/**
	 * Test hook: sets the Facebook account (null userId for none) and clears the feed and the
	 * active session.
	 */
	public static void setTestAccount(String userId, List<String> friendIds, boolean grantsPublishActions)
	{
		s_accountId = userId;
		s_accountFriends = (friendIds == null) ? new ArrayList<String>() : new ArrayList<String>(friendIds);
		s_accountGrantsPublish = grantsPublishActions;
		s_feed.clear();
		s_activeSession = null;
	}

	/** Read-back: the properties of each post made to "me/feed", oldest first. */
	public static List<Map<String, Object>> getPostedFeed()
	{
		return Collections.unmodifiableList(s_feed);
	}

	private Session(StatusCallback callback)
	{
		m_callback = callback;
	}

	// There is no login screen, so allowLoginUI makes no difference: the test's account is the
	// logged-in user.
	public static Session openActiveSession(Activity activity, boolean allowLoginUI, StatusCallback callback)
	{
		final Session session = new Session(callback);
		s_activeSession = session;
		session.m_handler.post(new Runnable()
		{
			@Override
			public void run()
			{
				session.changeState(SessionState.OPENING, null);
				session.m_handler.post(new Runnable()
				{
					@Override
					public void run()
					{
						if (session.m_state != SessionState.OPENING)
						{
							return;
						}
						if (s_accountId == null)
						{
							session.changeState(SessionState.CLOSED_LOGIN_FAILED, new FacebookException("No Facebook account on this device"));
						}
						else
						{
							session.m_permissions.add("public_profile");
							session.changeState(SessionState.OPENED, null);
						}
					}
				});
			}
		});
		return session;
	}

	public static Session getActiveSession()
	{
		return s_activeSession;
	}

	public boolean isOpened()
	{
		return m_state == SessionState.OPENED || m_state == SessionState.OPENED_TOKEN_UPDATED;
	}

	public SessionState getState()
	{
		return m_state;
	}

	public List<String> getPermissions()
	{
		return Collections.unmodifiableList(new ArrayList<String>(m_permissions));
	}

	public void requestNewPublishPermissions(final NewPermissionsRequest request)
	{
		if (!isOpened())
		{
			throw new UnsupportedOperationException("Session: an attempt was made to request new permissions for a session that is not open");
		}
		m_handler.post(new Runnable()
		{
			@Override
			public void run()
			{
				if (!isOpened())
				{
					return;
				}
				for (String permission : request.permissions)
				{
					if (!PUBLISH_ACTIONS.equals(permission) || !s_accountGrantsPublish)
					{
						callBack(new FacebookException("Permission not granted: " + permission));
						return;
					}
				}
				for (String permission : request.permissions)
				{
					if (!m_permissions.contains(permission))
					{
						m_permissions.add(permission);
					}
				}
				changeState(SessionState.OPENED_TOKEN_UPDATED, null);
			}
		});
	}

	public void closeAndClearTokenInformation()
	{
		if (m_state == SessionState.CLOSED)
		{
			return;
		}
		m_permissions.clear();
		m_state = SessionState.CLOSED;
		m_handler.post(new Runnable()
		{
			@Override
			public void run()
			{
				callBack(null);
			}
		});
	}

	// Runs on the main looper: moves to the state and calls back at once.
	private void changeState(SessionState state, Exception exception)
	{
		m_state = state;
		callBack(exception);
	}

	private void callBack(Exception exception)
	{
		if (m_callback != null)
		{
			m_callback.call(this, m_state, exception);
		}
	}
}
