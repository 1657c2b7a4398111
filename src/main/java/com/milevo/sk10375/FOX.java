/*
 * Accepts conversion, session, event and parameter calls but performs no action. Each getter
 * returns null, so callers must treat skuId, priceId and outId as absent.
 */
package com.milevo.sk10375;

import android.app.Activity;

public class FOX {
	public FOX(Activity activity)
	{
		;
	}
	public void sendConversion()
	{
		;
	}
	
	public void sendConversion(String url, String uid)
	{
		;
	}
	
	public void sendLtvConversion(int pid, String uid)
	{
		;
	}
	
	public void addParam(String sParam, int param)
	{
		;
	}
	
	public void addParam(String sParam, String param)
	{
		;
	}
	
	public String getSkuId()
	{
		return null;
	}
	
	public String getPriceId()
	{
		return null;
	}
	
	public String getOutId()
	{
		return null;
	}
	
	public void sendStartSession(Activity activity)
	{
		;
	}
	
	public void sendEvent(Activity activity,String sEventName, String presentGoodsName, String skuId, String paymentMethods, double orderPrice,int orderCount)
	{
		;
	}	
}
