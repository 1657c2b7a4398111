/*
 * Checks whether the app named by LINE_PACKAGE_NAME is installed, and opens a share URL made of a
 * caller-given scheme followed by a URL-encoded message. SendMessage reads the language from the
 * "langtype" preference, falling back to CommonUtilities.getLang. For languages 0 and 2 it appends
 * a newline, a localized label and a download link, then hands the URL to UIWebView.OpenURL.
 */
package com.milevo.sk10375;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class LineAccess {
    private static final String LINE_PACKAGE_NAME = "jp.naver.line.android";

    private Activity m_activity;

    public LineAccess(Activity activity) {
	m_activity = activity;
    }

    /**
     * The package manager throws NameNotFoundException when the package is absent, so reaching the
     * next line means it is installed.
     */
    public boolean isAppInstalled() {
	boolean installed = false;

	try {
	    m_activity.getPackageManager().getApplicationInfo(LINE_PACKAGE_NAME, PackageManager.GET_META_DATA);
	    installed = true;
	} catch (PackageManager.NameNotFoundException e) {
	    installed = false;
	}

	return installed;
    }

    public void SendMessage(String scheme, String title, String message) {

	try {
	    SharedPreferences pref = m_activity.getSharedPreferences("onebuild.pref.key", Context.MODE_PRIVATE);
	    // -1 means no language has been stored.
	    int local = pref.getInt("langtype", -1);
	    if (local == -1) {
		local = CommonUtilities.getLang(m_activity);
	    }

	    StringBuffer msg = new StringBuffer();
	    msg.append(title);
	    msg.append(message);
	    // Any language other than 0 or 2 gets only title followed directly by message, with no
	    // separator in between.
	    if (local == 0) {
		msg.append("\n");
		msg.append("다운로드 링크:");
		msg.append("http://www.gameportal.example/gameDetail.nhn?gameNo=10375");
	    } else if (local == 2) {
		msg.append("\n");
		msg.append("下載連結:");
		msg.append("http://www.gameportal.example/gameDetail.nhn?gameNo=10375");
	    }
	    // URLEncoder uses form encoding, so a space becomes "+" and a newline becomes "%0A".
	    String encodeMessage = URLEncoder.encode(msg.toString(), "UTF-8");
	    String url = scheme + encodeMessage;
	    UIWebView.OpenURL(m_activity, url);
	} catch (UnsupportedEncodingException e) {
	    CommonUtilities.LOGE("LineAccess", "不正なエンコード");
	}
    }
}
