/*
 * Exchanges the OAuth verifier from a callback URI for an access token on a background thread,
 * using the Twitter client and the request token kept as statics in NativeActivitySmap.
 */
package com.milevo.sk10375;

import android.net.Uri;
import android.os.AsyncTask;

import twitter4j.TwitterException;
import twitter4j.auth.AccessToken;

public class TwitterCallback extends AsyncTask<Uri, Integer, AccessToken>{
	private static final String TAG = "twitter_call_back";	
	private static final String OAUTH_VERIFIER = "oauth_verifier";

	@Override
	protected AccessToken doInBackground(Uri... params) {
		
		AccessToken accToken = null;

		// Only the first URI passed to execute is read.
		Uri uri = params[0];
		String verifier = uri.getQueryParameter(OAUTH_VERIFIER);
		// A missing or empty verifier skips the network call and returns null; a TwitterException
		// is logged and also yields null.
		if (verifier != null && verifier.compareTo("")!= 0) 
		{
			// verifierからアクセストークン取得
			try {
				accToken = NativeActivitySmap.s_Twitter.getOAuthAccessToken(NativeActivitySmap.s_Req, verifier);

			} catch (TwitterException e) {
				CommonUtilities.LOGV(TAG, "callback err:" + e.getMessage());
			}	
		}else{ 
			CommonUtilities.LOGW(TAG, "verifier が nullもしくは空");
		}
		
		return accToken;
	}
	
	@Override
	protected void onPostExecute(AccessToken result) {
		// The token is only passed to the base implementation, so this class does not store it.
		super.onPostExecute(result);		
	}
}
