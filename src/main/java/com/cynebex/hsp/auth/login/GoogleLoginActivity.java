/*
 * Runs a translucent screen that signs the user in to Google through the GameHelper shared by
 * OneBuildLoginService, then trades the resulting OAuth token for a server login through
 * LoginUtil. onCreate sets up the helper and starts a user-initiated sign-in, and the helper
 * answers through onSignInSucceeded or onSignInFailed. On success a background task fetches and
 * stores the token, builds a tokenLogin URL and passes it to LoginUtil with a GoogleCB, which sets
 * the result and closes the screen. Outcomes go back to the caller as custom result codes, with
 * details written to LoginUtil.mResultObj. The static instance, guarded by lock, lets the static
 * requestDestroy finish the live screen from any callback.
 */
package com.cynebex.hsp.auth.login;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;

import com.google.android.gms.auth.GoogleAuthUtil;
import com.google.android.gms.auth.UserRecoverableAuthException;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.plus.Plus;
import com.google.example.games.basegameutils.GameHelper;
import com.hangame.hsp.HSPResult;
import com.hangame.hsp.auth.lnc.LncIdpInfo;
import com.hangame.hsp.auth.lnc.LncInfoManager;
import com.hangame.hsp.ui.DeviceController;
import com.hangame.hsp.ui.ResourceUtil;
import com.hangame.hsp.util.Log;
import com.hangame.hsp.util.PreferenceUtil;
import com.hangame.hsp.util.StringUtil;

public class GoogleLoginActivity extends Activity implements GameHelper.GameHelperListener {

    /**
     * Each call reads the client from the shared helper, so it always reflects the client the
     * helper currently holds.
     */
    protected GoogleApiClient getApiClient() {
        return OneBuildLoginService.getGameHelper().getApiClient();
    }

    private static final String TAG = "GoogleLoginActivity";

    /**
     * Used both as a request code checked in onActivityResult and as the result code GoogleCB
     * returns after the server login completes.
     */
    public static final int REQUEST_CODE_TOKEN_AUTH = 100;

    /**
     * Result codes sent back through setResult: ERROR_CODE_TOKEN_AUTH for token fetch failures,
     * ERROR_CODE_GOOGLE_LOGIN for sign-in failure or cancellation.
     */
    public static final int ERROR_CODE_TOKEN_AUTH = 200;
    public static final int ERROR_CODE_GOOGLE_LOGIN = 300;

    /**
     * Request codes for started activities; ERROR_CODE_USER_RECOVERABLE_AUTH is also returned as a
     * result code when the consent screen is not approved.
     */
    public static final int ERROR_CODE_GOOGLE_PLAY_SERVICE = 400;
    public static final int ERROR_CODE_USER_RECOVERABLE_AUTH = 500;

    /**
     * Shared by requestDestroy and onDestroy so finishing and clearing instance do not interleave.
     */
    private static final Object lock = new Object();
    /**
     * Static so the static requestDestroy can finish the current screen without holding a
     * reference to it.
     */
    private static Activity instance = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d(TAG, "onCreate");

        //transparent ui
        setContentView(ResourceUtil.getLayout("hsp_auth_toast_facebook_mapping_translucent"));

        // Set before the helper is set up, so callbacks that call requestDestroy can find this
        // screen.
        instance = this;
        OneBuildLoginService.getGameHelper().setMaxAutoSignInAttempts(9999);
        // setup registers this activity as the listener for onSignInSucceeded and onSignInFailed,
        // so it has to come before the sign-in is begun.
        OneBuildLoginService.getGameHelper().setup(this);
        OneBuildLoginService.getGameHelper().beginUserInitiatedSignIn();
    }

    @Override
    protected void onStart() {
        Log.d(TAG, "onStart");
        super.onStart();
        Log.d(TAG, "isConnected() : " + getApiClient().isConnected());
        Log.d(TAG, "isConnectOnStart() : " + OneBuildLoginService.getGameHelper().isConnectOnStart());
        Log.d(TAG, "isUserInitiatedSignIn() : " + OneBuildLoginService.getGameHelper().isUserInitiatedSignIn());
        // Asks the helper to connect only when it is set to connect on start and the client is not
        // yet connected, so a live connection is not restarted.
        if (OneBuildLoginService.getGameHelper().isConnectOnStart() && !getApiClient().isConnected()) {
            OneBuildLoginService.getGameHelper().onStart(this);
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        Log.d(TAG, "onDestroy");
        // A plain finish also ends the screen; requestDestroy must not keep it alive
        synchronized (lock) {
            // Clears the reference only if it still points here, so a newer screen registered by a
            // later onCreate is left in place.
            if (instance == this) {
                instance = null;
            }
        }
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        Log.d(TAG, "onResume");
        super.onResume();

        // A cancelled sign-in is reported as ERROR_CODE_GOOGLE_LOGIN with detail
        // isSignInCancelled, checked each time the screen resumes.
        if (OneBuildLoginService.getGameHelper().isSignInCancelled()) {
            LoginUtil.mResultObj.setDetail("isSignInCancelled");
            setResult(ERROR_CODE_GOOGLE_LOGIN, getIntent());
            requestDestroy();
            return;
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        Log.d(TAG, "onNewIntent");
        if (intent != null) {
            // Every setResult here passes getIntent() back as result data, so the latest intent is
            // what the caller receives.
            setIntent(intent);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.d(TAG, "onActivityResult : requestCode : " + requestCode + " resultCode : " + resultCode);
        Log.d(TAG, "onActivityResult : " + OneBuildLoginService.getGameHelper().isConnecting());

        // Example: request 100, or request 500 with RESULT_OK after the user approves, retries the
        // token fetch; request 500 with any other result skips this branch and returns 500 in the
        // third one.
        if (requestCode == REQUEST_CODE_TOKEN_AUTH || (requestCode == ERROR_CODE_USER_RECOVERABLE_AUTH && resultCode == RESULT_OK)) {
            getAndUseAuthTokenInAsyncTask();
        }
        else if (requestCode == ERROR_CODE_GOOGLE_PLAY_SERVICE) {
            LoginUtil.mResultObj.setDetail("ERROR_CODE_GOOGLE_PLAY_SERVICE");
            setResult(ERROR_CODE_GOOGLE_LOGIN, getIntent());
            finish();
        }
        else if (requestCode == ERROR_CODE_USER_RECOVERABLE_AUTH) {
            setResult(ERROR_CODE_USER_RECOVERABLE_AUTH, getIntent());
            finish();
        }
        else if (!OneBuildLoginService.getGameHelper().isConnecting()) {
            LoginUtil.mResultObj.setDetail("GameHelper is not Connecting");
            setResult(ERROR_CODE_GOOGLE_LOGIN, getIntent());
            finish();
        }
        else {
            super.onActivityResult(requestCode, resultCode, data);
            // Error dialogs are off only while the helper handles this result, then turned back on
            // for later calls.
            OneBuildLoginService.getGameHelper().setShowErrorDialogs(false);
            OneBuildLoginService.getGameHelper().onActivityResult(requestCode, resultCode, data);
            OneBuildLoginService.getGameHelper().setShowErrorDialogs(true);
        }
    }

    @Override
    public void onSignInFailed() {
        Log.d(TAG, "onSignInFailed");
        LoginUtil.mResultObj.setDetail("onSignInFailed");
        setResult(ERROR_CODE_GOOGLE_LOGIN, getIntent());
        requestDestroy();
    }

    @Override
    public void onSignInSucceeded() {
        Log.d(TAG, "onSignInSucceeded");

        // Marked before the token exchange starts; GoogleCB and the token failure path set it back
        // to INIT.
        OneBuildLoginService.setGGLoginResultType(OneBuildLoginService.GGLoginResultType.NOT_HSP_LOGIN);

        try {
            // The lock is held only while the task is started; the fetch itself runs later on a
            // background thread.
            synchronized (lock) {
                getAndUseAuthTokenInAsyncTask();
            }
        }
        catch (Exception ex) {
            setResult(ERROR_CODE_TOKEN_AUTH, getIntent());
            finish();
        }
    }

    void getAndUseAuthTokenBlocking() {
        Log.d(TAG, "getAndUseAuthTokenBlocking");
        try {
            LoginUtil.mResultObj.setDetail("try to Google Token");

            // A stored token is cleared first so getToken fetches a fresh one rather than
            // returning the cached, possibly expired value.
            if (PreferenceUtil.getPreferences().getString("silos.login.google.accesstoken", null) != null) {
                GoogleAuthUtil.clearToken(this, PreferenceUtil.getPreferences().getString("silos.login.google.accesstoken", null));
            }

            // getToken blocks on the network, which is why this runs inside the async task; the
            // account comes from the connected client.
            String token = GoogleAuthUtil.getToken(this, Plus.AccountApi.getAccountName(getApiClient()), "oauth2:https://www.googleapis.com/auth/plus.login https://www.googleapis.com/auth/plus.me" + " profile");
            PreferenceUtil.savePreference("silos.login.google.accesstoken", token);

            // Both ids sent to the server come from the stored provider info for google.
            LncIdpInfo idpInfo = LncInfoManager.getIdpInfo("google");
            String snsClientId = idpInfo.getId();
            String clientId = idpInfo.getClientId();

            String hspUrl = (String) LncInfoManager.getLoginUrlMap().get("toastLoginUrl");

            // Only the token is URL-encoded; the ids and the base URL are inserted as they are.
            String callUrl = hspUrl + "tokenLogin.nhn?agreeYn=N&returnType=JSON&snsCd=google&clientId=" + clientId + "&snsClientId=" + snsClientId + "&snsToken=" + StringUtil.getUrlEncodedString(token);

            LoginUtil.loginByOAuthWithTokenUrl(callUrl, new GoogleCB());
        } catch (UserRecoverableAuthException userAuthEx) {
            Log.d(TAG, "DeviceController.getOrientation() : " + DeviceController.getOrientation());
            setRequestedOrientation(DeviceController.getOrientation());
            startActivityForResult(userAuthEx.getIntent(), ERROR_CODE_USER_RECOVERABLE_AUTH);
        } catch (Exception authEx) {
            Log.e(TAG, "GET TOKEN ERROR", authEx);
            setResult(ERROR_CODE_TOKEN_AUTH, getIntent());
            OneBuildLoginService.setGGLoginResultType(OneBuildLoginService.GGLoginResultType.INIT);
            requestDestroy();
        }
    }

    /**
     * Moves the blocking token work off the main thread; the task returns nothing, so every
     * outcome is reported through setResult and the callbacks.
     */
    void getAndUseAuthTokenInAsyncTask() {
        Log.d(TAG, "getAndUseAuthTokenInAsyncTask");
        AsyncTask task = new AsyncTask() {
            @Override
            protected Object doInBackground(Object... params) {
                try {
                    getAndUseAuthTokenBlocking();
                } catch (Exception ex) {
                    setResult(ERROR_CODE_TOKEN_AUTH, getIntent());
                    finish();
                }
                return null;
            }
        };
        // execute async task
        task.execute((Void) null);
    }

    /**
     * Finishing and nulling inside the lock makes a second call a no-op, e.g. when a failure and a
     * callback both try to close the screen.
     */
    public static void requestDestroy() {
        Log.d(TAG, "requestDestroy");
        synchronized (lock) {
            if (instance != null) {
                instance.finish();
                instance = null;
            }
        }
    }

    /**
     * Inner class so the server login callback can set this activity's result and close it.
     */
    public class GoogleCB extends LoginUtilCB {
        private static final String TAG = "GoogleCB";

        @Override
        protected void onIdpLogout() {
            Log.d(TAG, "onIdpLogout");
            OneBuildLoginService.googleLogout();
            OneBuildLoginService.setGGLoginResultType(OneBuildLoginService.GGLoginResultType.INIT);
        }

        @Override
        protected void onOAuthLoginListener(HSPResult result) {
            Log.d(TAG, "onOAuthLoginListener");
            OneBuildLoginService.setGGLoginResultType(OneBuildLoginService.GGLoginResultType.INIT);
            // result is not inspected here; any completed server login returns
            // REQUEST_CODE_TOKEN_AUTH, and the outcome is left in LoginUtil and the passed result.
            GoogleLoginActivity.this.setResult(REQUEST_CODE_TOKEN_AUTH, GoogleLoginActivity.this.getIntent());
            requestDestroy();
        }
    }
}
