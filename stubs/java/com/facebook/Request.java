// Stand-in for the Facebook SDK 3's com.facebook.Request, written for this project: no Graph API
// server is contacted; requests are answered from the account a test set with
// Session.setTestAccount, posted to the main looper.
package com.facebook;

import android.os.Handler;
import android.os.Looper;

import com.facebook.model.GraphObject;
import com.facebook.model.GraphUser;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class Request
{
	public interface Callback
	{
		void onCompleted(Response response);
	}

	public interface GraphUserListCallback
	{
		void onCompleted(List<GraphUser> users, Response response);
	}

	public interface GraphUserCallback
	{
		void onCompleted(GraphUser user, Response response);
	}

	public static void executePostRequestAsync(final Session session, final String graphPath, final GraphObject graphObject, final Callback callback)
	{
		post(new Runnable()
		{
			@Override
			public void run()
			{
				FacebookRequestError error = checkSession(session);
				// Only "me/feed" is accepted. The SDK's Request posts to any Graph path, but this
				// stub answers every other path with an error response.
				if (error == null && !"me/feed".equals(graphPath))
				{
					error = new FacebookRequestError("Unsupported post request: " + graphPath);
				}
				if (error == null && !session.getPermissions().contains(Session.PUBLISH_ACTIONS))
				{
					error = new FacebookRequestError("Requires extended permission: " + Session.PUBLISH_ACTIONS);
				}
				if (error == null)
				{
					Session.s_feed.add(new HashMap<String, Object>(graphObject.asMap()));
				}
				if (callback != null)
				{
					callback.onCompleted(new Response(error));
				}
			}
		});
	}

	public static void executeMyFriendsRequestAsync(final Session session, final GraphUserListCallback callback)
	{
		post(new Runnable()
		{
			@Override
			public void run()
			{
				FacebookRequestError error = checkSession(session);
				List<GraphUser> users = null;
				if (error == null)
				{
					users = new ArrayList<GraphUser>();
					for (String id : Session.s_accountFriends)
					{
						users.add(new GraphUser(id));
					}
				}
				if (callback != null)
				{
					callback.onCompleted(users, new Response(error));
				}
			}
		});
	}

	public static void executeMeRequestAsync(final Session session, final GraphUserCallback callback)
	{
		post(new Runnable()
		{
			@Override
			public void run()
			{
				FacebookRequestError error = checkSession(session);
				GraphUser user = (error == null) ? new GraphUser(Session.s_accountId) : null;
				if (callback != null)
				{
					callback.onCompleted(user, new Response(error));
				}
			}
		});
	}

	private static FacebookRequestError checkSession(Session session)
	{
		if (session == null || !session.isOpened() || Session.s_accountId == null)
		{
			return new FacebookRequestError("Session is not open");
		}
		return null;
	}

	private static void post(Runnable runnable)
	{
		new Handler(Looper.getMainLooper()).post(runnable);
	}
}
