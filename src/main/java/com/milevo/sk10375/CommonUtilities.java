/*
 * Logging wrappers plus device queries: IMSI, a numeric language code, crash-module lookup, PNG
 * encoding of a Bitmap, and network class. Every LOGx call goes through LOG, which writes to
 * Logcat only when NativeActivitySmap.GetModeBoolean() is true.
 */
package com.milevo.sk10375;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.util.Locale;

public final class CommonUtilities {
	private enum enmLogParam { LOG_V,LOG_D,LOG_I,LOG_W,LOG_E }
	static final String TAG = "smap";
	static final String DISPLAY_MESSAGE_ACTION = "com.milevo.sk10375.DISPLAY_MESSAGE";
	static final String TAG_GCM = "smap GCM";
	static final String TAG_NOAH = "smap noah";
	
	/**
	 * When the mode flag is false, all logging, including LOGE, is dropped.
	 */
	private static void LOG(enmLogParam log,String tag,String msg){
		if(NativeActivitySmap.GetModeBoolean() == true){
			switch(log){
			case LOG_V: Log.v(tag,msg); break;
			case LOG_D: Log.d(tag,msg); break;
			case LOG_I: Log.i(tag,msg); break;
			case LOG_W: Log.w(tag,msg); break;
			case LOG_E: Log.e(tag,msg); break;
			}
		}
	}
	public static void LOGV(String tag, String msg)
	{
		LOG(enmLogParam.LOG_V, tag, msg);
	}
	public static void LOGD(String tag, String msg)
	{
		LOG(enmLogParam.LOG_D, tag, msg);
	}

	public static void LOGI(String tag, String msg)
	{
		LOG(enmLogParam.LOG_I, tag, msg);
	}

	public static void LOGW(String tag, String msg)
	{
		LOG(enmLogParam.LOG_W, tag, msg);
	}

	public static void LOGE(String tag, String msg)
	{
		LOG(enmLogParam.LOG_E, tag, msg);
	}
	
	/**
	 * Returns "" rather than null when the telephony service is unavailable or getSubscriberId
	 * returns null, so callers can test it with isEmpty.
	 */
	public static String GetIMSI(Activity mActivity) {
		String imsi = "";
		// mActivity是你的Activity或Context
		TelephonyManager mTelephonyMgr = (TelephonyManager) mActivity.getSystemService(Activity.TELEPHONY_SERVICE);
		if (mTelephonyMgr != null) {
			// 掛けて卻ってくる結果がnullの可能性があるのでnullチェックが必要
			imsi = mTelephonyMgr.getSubscriberId();
			if (imsi == null) {
				imsi = "";
			}
		}
		LOGE("imsi", "imsi = " + imsi);
		return imsi;
	}
	
	/**
	 * Returns 0, 1 or 2, preferring the IMSI's leading digits and falling back to the default
	 * Locale when there is no IMSI. With no IMSI: zh_CN gives 1, any other zh country gives 2, ko
	 * gives 0, and everything else gives 1. With an IMSI, the prefixes map to the same codes:
	 * "460…" gives 1, "450…" gives 0, and "454…", "455…" or "466…" give 2. Any other prefix, such
	 * as "310…", falls through to ret, which is 1.
	 */
	public static int getLang(Activity activity)
	{
		int ret = 1;
		String imsi = GetIMSI(activity);
		if (TextUtils.isEmpty(imsi)) {
			String mCurrentLanguage = Locale.getDefault().getLanguage();
			String country = Locale.getDefault().getCountry();
			if (mCurrentLanguage.equals("zh")) {
				if (country.equals("CN")) {
					return 1;
				}
				else {
					return 2;
				}
			}
			else if (mCurrentLanguage.equals("ko")) {
				return 0;
			}
			else {
				return 1;
			}
		}
		else {
			if (imsi.startsWith("460")) {
				return 1;
			}
			else if (imsi.startsWith("450")) {
				return 0;
			}
			else if (imsi.startsWith("454") || imsi.startsWith("455") || imsi.startsWith("466")) {
				return 2;
			}
		}
		return ret;
	}

	/**
	 * Matches name case-insensitively against each entry of the crashModual string-array resource;
	 * an empty array always gives false.
	 */
	public static boolean isCrashModoul(Activity activity, String name)
	{
		String[] mmModoul = activity.getResources().getStringArray(R.array.crashModual);

		for (int i = 0; i < mmModoul.length; i++) {
			if (name.equalsIgnoreCase(mmModoul[i])) {
				return true;
			}
		}
		return false;
	}

	/**
	 * PNG is lossless, so the quality value 100 is ignored. The bitmap is recycled only after it
	 * has been compressed, and it cannot be drawn afterwards.
	 */
	public static byte[] bmpToByteArray(final Bitmap bitmap, final boolean needRecycle) {
		ByteArrayOutputStream output = new ByteArrayOutputStream();
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, output);
		if (needRecycle) {
			bitmap.recycle();
		}

		// The bytes are copied out before close; closing a ByteArrayOutputStream has no effect on
		// them.
		byte[] result = output.toByteArray();
		try {
			output.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return result;
	}
	
	private static final String NETWORK_CLASS_WIFI = "wifi";
	private static final String NETWORK_CLASS_2_G = "2g";
	private static final String NETWORK_CLASS_3_G = "3g";
	private static final String NETWORK_CLASS_4_G = "4g";
	
	/**
	 * Returns "wifi", "2g", "3g" or "4g". It returns "" when there is no active network, for other
	 * transport types such as Ethernet, and for mobile subtypes not listed, for example NR or an
	 * unknown subtype.
	 */
	public static String getNetworkType(Activity activity) {
		ConnectivityManager connectMgr = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
	    NetworkInfo info = connectMgr.getActiveNetworkInfo();

	    if (info != null && info.getType() == ConnectivityManager.TYPE_WIFI) {
	        return NETWORK_CLASS_WIFI;
	    } else if(info != null && info.getType() == ConnectivityManager.TYPE_MOBILE) {
	        switch (info.getSubtype()) {
	            case TelephonyManager.NETWORK_TYPE_1xRTT:
	            case TelephonyManager.NETWORK_TYPE_CDMA:
	            case TelephonyManager.NETWORK_TYPE_EDGE:
	            case TelephonyManager.NETWORK_TYPE_GPRS:
	            case TelephonyManager.NETWORK_TYPE_IDEN:
	                return NETWORK_CLASS_2_G;

	            case TelephonyManager.NETWORK_TYPE_EHRPD:
	            case TelephonyManager.NETWORK_TYPE_EVDO_0:
	            case TelephonyManager.NETWORK_TYPE_EVDO_A:
	            case TelephonyManager.NETWORK_TYPE_EVDO_B:
	            case TelephonyManager.NETWORK_TYPE_HSDPA:
	            case TelephonyManager.NETWORK_TYPE_HSPA:
	            case TelephonyManager.NETWORK_TYPE_HSPAP:
	            case TelephonyManager.NETWORK_TYPE_HSUPA:
	            case TelephonyManager.NETWORK_TYPE_UMTS:
	                return NETWORK_CLASS_3_G;

	            case TelephonyManager.NETWORK_TYPE_LTE:
	                return NETWORK_CLASS_4_G;
	        }
	    }
	    return "";
	}

	public CommonUtilities(){};
}
