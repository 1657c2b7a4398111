// Stand-in for the in-app billing helper's Purchase, written for this project:
// a purchase built by a test from its fields (no store answer, no signature); the JSON is made from those fields.
package com.milevo.sk10375.payment.util;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Every purchase has type inapp, state 0, an empty payload and an empty signature, and its
 * purchase time is taken when it is built.
 */
public class Purchase
{
	public static final String ITEM_TYPE_INAPP = "inapp";

	private final String	m_itemType;
	private final String	m_orderId;
	private final String	m_packageName;
	private final String	m_sku;
	private final long		m_purchaseTime;
	private final int		m_purchaseState;
	private final String	m_developerPayload;
	private final String	m_token;
	private final String	m_signature;

	public Purchase(String sku, String orderId, String token, String packageName)
	{
		m_itemType = ITEM_TYPE_INAPP;
		m_sku = sku;
		m_orderId = orderId;
		m_token = token;
		m_packageName = packageName;
		m_purchaseTime = System.currentTimeMillis();
		m_purchaseState = 0;
		m_developerPayload = "";
		m_signature = "";
	}

	public String getItemType()			{ return m_itemType; }
	public String getOrderId()			{ return m_orderId; }
	public String getPackageName()		{ return m_packageName; }
	public String getSku()				{ return m_sku; }
	public long getPurchaseTime()		{ return m_purchaseTime; }
	public int getPurchaseState()		{ return m_purchaseState; }
	public String getDeveloperPayload()	{ return m_developerPayload; }
	public String getToken()			{ return m_token; }
	public String getSignature()		{ return m_signature; }

	public String getOriginalJson()
	{
		try
		{
			JSONObject o = new JSONObject();
			o.put("orderId", m_orderId);
			o.put("packageName", m_packageName);
			o.put("productId", m_sku);
			o.put("purchaseTime", m_purchaseTime);
			o.put("purchaseState", m_purchaseState);
			o.put("developerPayload", m_developerPayload);
			o.put("purchaseToken", m_token);
			return o.toString();
		}
		catch (JSONException e)
		{
			return "{}";
		}
	}

	@Override
	public String toString()
	{
		return "PurchaseInfo(type:" + m_itemType + "):" + getOriginalJson();
	}
}
