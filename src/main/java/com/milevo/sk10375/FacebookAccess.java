/*
 * Wraps the Facebook SDK's active session for a caller that polls for results. Each request sets
 * m_Status to STATE_GET, posts its SDK work to the UI thread of the stored activity, and an
 * asynchronous callback later sets STATE_SUCCESS or STATE_ERROR, which GetStatus exposes.
 * OpenSession must run first, because it stores the activity that FeedMe, UpdateFriendList and
 * UpdateMe post to, and it also asks for publish_actions once the session opens. UpdateMe and
 * UpdateFriendList cache the user id and friend list in fields that GetMyId and GetFriendList read
 * afterwards. Messenger checks and sending go through NativeActivitySmap instead of the session.
 */
package com.milevo.sk10375;

import android.app.Activity;
import android.graphics.Rect;
import android.util.Log;

import com.facebook.Request;
import com.facebook.Response;
import com.facebook.Session;
import com.facebook.SessionState;
import com.facebook.model.GraphObject;
import com.facebook.model.GraphUser;
import com.facebook.widget.FacebookDialog;

import java.util.ArrayList;
import java.util.List;

/**
 * Facebookアクセスクラス
 *
 */
public class FacebookAccess
{
    // ログ用
    public static final String TAG = "FacebookAccess";

    /**
     * Values of m_Status: STATE_NONE until the first request, STATE_GET while a request is
     * pending, then STATE_SUCCESS or STATE_ERROR once that request's callback has run.
     */
    public static final int STATE_NONE = 0;
    public static final int STATE_GET = 1;
    public static final int STATE_OPEN_URL = 2;
    public static final int STATE_ERROR = 3;
    public static final int STATE_SUCCESS = 4;

    private boolean isMessengerEnable = false;

    // Set by UI-thread callbacks and read by the caller's thread
    private volatile List<GraphUser> m_Friends;
    /**
     * Id of the current user, filled by a successful UpdateMe and null until then.
     */
    private volatile String    m_myId;
    /**
     * Activity whose UI thread runs every SDK call; it is set only by OpenSession, so FeedMe,
     * UpdateFriendList and UpdateMe need OpenSession to have been called first.
     */
    private Activity  m_activity;
    /**
     * All requests share this single field, so with two requests pending at once GetStatus reports
     * whichever callback finished last.
     */
    private volatile int       m_Status;
    
    
    /**
     * コンストラクタ
     */
    public FacebookAccess()
    {
        CommonUtilities.LOGD(TAG, "FacebookAccess");

        m_Status = STATE_NONE;
        
    }
    
    /** ステータスを返す */
    public int GetStatus()
    {
        return m_Status;
    }
    
    /**
     * Posts a runnable that only logs; no SDK call is made and m_Status is not changed.
     */
    public void PublishInstall(Activity activity)
    {
        
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                CommonUtilities.LOGD(TAG, "PublishInstall");
            }
        });
        
    }

    /**
     * Starts opening the active session with login UI allowed (the true argument) and reports the
     * outcome through m_Status. The boolean is read right after posting, so when this is called
     * off the UI thread it reflects the session as it was before this attempt, and the real result
     * has to be polled with GetStatus.
     */
    public boolean OpenSession(Activity activity)
    {
        CommonUtilities.LOGD(TAG, "OpenSession");
        
        // Set before posting, so a poll made right after this call already sees the request as
        // pending.
        m_Status = STATE_GET;
        m_activity = activity;
        
        // runOnUiThread runs the block at once on the UI thread and queues it from any other
        // thread.
        m_activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Session.openActiveSession(m_activity, true, new Session.StatusCallback() {
                    /**
                     * 状態遷移のコールバック
                     */
                    @Override
                    public void call(Session session, SessionState state, Exception exception)
                    {
                        CommonUtilities.LOGD(TAG, "Session status changed callback");
                        CommonUtilities.LOGD(TAG, "    SessionState : " + session.getState());
                        CommonUtilities.LOGD(TAG, "    exception    : " + exception);

                        // Publish permission the session must hold before the open counts as a
                        // success.
                        String  perm = "publish_actions";

                        // 接続中は何もしない
                        if ((state == SessionState.CREATED) || (state == SessionState.CREATED_TOKEN_LOADED) || (state == SessionState.OPENING))
                        {
                            // Intermediate states leave m_Status at STATE_GET; a later callback
                            // with a final state settles it.
                            return;
                        }
                        
                        // 接続してる
                        if (state == SessionState.OPENED)
                        {
                            if (exception != null)
                            {
                                CommonUtilities.LOGD(TAG, "An exception occurred! Re-open the session.");
                                // Clearing the cached token makes the next OpenSession start from
                                // a fresh login instead of reusing it.
                                session.closeAndClearTokenInformation();
                                m_Status = STATE_ERROR;
                            }
                            else 
                            {
                                // アクセス権限チェック
                                List<String> permissions = session.getPermissions();
                                // Without publish_actions, success is deferred: the status stays
                                // STATE_GET while the permission request runs, and the session
                                // then moves to OPENED_TOKEN_UPDATED, which the branch below turns
                                // into STATE_SUCCESS.
                                if (!permissions.contains(perm))
                                {
                                    CommonUtilities.LOGD(TAG, "        " + perm + "の権限が無いので追加する");
                                    List<String> addPermissions = new ArrayList<String>();
                                    addPermissions.add(perm);
                                    try
                                    {
                                        session.requestNewPublishPermissions(new Session.NewPermissionsRequest(m_activity, addPermissions));
                                    }
                                    catch (Exception e)
                                    {
                                        // A failure to start the permission request is handled the
                                        // same way as a failed login.
                                        CommonUtilities.LOGD(TAG, "error requestNewPublishPermissions:" + e);
                                        session.closeAndClearTokenInformation();
                                        m_Status = STATE_ERROR;
                                    }
                                }
                                else
                                {
                                    m_Status = STATE_SUCCESS;   // ステート成功
                                }
                            }
                        }
                        else if (state == SessionState.OPENED_TOKEN_UPDATED)
                        {
                            // Reached once the permission request above completes, or on any other
                            // token refresh; in both cases the open session counts as usable.
                            m_Status = STATE_SUCCESS;   // ステート成功
                        }
                        else if (state == SessionState.CLOSED_LOGIN_FAILED) {
                            // Any state that matches none of these branches, such as CLOSED,
                            // leaves m_Status unchanged.
                            CommonUtilities.LOGW(TAG, "OpenSession Error : Login failed");
                            session.closeAndClearTokenInformation();
                            m_Status = STATE_ERROR;   // ステート失敗
                        }
                    }
                });
                
            }
        });
        
        // Checked synchronously, without waiting for the posted runnable above.
        if (Session.getActiveSession() == null)
        {
            return false;
        }
        else
        {
            return Session.getActiveSession().isOpened();
        }
    }

    /**
     * Reports only whether the SDK's active session is open; unlike GetStatus, it ignores pending
     * requests and permissions.
     */
    public boolean IsOpenSession()
    {
        CommonUtilities.LOGD(TAG, "IsOpenSession");
        
        if (Session.getActiveSession() == null)
        {
            return false;
        }
        else
        {
            return Session.getActiveSession().isOpened();
        }
        
    }
    
    /**
     * Closes the session and forgets its cached token, so a later OpenSession has to log in again;
     * m_Status, m_myId and m_Friends are left as they are.
     */
    public void CloseSession()
    {
        CommonUtilities.LOGD(TAG, "CloseSession");
        
        if (Session.getActiveSession() != null)
        {
            Session.getActiveSession().closeAndClearTokenInformation();
        }
        
    }

    /**
     * アプリが切り替わっていると判断される時の処理
     */
    public void Suspend()
    {
        CommonUtilities.LOGD(TAG, "Suspend");
        
    }

    /**
     * アプリが切り替わって戻ってきた時の処理
     */
    public void Resume()
    {
        CommonUtilities.LOGD(TAG, "Resume");
        
    }
    
    
    /**
     * Accepts any url: it always returns true without inspecting it.
     */
    public boolean CheckScheme(String url)
    {
        CommonUtilities.LOGD(TAG, "CheckScheme(" + url + ")");

        return true;
    }

    /**
     * Ignores its arguments and always returns true; nothing is posted and m_Status is not
     * touched.
     */
    public boolean PostStatusUpdate(String message, String image_path, Rect cropRect)
    {
        CommonUtilities.LOGD(TAG, "PostStatusUpdate");
        
        return true;
    }

    /**
     * Posts a story to the me/feed edge with the six arguments as Graph properties, and reports
     * through m_Status. It needs m_activity, so OpenSession must have been called before.
     */
    public void FeedMe(final String message, final String link_name, final String caption, final String description, final String icon_url, final String link_url)
    {
        CommonUtilities.LOGD(TAG, "FeedMe =============================================>");
        CommonUtilities.LOGD(TAG, "    message     : " + message);
        CommonUtilities.LOGD(TAG, "    name        : " + link_name);
        CommonUtilities.LOGD(TAG, "    caption     : " + caption);
        CommonUtilities.LOGD(TAG, "    description : " + description);
        CommonUtilities.LOGD(TAG, "    picture     : " + icon_url);
        CommonUtilities.LOGD(TAG, "    link        : " + link_url);
        CommonUtilities.LOGD(TAG, "<============================================= FeedMe");
        
        m_Status = STATE_GET;

        m_activity.runOnUiThread(new Runnable() {
            @Override
            public void run()
            {
                Session session = Session.getActiveSession();
                // The session is checked when the runnable runs, not when FeedMe is called, so a
                // session closed in between still ends in STATE_ERROR.
                if (session == null || session.isOpened() == false)
                {
                    
                    m_Status = STATE_ERROR;
                    CommonUtilities.LOGD(TAG, "Session is Closed");
                    return;
                }

                // Only evaluated when assertions are enabled at runtime; otherwise a null message
                // passes through to the request.
                assert(message != null);

                GraphObject properties = GraphObject.Factory.create();

                properties.setProperty("message", message);
                properties.setProperty("name", link_name);
                properties.setProperty("caption", caption);
                properties.setProperty("description", description);
                properties.setProperty("picture", icon_url);
                properties.setProperty("link", link_url);
                
                // Asynchronous POST; its callback picks the final status from whether the response
                // carries an error.
                Request.executePostRequestAsync(session, "me/feed", properties, new Request.Callback() {
                    @Override
                    public void onCompleted(Response response)
                    {
                        CommonUtilities.LOGD(TAG, "FeedMe Request.Callback onCompleted");

                        if (response.getError() == null)
                        {
                            m_Status = STATE_SUCCESS;
                            CommonUtilities.LOGD(TAG, "FeedMe Success");
                        }
                        else
                        {
                            m_Status = STATE_ERROR;
                            CommonUtilities.LOGD(TAG, "FeedMe Error : " + response.getError().getErrorMessage());
                        }
                        
                    }
                });
                
            }
        });

        
        
    }
    
    /**
     * Builds an array of friend ids from the list cached by the last successful UpdateFriendList,
     * in list order; for example, three cached users give a length-3 array of their ids. If no
     * update has succeeded yet, an empty array is returned instead of null.
     */
    public String[] GetFriendList()
    {
        CommonUtilities.LOGD(TAG, "GetFriendList");

        String[] list;
        
        if (m_Friends != null)
        {
            list = new String[m_Friends.size()];

            for (int i = 0; i < m_Friends.size(); i++)
            {
                list[i] = m_Friends.get(i).getId();
            }
        }
        else
        {
            list = new String[0];
        }
        
        return list;
    }
    
    /**
     * Fetches the user's friends asynchronously. On success the whole cached list is replaced; on
     * error the previous list is kept and only m_Status changes.
     */
    public void UpdateFriendList()
    {
        CommonUtilities.LOGD(TAG, "UpdateFriendList");
        
        m_Status = STATE_GET;

        m_activity.runOnUiThread(new Runnable() {
            @Override
            public void run()
            {
                Session session = Session.getActiveSession();
                if (session == null || session.isOpened() == false)
                {
                    CommonUtilities.LOGW(TAG, "UpdateFriendList セッション取得失敗");
                    m_Status = STATE_ERROR;
                    return;
                }
                
                Request.executeMyFriendsRequestAsync(session, new Request.GraphUserListCallback() {
                    
                    @Override
                    public void onCompleted(List<GraphUser> users, Response response) {
                        
                        CommonUtilities.LOGD(TAG, "UpdateFriendList onCompleted");

                        if (response.getError() == null)
                        {
                            m_Friends = users;
                            m_Status = STATE_SUCCESS;
                        }
                        else
                        {
                            CommonUtilities.LOGW(TAG, response.getError().getErrorMessage() );
                            m_Status = STATE_ERROR;
                        }
                        
                    }
                } );
                
            }
        } );
        
    }
    
    /**
     * Returns the id cached by the last successful UpdateMe, or null if none has succeeded.
     */
    public String GetMyId()
    {
        
        CommonUtilities.LOGD(TAG, "GetMyId");
        
        return m_myId;
    }
    
    
    /**
     * Fetches the current user asynchronously and caches the id; on error m_myId keeps its
     * previous value.
     */
    public void UpdateMe()
    {
        CommonUtilities.LOGD(TAG, "UpdateMe");
        
        m_Status = STATE_GET;
        
        m_activity.runOnUiThread(new Runnable() {
            @Override
            public void run()
            {
                Session session = Session.getActiveSession();
                if (session == null || session.isOpened() == false)
                {
                    m_Status = STATE_ERROR;
                    CommonUtilities.LOGD(TAG, "Session is closed");
                    return;
                }

                Request.executeMeRequestAsync(session, new Request.GraphUserCallback() {
                    @Override
                    public void onCompleted(GraphUser user, Response response)
                    {
                        CommonUtilities.LOGD(TAG, "Request.GraphUserCallback");
                        
                        if (response.getError() == null)
                        {
                            m_Status = STATE_SUCCESS;
                            m_myId = user.getId();
                            
                            CommonUtilities.LOGD(TAG, "UpdateMe MyID = " + m_myId);

                        }
                        else
                        {
                            CommonUtilities.LOGW(TAG, "UpdateMe Error : " + response.getError().getErrorMessage());
                            m_Status = STATE_ERROR;
                        }
                    }
                });

            }
        });
        
    }

    /* Facebookメッセンジャーの提供 **************************************************/
    /*
     * Facebookメッセンジャー対応端末かどうかチェック
     */
    public boolean isMessengerEnable(){
    	// Asks the SDK whether the message dialog can be shown from NativeActivitySmap's current
    	// activity; it does not depend on the session or on m_activity.
    	return FacebookDialog.canPresentMessageDialog(NativeActivitySmap.GetActivity(),
                FacebookDialog.MessageDialogFeature.MESSAGE_DIALOG);
    }
    
    // Facebookメッセンジャーでメッセージを送る
    // title:タイトル
    // message:メッセージ
    public void sendMessage(final String title,final String message){
    	// Sending is delegated to NativeActivitySmap.sendFacebookMsg; the cast needs GetActivity
    	// to return a NativeActivitySmap, or it throws ClassCastException.
    	Log.e("sendMessage",""+message);
    	((NativeActivitySmap) NativeActivitySmap.GetActivity()).sendFacebookMsg(title, message);
    }
    
}
